// Stand-in for the game's main (the game can't be had here). It does the host's part, constructing the
// mod with a real event bus as NeoForge does, then plays one scene through the gun mod's own calls:
// shots past a turned sub-level, a bullet-hole decal on it, and explosions against it.
package net.minecraft.client.main;

import java.text.DecimalFormat;
import java.util.Arrays;

import com.selmerix.taczaerocompat.TaczAeroCompat;
import com.tacz.guns.client.particle.BulletHoleParticle;
import com.tacz.guns.util.ExplodeUtil;
import com.tacz.guns.util.block.BlockRayTrace;
import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;

public final class Main {

    private static final DecimalFormat FORMAT = new DecimalFormat("0.000");

    /**
     * Unlike the game's Main, which reads launch options and starts the client, this one builds
     * the mod on a new event bus and prints a scripted scene of shots, a decal and explosions. Its
     * helpers subLevel, shoot, centre and plotBlocksLeft are not part of the game's Main.
     */
    public static void main(String[] args) {
        new TaczAeroCompat(BusBuilder.builder().build());

        System.out.println("== shots: a wall at x=20, a sub-level at x=10 turned by 30 degrees");
        ServerLevel server = new ServerLevel();
        for (int y = 0; y < 4; y++) {
            for (int z = -5; z <= 5; z++) server.setBlock(new BlockPos(20, y, z));
        }
        ServerSubLevel ship = (ServerSubLevel) subLevel(server, 500000, new Vec3(10, 1.5, 0), 30, 800);
        BlockHitResult onShip = shoot(server, new Vec3(0, 1.5, 0), new Vec3(30, 1.5, 0));
        shoot(server, new Vec3(0, 1.5, 4), new Vec3(30, 1.5, 4));

        System.out.println("== decal where the first shot hit, on the client's copy of the sub-level");
        ClientLevel client = new ClientLevel();
        SubLevel clientShip = subLevel(client, 500000, new Vec3(10, 1.5, 0), 30, 0);
        Vec3 hit = onShip.getLocation();
        BulletHoleParticle decal = new BulletHoleParticle(client, hit.x, hit.y, hit.z,
                onShip.getDirection(), onShip.getBlockPos());
        tickAndRender(decal);
        Pose3d pose = (Pose3d) clientShip.logicalPose();
        pose.position.add(0, 2, 0);
        pose.orientation.rotateY(Math.toRadians(45));
        System.out.println("sub-level moved up 2 and turned 45 degrees more");
        tickAndRender(decal);
        clientShip.remove();
        decal.tick();
        System.out.println("sub-level removed: decal alive=" + decal.isAlive());

        System.out.println("== explosions");
        explode(ship, hit, new Vec3(1, 0, 0), true);
        ServerSubLevel unknownMass = (ServerSubLevel) subLevel(server, 600000, new Vec3(10, 1.5, 30), 0, 0);
        explode(unknownMass, new Vec3(8.5, 1.5, 30), new Vec3(1, 0, 0), false);
    }

    /**
     * A sub-level of 3x3x3 plot blocks from (plotX, 64, plotX), its centre posed at the world point and
     * turned about Y; a server one gets a body of the given mass (0: unknown).
     */
    public static SubLevel subLevel(Level level, int plotX, Vec3 at, double yawDegrees, double mass) {
        BoundingBox3ic plot = new BoundingBox3ic(plotX, 64, plotX, plotX + 2, 66, plotX + 2);
        for (int i = 0; i < 27; i++) level.setBlock(plotBlock(plot, i));
        Pose3d pose = new Pose3d();
        pose.rotationPoint.set(plotX + 1.5, 65.5, plotX + 1.5);
        pose.position.set(at.x, at.y, at.z);
        pose.orientation.rotationY(Math.toRadians(yawDegrees));
        return level instanceof ServerLevel s
                ? new ServerSubLevel(s, plot, pose, new PhysicsPipelineBody(mass))
                : new SubLevel(level, plot, pose);
    }

    private static BlockPos plotBlock(BoundingBox3ic plot, int i) {
        return new BlockPos(plot.minX() + i % 3, plot.minY() + i / 3 % 3, plot.minZ() + i / 9);
    }

    public static int plotBlocksLeft(SubLevel sub) {
        BoundingBox3ic plot = sub.getPlot().getBoundingBox();
        int left = 0;
        for (int i = 0; i < 27; i++) {
            if (!sub.getLevel().isEmptyBlock(plotBlock(plot, i))) left++;
        }
        return left;
    }

    public static BlockHitResult shoot(Level level, Vec3 from, Vec3 to) {
        BlockHitResult hit = BlockRayTrace.rayTraceBlocks(level,
                new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        System.out.println("shot " + from + " -> " + to + ": " + hit.getType() + " at " + hit.getLocation()
                + ", block " + hit.getBlockPos() + " face " + hit.getDirection());
        return hit;
    }

    /** The decal's position: the centre of the quad it renders. */
    public static Vec3 centre(Vec3[] quad) {
        return new Vec3((quad[0].x + quad[2].x) / 2, (quad[0].y + quad[2].y) / 2, (quad[0].z + quad[2].z) / 2);
    }

    private static void tickAndRender(BulletHoleParticle decal) {
        decal.tick();
        Vec3[] quad = decal.render();
        System.out.println("decal alive=" + decal.isAlive() + " at " + centre(quad) + ", quad " + Arrays.toString(quad));
    }

    private static void explode(ServerSubLevel sub, Vec3 at, Vec3 velocity, boolean destroy) {
        ExplodeUtil.createExplosion(null, new Entity(sub.getLevel(), velocity), 10, 1, true, destroy, at);
        System.out.println("explosion at " + at + " (destroy=" + destroy + ", mass="
                + sub.body.getMassTracker().getMass() + "): linear velocity " + sub.body.linearVelocity.toString(FORMAT)
                + ", angular velocity " + sub.body.angularVelocity.toString(FORMAT) + ", plot blocks left " + plotBlocksLeft(sub) + " of 27");
    }
}
