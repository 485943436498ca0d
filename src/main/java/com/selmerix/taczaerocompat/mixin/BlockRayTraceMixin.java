/*
 * Extends the gun mod's block raytrace so that shots also hit blocks on Sable sub-levels. After
 * rayTraceBlocks returns, the same context is traced against sub-levels through SableBridge. The
 * return value is replaced when the sub-level hit is the only hit or the closer one.
 */
package com.selmerix.taczaerocompat.mixin;

import com.selmerix.taczaerocompat.SableBridge;
import com.selmerix.taczaerocompat.TaczAeroCompat;

import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.tacz.guns.util.block.BlockRayTrace", remap = false)
public abstract class BlockRayTraceMixin {

    @Inject(method = "rayTraceBlocks(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/level/ClipContext;)Lnet/minecraft/world/phys/BlockHitResult;",
            at = @At("RETURN"),
            cancellable = true,
            require = 0)
    private static void taczAero$mergeSubLevelHit(
            Level world,
            ClipContext context,
            CallbackInfoReturnable<BlockHitResult> cir) {
        boolean sable = SableBridge.available();
        BlockHitResult taczHit = cir.getReturnValue();
        BlockHitResult subHit = sable
                ? SableBridge.clipSubLevels(world, context)
                : null;

        TaczAeroCompat.LOGGER.info(
                "[{}/raytrace] sable={} taczHit={} subHit={}",
                TaczAeroCompat.MOD_ID,
                sable,
                taczHit == null ? "null" : taczHit.getType() + "@" + taczHit.getLocation(),
                subHit == null ? "null" : subHit.getType() + "@" + subHit.getLocation());

        // A null here means Sable is absent, nothing was hit, or the trace failed, so the gun
        // mod's own result stands.
        if (subHit == null) return;

        if (taczHit == null || taczHit.getType() == HitResult.Type.MISS) {
            cir.setReturnValue(subHit);
            return;
        }

        // Both hit: keep whichever is closer to the ray origin.
        Vec3 from = context.getFrom();
        // Squared distances order the same way as real distances. On a tie the gun mod's hit is
        // kept.
        if (from.distanceToSqr(subHit.getLocation())
                < from.distanceToSqr(taczHit.getLocation())) {
            cir.setReturnValue(subHit);
        }
    }
}
