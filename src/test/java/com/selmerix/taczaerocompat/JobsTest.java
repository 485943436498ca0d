/*
 * Drives the mod end to end through helpers on the client Main class and the gun mod's own entry
 * points. subLevel builds a posed 3x3x3 plot, shoot runs the gun mod's block ray trace, and
 * ExplodeUtil and BulletHoleParticle are called as the gun mod calls them. Each test builds its
 * own level. Sub-levels stay in the shared static Sable helper after their test: server lookups
 * match only the same level object, while client lookups match any client level. Shot tests check
 * which hit is nearer and how it is mapped, explosion tests check the velocity kick and lost
 * blocks, and decal tests check anchoring, following and removal.
 */
package com.selmerix.taczaerocompat;

import static net.minecraft.client.main.Main.centre;
import static net.minecraft.client.main.Main.plotBlocksLeft;
import static net.minecraft.client.main.Main.shoot;
import static net.minecraft.client.main.Main.subLevel;
import static org.junit.jupiter.api.Assertions.*;

import com.selmerix.taczaerocompat.mixin.ParticleAccessor;
import com.tacz.guns.client.particle.BulletHoleParticle;
import com.tacz.guns.util.ExplodeUtil;
import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** The mod's jobs in the stand-in game, whose class loader weaves the mixins as NeoForge would. */
class JobsTest {

    /**
     * Most tests centre the sub-level here. With three blocks across and no turn, its west face
     * lies at x = 10 - 1.5 = 8.5, and it spans z from -1.5 to 1.5.
     */
    private static final Vec3 AT = new Vec3(10, 1.5, 0);

    private static void assertVec(double x, double y, double z, Vec3 v) {
        // The delta applies to the squared distance, so the points may be up to about 3e-5 blocks
        // apart.
        assertEquals(0, v.distanceToSqr(new Vec3(x, y, z)), 1e-9, "got " + v);
    }

    private static void assertVec(double x, double y, double z, Vector3d v) {
        // Converts the JOML vector so body velocities get the same check.
        assertVec(x, y, z, new Vec3(v.x, v.y, v.z));
    }

    @Test
    void modLoadsAndMixinsAreWoven() {
        // Constructing the mod with a freshly built event bus, as the host does, must not throw.
        new TaczAeroCompat(BusBuilder.builder().build());
        assertTrue(SableBridge.available());
        // This is true only when the accessor interface was applied to Particle as it loaded.
        assertTrue(ParticleAccessor.class.isAssignableFrom(Particle.class));
    }

    // Shots

    @Test
    void shotStopsAtTurnedSubLevelBeforeTheWall() {
        ServerLevel level = new ServerLevel();
        // A one-block wall spanning x 20 to 21 lies on the ray's path, beyond the sub-level.
        level.setBlock(new BlockPos(20, 1, 0));
        // Turned 30 degrees, the west face meets the ray 1.5 / cos 30 ≈ 1.732 blocks before the
        // centre, at x ≈ 8.268, well short of the wall.
        subLevel(level, 500000, AT, 30, 800);
        BlockHitResult hit = shoot(level, new Vec3(0, 1.5, 0), new Vec3(30, 1.5, 0));
        // The point is mapped back to world space; block and face stay in plot space.
        assertVec(10 - 1.5 / Math.cos(Math.toRadians(30)), 1.5, 0, hit.getLocation());
        // Inverting the pose maps that point to plot (500000, 65.5, ≈500000.634): the west column,
        // middle layer, first z row.
        assertEquals(new BlockPos(500000, 65, 500000), hit.getBlockPos());
        assertEquals(Direction.WEST, hit.getDirection());
    }

    @Test
    void nearerHitWinsAndWorldMissGivesSubLevelHit() {
        ServerLevel level = new ServerLevel();
        // With no turn, the west face is at x 8.5 and nothing else is in the way.
        subLevel(level, 500000, AT, 0, 800);
        assertVec(8.5, 1.5, 0, shoot(level, new Vec3(0, 1.5, 0), new Vec3(30, 1.5, 0)).getLocation());
        // This block spans x 5 to 6, in front of the face, so the world hit at its near side wins.
        level.setBlock(new BlockPos(5, 1, 0));
        assertVec(5, 1.5, 0, shoot(level, new Vec3(0, 1.5, 0), new Vec3(30, 1.5, 0)).getLocation());
        // A ray past the sub-level's box is left to the world.
        assertEquals(BlockHitResult.Type.MISS, shoot(level, new Vec3(0, 1.5, 4), new Vec3(30, 1.5, 4)).getType());
    }

    // Explosions

    private static ServerSubLevel explode(Vec3 velocity, boolean destroy, Vec3 hitPos) {
        ServerLevel level = new ServerLevel();
        // Each call gets a fresh level and an unturned sub-level of mass 800 at AT. It then blows
        // up at hitPos with radius 1, and the entity's velocity stands for the exploder's motion.
        ServerSubLevel ship = (ServerSubLevel) subLevel(level, 500000, AT, 0, 800);
        ExplodeUtil.createExplosion(null, new Entity(level, velocity), 10, 1, true, destroy, hitPos);
        return ship;
    }

    @Test
    void explosionKicksSubLevelAndBreaksPlotBlocks() {
        ServerSubLevel ship = explode(new Vec3(2, 0, 0), true, new Vec3(8.5, 1.5, 0));
        // 0.5^0.6 is the scale expected for mass 800, and the case below expects 8^-0.6 for mass
        // 3200; both values equal (mass / 400)^-0.6.
        double scale = Math.pow(0.5, 0.6);
        // The expected kick is 6 times the scale and points the way the exploder was moving, here
        // +x.
        assertVec(6 * scale, 0, 0, ship.body.linearVelocity);
        assertVec(0, 0, -scale, ship.body.angularVelocity);
        // Radius 1.6 around the west face centre: the west layer's 9 blocks and the one behind its centre.
        assertEquals(17, plotBlocksLeft(ship));
    }

    @Test
    void stillExploderPushesDownAndDestroyOffKeepsBlocks() {
        // A still exploder has no direction of travel, so the expected kick points straight down,
        // again 6 times the scale.
        ServerSubLevel ship = explode(new Vec3(0, 0, 0), false, new Vec3(8.5, 1.5, 0));
        double scale = Math.pow(0.5, 0.6);
        assertVec(0, -6 * scale, 0, ship.body.linearVelocity);
        assertVec(scale, 0, 0, ship.body.angularVelocity);
        // With destroy off, all 27 plot blocks must remain.
        assertEquals(27, plotBlocksLeft(ship));
    }

    @Test
    void noSubLevelNearLeavesBodyUntouched() {
        // The blast is at the origin, 8.5 blocks from the west face and out of reach of radius 1,
        // so there is no velocity and no block loss.
        ServerSubLevel ship = explode(new Vec3(1, 0, 0), true, new Vec3(0, 1.5, 0));
        assertVec(0, 0, 0, ship.body.linearVelocity);
        assertEquals(27, plotBlocksLeft(ship));
    }

    @Test
    void impulseScaleFromMassClampsAndVolume() {
        ServerLevel level = new ServerLevel();
        // Every case uses a 10 x 10 x 10 plot, so only the mass varies.
        BoundingBox3ic plot = new BoundingBox3ic(0, 0, 0, 9, 9, 9);
        // Each pair is a mass and its expected scale. Mass 100 would give about 2.30 on the (mass
        // / 400)^-0.6 curve and is held at 1.5, mass 1e9 is held at 0.05, and mass 0 (unknown)
        // expects 0.3^0.6.
        double[][] massToScale = { { 3200, Math.pow(8, -0.6) }, { 100, 1.5 }, { 1e9, 0.05 }, { 0, Math.pow(0.3, 0.6) } };
        for (double[] c : massToScale) {
            ServerSubLevel sub = new ServerSubLevel(level, plot, new Pose3d(), new PhysicsPipelineBody(c[0]));
            assertEquals(c[1], SableBridge.impulseScaleForSubLevel(sub), 1e-9, "mass " + c[0]);
        }
    }

    // Decals

    @Test
    void decalSticksToSubLevelFollowsItAndGoesWithIt() {
        ClientLevel level = new ClientLevel();
        // A client sub-level gets no body, so the mass argument goes unused here.
        SubLevel ship = subLevel(level, 500000, AT, 0, 0);
        // The hit point (8.5, 1.2, 0.3) maps to plot (500000, 65.2, 500001.8), which lies in block
        // (500000, 65, 500001). That block's west face centre is world (8.5, 1.5, 0).
        BulletHoleParticle decal = new BulletHoleParticle(level, 8.5, 1.2, 0.3, Direction.WEST,
                new BlockPos(500000, 65, 500001));
        decal.tick();
        // The decal's world coordinates lie nowhere near its plot block, which the particle's own
        // check would remove, yet it must stay alive.
        assertTrue(decal.isAlive());
        // Anchored at the face centre.
        assertVec(8.5, 1.5, 0, centre(decal.render()));
        Pose3d pose = (Pose3d) ship.logicalPose();
        pose.position.add(0, 2, 0);
        // rotationY replaces the orientation instead of adding to it, so the body now faces 90
        // degrees.
        pose.orientation.rotationY(Math.toRadians(90));
        decal.tick();
        Vec3[] quad = decal.render();
        // The face centre's offset (-1.5, 0, 0) from the rotation point turns to (0, 0, 1.5) under
        // 90 degrees about Y, and is added to the raised position (10, 3.5, 0).
        assertVec(10, 3.5, 1.5, centre(quad));
        // Turned with the body: the west face now looks south, so the quad lies in the z = 1.5 plane.
        for (Vec3 corner : quad) assertEquals(1.5, corner.z, 1e-6);
        ship.remove();
        decal.tick();
        // Removing the sub-level must end the decal on its next tick.
        assertFalse(decal.isAlive());
    }

    @Test
    void worldDecalGoesWithItsBlockAndPlotDecalWithoutSubLevelStays() {
        ClientLevel level = new ClientLevel();
        level.setBlock(new BlockPos(3, 0, 0));
        // The decal sits at the top face centre of world block (3, 0, 0), touching it.
        BulletHoleParticle onWorld = new BulletHoleParticle(level, 3.5, 1, 0.5, Direction.UP, new BlockPos(3, 0, 0));
        // No sub-level holds plot (700000, 64, 700000), that block is empty, and the position is
        // far from it, yet this decal must stay alive.
        BulletHoleParticle onPlot = new BulletHoleParticle(level, 100, 50, 100, Direction.UP,
                new BlockPos(700000, 64, 700000));
        onWorld.tick();
        onPlot.tick();
        assertTrue(onWorld.isAlive());
        assertTrue(onPlot.isAlive());
        level.destroyBlock(new BlockPos(3, 0, 0), false, null);
        onWorld.tick();
        // Destroying the block under the world decal must end it on its next tick.
        assertFalse(onWorld.isAlive());
    }
}
