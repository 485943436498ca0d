/*
 * Connects this mod to the Sable physics library and keeps every Sable call behind an availability
 * flag. A static probe decides once whether Sable is on the classpath. The raytrace mixin calls
 * clipSubLevels to find block hits on moving sub-levels. The explosion mixin calls
 * impulseScaleForSubLevel, which reads the body's mass through massFor and falls back to plot
 * volume. Failures inside Sable calls become neutral results (null, 0.0 or 1.0) instead of
 * propagating.
 */
package com.selmerix.taczaerocompat;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.lang.reflect.Field;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class SableBridge {

    private static final boolean SABLE_AVAILABLE;

    static {
        boolean ok;
        try {
            // Loading with initialize=false tests presence without running Sable's static
            // initialisers. Catching Throwable also covers linkage errors such as
            // NoClassDefFoundError.
            Class.forName("dev.ryanhcode.sable.Sable", false, SableBridge.class.getClassLoader());
            ok = true;
        } catch (Throwable t) {
            ok = false;
        }
        SABLE_AVAILABLE = ok;
        TaczAeroCompat.LOGGER.info("[{}] sable={}", TaczAeroCompat.MOD_ID, ok);
    }

    private SableBridge() {}

    public static boolean available() {
        return SABLE_AVAILABLE;
    }

    /**
     * At this mass the mass-based scale is exactly 1.0; lighter bodies get a larger velocity
     * change and heavier ones a smaller one.
     */
    private static final double IMPULSE_REFERENCE_MASS = 400.0;

    private static final double IMPULSE_REFERENCE_VOLUME = 300.0;
    private static final double IMPULSE_MIN_SCALE = 0.05;
    private static final double IMPULSE_MAX_SCALE = 1.5;
    private static final double IMPULSE_FALLOFF_EXP = 0.6;

    // Private "body" field of RigidBodyHandle, read reflectively to reach the mass tracker.
    private static final Field RIGID_BODY_FIELD;
    static {
        // This block must stay below the availability block, because static initialisers run in
        // textual order and it reads SABLE_AVAILABLE. A null field afterwards makes massFor return
        // 0.0.
        Field f = null;
        try {
            if (SABLE_AVAILABLE) {
                f = RigidBodyHandle.class.getDeclaredField("body");
                f.setAccessible(true);
            }
        } catch (Throwable ignored) {}
        RIGID_BODY_FIELD = f;
    }

    /**
     * Returns 0.0 when Sable or the reflected field is missing, the sub-level is not server-side,
     * the handle is missing or invalid, the body is not a PhysicsPipelineBody, or any step throws.
     * 0.0 is therefore a "no mass" sentinel.
     */
    public static double massFor(SubLevel sub) {
        if (!SABLE_AVAILABLE || RIGID_BODY_FIELD == null) return 0.0;
        if (!(sub instanceof ServerSubLevel serverSub)) return 0.0;
        try {
            RigidBodyHandle handle = RigidBodyHandle.of(serverSub);
            if (handle == null || !handle.isValid()) return 0.0;
            Object body = RIGID_BODY_FIELD.get(handle);
            if (!(body instanceof PhysicsPipelineBody ppb)) return 0.0;
            return ppb.getMassTracker().getMass();
        } catch (Throwable t) {
            return 0.0;
        }
    }

    public static double impulseScaleForSubLevel(SubLevel sub) {
        if (!SABLE_AVAILABLE) return 1.0;

        double mass = massFor(sub);
        // The 1e-3 threshold sends the 0.0 sentinel to the volume fallback. Example: mass 1600
        // gives (400/1600)^0.6 = 0.25^0.6 ≈ 0.435; mass 100 gives 4^0.6 ≈ 2.30, which is clamped
        // to 1.5.
        if (mass > 1e-3) {
            double raw = Math.pow(IMPULSE_REFERENCE_MASS / mass, IMPULSE_FALLOFF_EXP);
            double scale = Math.max(IMPULSE_MIN_SCALE, Math.min(IMPULSE_MAX_SCALE, raw));
            TaczAeroCompat.LOGGER.debug(
                    "[{}] impulse scale (mass-based): mass={} scale={}",
                    TaczAeroCompat.MOD_ID, mass, scale);
            return scale;
        }

        // No usable mass: estimate from the plot's block volume instead.
        try {
            BoundingBox3ic b = sub.getPlot().getBoundingBox();
            // Bounds are inclusive, hence +1. Example: a box from 0 to 9 on each axis holds
            // 10*10*10 = 1000 blocks, giving (300/1000)^0.6 ≈ 0.49.
            long dx = b.maxX() - b.minX() + 1L;
            long dy = b.maxY() - b.minY() + 1L;
            long dz = b.maxZ() - b.minZ() + 1L;
            long volume = Math.max(1L, dx * dy * dz);
            double raw = Math.pow(IMPULSE_REFERENCE_VOLUME / volume, IMPULSE_FALLOFF_EXP);
            double scale = Math.max(IMPULSE_MIN_SCALE, Math.min(IMPULSE_MAX_SCALE, raw));
            TaczAeroCompat.LOGGER.debug(
                    "[{}] impulse scale (volume fallback): vol={} scale={}",
                    TaczAeroCompat.MOD_ID, volume, scale);
            return scale;
        } catch (Throwable t) {
            return 1.0;
        }
    }

    /**
     * Returns null when Sable is absent, nothing is hit, or the trace throws; a thrown exception
     * is logged as a warning first.
     */
    @Nullable
    public static BlockHitResult clipSubLevels(Level world, ClipContext context) {
        if (!SABLE_AVAILABLE) return null;
        try {
            return clipSubLevelsInner(world, context);
        } catch (Throwable t) {
            TaczAeroCompat.LOGGER.warn("[{}] sub-level raytrace failed", TaczAeroCompat.MOD_ID, t);
            return null;
        }
    }

    private static BlockHitResult clipSubLevelsInner(Level world, ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        if (from.equals(to)) return null;

        BoundingBox3d bounds = new BoundingBox3d(from, to);
        Iterable<SubLevel> subs = Sable.HELPER.getAllIntersecting(world, bounds);
        if (subs == null) return null;

        BlockHitResult bestHit = null;
        double bestDistSqr = Double.MAX_VALUE;

        for (SubLevel sub : subs) {
            if (sub == null) continue;
            Pose3dc pose = sub.logicalPose();
            // Both endpoints are mapped into the sub-level's local frame so its own level can be
            // clipped with vanilla raytracing. A segment that collapses to a point there is
            // skipped.
            Vec3 localFrom = pose.transformPositionInverse(from);
            Vec3 localTo = pose.transformPositionInverse(to);
            if (localFrom.equals(localTo)) continue;

            // Local clips always use collider shapes and ignore fluids, whatever the caller's
            // context asked for. The Sable flags are set only on this new context, so the caller's
            // context is left as it was.
            ClipContext localCtx = new ClipContext(
                    localFrom, localTo,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    (Entity) null);
            ((ClipContextExtension) localCtx)
                    .sable$setDoNotProject(true);
            ((ClipContextExtension) localCtx)
                    .sable$setIgnoredSubLevel(sub);

            BlockHitResult hit = sub.getLevel().clip(localCtx);
            if (hit == null || hit.getType() == HitResult.Type.MISS) continue;

            // Distances are measured in world space from the original origin, so hits on
            // differently posed sub-levels can be compared. The rebuilt result carries the
            // world-space location but keeps the block position and face from the local hit.
            Vec3 worldHitLoc = pose.transformPosition(hit.getLocation());
            double dSqr = from.distanceToSqr(worldHitLoc);
            if (dSqr < bestDistSqr) {
                bestDistSqr = dSqr;
                bestHit = new BlockHitResult(
                        worldHitLoc,
                        hit.getDirection(),
                        hit.getBlockPos(),
                        hit.isInside());
            }
        }

        return bestHit;
    }
}
