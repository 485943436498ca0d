/*
 * Keeps bullet-hole decals attached to moving Sable sub-levels on the client. At the first
 * shouldRemove check, the particle tries once to bind to the sub-level at its position and stores
 * a point in that sub-level's local frame. While bound, tick moves the particle to where that
 * local point now is, and render turns the decal by the sub-level's orientation. shouldRemove
 * reports false until the sub-level is removed. Decals whose block lies at plot coordinates, but
 * which found no sub-level, are kept alive without following anything.
 */
package com.selmerix.taczaerocompat.mixin;

import com.selmerix.taczaerocompat.SableBridge;
import com.selmerix.taczaerocompat.TaczAeroCompat;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniondc;
import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.tacz.guns.client.particle.BulletHoleParticle", remap = false)
public abstract class BulletHoleParticleMixin {

    /**
     * Makes tryBind run at most once per particle, even when binding fails.
     */
    @Unique private boolean taczAero$bindAttempted;
    @Unique private SubLevel  taczAero$subLevel;
    @Unique private Vec3      taczAero$localPos;

    // Set when the hit block lies at plot coordinates but no sub-level could be resolved.
    @Unique private boolean   taczAero$plotHeuristic;

    @Shadow(remap = false) private BlockPos  pos;
    @Shadow(remap = false) private Direction direction;

    /**
     * Block coordinates beyond this on X or Z are treated as plot space rather than ordinary world
     * space.
     */
    @Unique private static final int PLOT_COORD_THRESHOLD = 200_000;

    @Inject(method = "shouldRemove", at = @At("HEAD"), cancellable = true, require = 0)
    private void taczAero$bindAndKeepAlive(CallbackInfoReturnable<Boolean> cir) {
        if (!taczAero$bindAttempted) {
            taczAero$bindAttempted = true;
            taczAero$tryBind();
        }
        SubLevel sub = taczAero$subLevel;
        // Returning false keeps the decal past its normal removal check for as long as its
        // sub-level exists. Once the sub-level is removed, tick removes the particle.
        if (sub != null && !sub.isRemoved()) {
            cir.setReturnValue(false);
            return;
        }

        // Heuristic decals have no sub-level to watch, so this check never lets them go.
        if (taczAero$plotHeuristic) {
            cir.setReturnValue(false);
        }
    }

    @Unique
    private void taczAero$tryBind() {
        if (!SableBridge.available()) return;
        try {
            ParticleAccessor a = (ParticleAccessor) (Object) this;
            ClientLevel level = a.taczAero$getLevel();
            Vec3 worldPos = new Vec3(a.taczAero$getX(), a.taczAero$getY(), a.taczAero$getZ());

            SubLevel sub = taczAero$findSubLevel(level, worldPos);
            if (sub == null) {

                // Example: pos (250000, 64, 10) exceeds the threshold on X, so the heuristic
                // engages even though no sub-level was found.
                if (pos != null
                        && (Math.abs(pos.getX()) > PLOT_COORD_THRESHOLD
                            || Math.abs(pos.getZ()) > PLOT_COORD_THRESHOLD)) {
                    taczAero$plotHeuristic = true;
                    TaczAeroCompat.LOGGER.debug(
                            "[{}/decal] plot heuristic engaged (pos=({},{},{}), world=({},{},{}))",
                            TaczAeroCompat.MOD_ID,
                            pos.getX(), pos.getY(), pos.getZ(),
                            worldPos.x, worldPos.y, worldPos.z);
                    return;
                }
                TaczAeroCompat.LOGGER.debug(
                        "[{}/decal] no sub-level at world ({}, {}, {}), pos=({}, {}, {})",
                        TaczAeroCompat.MOD_ID,
                        worldPos.x, worldPos.y, worldPos.z,
                        pos == null ? "?" : pos.getX(),
                        pos == null ? "?" : pos.getY(),
                        pos == null ? "?" : pos.getZ());
                return;
            }
            taczAero$subLevel = sub;

            // Anchor to the hit face centre in plot space when the block position is known.
            if (pos != null && direction != null) {
                taczAero$localPos = new Vec3(
                        pos.getX() + 0.5 + direction.getStepX() * 0.5,
                        pos.getY() + 0.5 + direction.getStepY() * 0.5,
                        pos.getZ() + 0.5 + direction.getStepZ() * 0.5);
            } else {
                taczAero$localPos = sub.logicalPose().transformPositionInverse(worldPos);
            }
            TaczAeroCompat.LOGGER.debug(
                    "[{}/decal] bound to sub-level {} at world ({}, {}, {}); localPos=({}, {}, {})",
                    TaczAeroCompat.MOD_ID, sub.getUniqueId(),
                    worldPos.x, worldPos.y, worldPos.z,
                    taczAero$localPos.x, taczAero$localPos.y, taczAero$localPos.z);
        } catch (Throwable t) {
            TaczAeroCompat.LOGGER.warn("[{}/decal] bind failed", TaczAeroCompat.MOD_ID, t);
        }
    }

    /**
     * Tries the client lookup, then the level-based lookup, then 64 offset points with the client
     * lookup, and returns the first match or null.
     */
    @Unique
    private static SubLevel taczAero$findSubLevel(ClientLevel level, Vec3 worldPos) {

        SubLevel sub = Sable.HELPER.getContainingClient(worldPos);
        if (sub != null) return sub;

        if (level != null) {
            sub = Sable.HELPER.getContaining(level, worldPos);
            if (sub != null) return sub;
        }

        // Probe nearby points in case the decal sits just outside the sub-level bounds.
        double[] offsets = { -0.5, 0.5, -1.0, 1.0 };
        for (double dx : offsets) {
            for (double dy : offsets) {
                for (double dz : offsets) {
                    Vec3 p = worldPos.add(dx, dy, dz);
                    sub = Sable.HELPER.getContainingClient(p);
                    if (sub != null) return sub;
                }
            }
        }
        return null;
    }

    @Inject(method = "tick", at = @At("TAIL"), require = 0)
    private void taczAero$followSubLevel(CallbackInfo ci) {
        SubLevel sub = taczAero$subLevel;
        if (sub == null) return;
        Particle self = (Particle) (Object) this;
        if (sub.isRemoved()) {
            self.remove();
            return;
        }
        // Recomputing from the fixed local point each tick, instead of adding deltas, keeps the
        // decal from drifting. On failure the particle keeps the previous tick's position.
        try {
            Pose3dc pose = sub.logicalPose();
            Vec3 newPos = pose.transformPosition(taczAero$localPos);
            ParticleAccessor a = (ParticleAccessor) self;
            a.taczAero$setX(newPos.x);
            a.taczAero$setY(newPos.y);
            a.taczAero$setZ(newPos.z);

        } catch (Throwable ignored) {}
    }

    /**
     * Replaces the face rotation used in render with the sub-level's orientation applied on top of
     * it. When the decal is unbound, its sub-level is removed, or the lookup fails, the plain face
     * rotation is returned.
     */
    @Redirect(
            method = "render",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/core/Direction;getRotation()Lorg/joml/Quaternionf;"),
            require = 0)
    private Quaternionf taczAero$rotateForShipPose(Direction self) {
        Quaternionf base = self.getRotation();
        SubLevel sub = taczAero$subLevel;
        if (sub == null || sub.isRemoved()) return base;
        try {
            Quaterniondc orient = sub.logicalPose().orientation();

            // The double-precision orientation is narrowed to float to match Quaternionf.
            // shipQ.mul(base) computes shipQ*base, so the face rotation is applied first.
            Quaternionf shipQ = new Quaternionf(
                    (float) orient.x(),
                    (float) orient.y(),
                    (float) orient.z(),
                    (float) orient.w());
            return shipQ.mul(base);
        } catch (Throwable t) {
            return base;
        }
    }
}
