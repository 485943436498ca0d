/*
 * Makes the gun mod's explosions affect Sable sub-levels on the server. Before createExplosion
 * runs, this finds a server sub-level at or near the hit point. It adds a linear and angular
 * velocity kick to that sub-level's rigid body, scaled by SableBridge's mass or volume factor.
 * When the destroy flag is set, it also runs a block-breaking explosion at the matching point in
 * the sub-level's plot space. The original explosion still runs afterwards, since the injection
 * does not cancel it.
 */
package com.selmerix.taczaerocompat.mixin;

import com.selmerix.taczaerocompat.SableBridge;
import com.selmerix.taczaerocompat.TaczAeroCompat;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.tacz.guns.util.ExplodeUtil", remap = false)
public abstract class ExplodeUtilMixin {

    /**
     * Base velocity changes before scaling; a scale of 1.0 (mass 400) applies exactly these
     * values.
     */
    private static final double LINEAR_KICK_MPS = 6.0;
    private static final double ANGULAR_KICK_RADPS = 1.0;

    private static final float PLOT_RADIUS_MULTIPLIER = 1.6f;

    // Block-breaking only; entities are already handled by the original explosion.
    private static final ExplosionDamageCalculator NO_ENTITY_DAMAGE =
            new ExplosionDamageCalculator() {
                @Override
                public float getEntityDamageAmount(Explosion explosion, Entity entity) {
                    return 0f;
                }
            };

    @Inject(method = "createExplosion(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;FFZZLnet/minecraft/world/phys/Vec3;)V",
            at = @At("HEAD"),
            require = 0)
    private static void taczAero$onExplosion(
            Entity owner,
            Entity exploder,
            float damage,
            float radius,
            boolean knockback,
            boolean destroy,
            Vec3 hitPos,
            CallbackInfo ci) {
        if (!SableBridge.available()) return;
        // The exploder supplies both the level and, in applyKick, the direction of the push.
        if (exploder == null) return;

        Level level = exploder.level();
        if (!(level instanceof ServerLevel server)) return;

        SubLevel sub = taczAero$findSubLevelNear(server, hitPos);
        // Both the kick and the plot explosion need a ServerSubLevel, so any other result ends the
        // handler.
        if (!(sub instanceof ServerSubLevel serverSub)) return;
        try {
            taczAero$applyKick(exploder, serverSub);
        } catch (Throwable t) {
            TaczAeroCompat.LOGGER.warn("[{}] sub-level impulse failed", TaczAeroCompat.MOD_ID, t);
        }

        // The kick and the destruction sit in separate try blocks, so a failure in one does not
        // stop the other.
        if (destroy) {
            try {
                taczAero$realExplosionAtPlot(server, serverSub, hitPos, exploder, radius);
            } catch (Throwable t) {
                TaczAeroCompat.LOGGER.warn("[{}] plot block destruction failed",
                        TaczAeroCompat.MOD_ID, t);
            }
        }
    }

    /**
     * The push follows the projectile's current velocity direction. A missing or invalid handle
     * means no kick is applied.
     */
    private static void taczAero$applyKick(Entity exploder, ServerSubLevel subLevel) {
        RigidBodyHandle handle = RigidBodyHandle.of(subLevel);
        if (handle == null || !handle.isValid()) return;

        Vec3 worldVel = exploder.getDeltaMovement();
        double speed = worldVel.length();
        Vec3 worldDir;
        if (speed < 1e-4) {
            // Stationary projectile: push straight down.
            worldDir = new Vec3(0, -1, 0);
        } else {
            worldDir = worldVel.normalize();
        }

        double scale = SableBridge.impulseScaleForSubLevel(subLevel);
        Vector3d linearKick = JOMLConversion.toJOML(worldDir).mul(LINEAR_KICK_MPS * scale);

        // Spin around the axis perpendicular to both up and the impact direction.
        double angMag = ANGULAR_KICK_RADPS * scale;
        // Example: a shot travelling along +X gives up × (1,0,0) = (0,0,-1). A vertical shot makes
        // the cross product near zero, so the X axis is used instead to keep the spin finite.
        Vector3d angularKick = new Vector3d(0, 1, 0)
                .cross(JOMLConversion.toJOML(worldDir));
        double axisLen = angularKick.length();
        if (axisLen < 1e-3) {
            angularKick.set(1, 0, 0).mul(angMag);
        } else {
            angularKick.div(axisLen).mul(angMag);
        }

        TaczAeroCompat.LOGGER.debug(
                "[{}/explosion] kick: scale={} linear=({},{},{}) angular=({},{},{}) sub={}",
                TaczAeroCompat.MOD_ID,
                scale,
                linearKick.x, linearKick.y, linearKick.z,
                angularKick.x, angularKick.y, angularKick.z,
                subLevel.getUniqueId());

        handle.addLinearAndAngularVelocity(linearKick, angularKick);
    }

    /**
     * Searches in three stages, each catching its own failures. First comes the sub-level
     * containing the point, then the first non-null sub-level intersecting a 3-block cube around
     * it in the iterable's order, and finally 64 offset points at ±0.5 and ±1 on each axis.
     */
    private static SubLevel taczAero$findSubLevelNear(ServerLevel server, Vec3 hitPos) {

        try {
            SubLevel direct = Sable.HELPER.getContaining(server, hitPos);
            if (direct != null) return direct;
        } catch (Throwable ignored) {}

        try {
            BoundingBox3d bounds = new BoundingBox3d(
                    hitPos.x - 1.5, hitPos.y - 1.5, hitPos.z - 1.5,
                    hitPos.x + 1.5, hitPos.y + 1.5, hitPos.z + 1.5);
            Iterable<SubLevel> intersecting = Sable.HELPER.getAllIntersecting(server, bounds);
            if (intersecting != null) {
                for (SubLevel s : intersecting) {
                    if (s != null) return s;
                }
            }
        } catch (Throwable ignored) {}

        double[] offsets = { -0.5, 0.5, -1.0, 1.0 };
        for (double dx : offsets) {
            for (double dy : offsets) {
                for (double dz : offsets) {
                    try {
                        SubLevel s = Sable.HELPER.getContaining(server, hitPos.add(dx, dy, dz));
                        if (s != null) return s;
                    } catch (Throwable ignored) {}
                }
            }
        }
        return null;
    }

    private static void taczAero$realExplosionAtPlot(
            ServerLevel level,
            ServerSubLevel subLevel,
            Vec3 worldHitPos,
            Entity source,
            float worldRadius) {

        // The explosion is built in the same server level but at plot coordinates, so it acts on
        // blocks at the sub-level's plot position rather than at the world hit point.
        Vec3 plotHit = subLevel.logicalPose().transformPositionInverse(worldHitPos);

        // Example: world radius 3 gives 3 * 1.6 = 4.8. Radius 0.5 gives 0.8, which is raised to
        // the 1.0 floor.
        float strength = Math.max(1.0f, worldRadius * PLOT_RADIUS_MULTIPLIER);

        Explosion explosion = new Explosion(
                level, source, null, NO_ENTITY_DAMAGE,
                plotHit.x, plotHit.y, plotHit.z,
                strength,
                false,
                Explosion.BlockInteraction.DESTROY,
                ParticleTypes.EXPLOSION,
                ParticleTypes.EXPLOSION_EMITTER,
                SoundEvents.GENERIC_EXPLODE);
        // explode() fills getToBlow() with the affected positions. Each position is then destroyed
        // with drops disabled, credited to the source entity.
        explosion.explode();

        for (BlockPos pos : explosion.getToBlow()) {
            level.destroyBlock(pos, false, source);
        }
    }
}
