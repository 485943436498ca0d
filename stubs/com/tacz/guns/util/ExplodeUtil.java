// Stand-in for the gun mod's explosion helper (the gun mod can't be had here): on a server level, an
// explosion at the hit point that removes its blocks when destroy is set.
package com.tacz.guns.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.phys.Vec3;

public final class ExplodeUtil {

    private ExplodeUtil() {}

    public static void createExplosion(Entity owner, Entity exploder, float damage, float radius,
                                       boolean knockback, boolean destroy, Vec3 hitPos) {
        if (!(exploder.level() instanceof ServerLevel level)) return;
        Explosion explosion = new Explosion(level, exploder, null, new ExplosionDamageCalculator(),
                hitPos.x, hitPos.y, hitPos.z, radius, false,
                destroy ? Explosion.BlockInteraction.DESTROY : Explosion.BlockInteraction.KEEP,
                ParticleTypes.EXPLOSION, ParticleTypes.EXPLOSION_EMITTER, SoundEvents.GENERIC_EXPLODE);
        explosion.explode();
        if (!destroy) return;
        for (BlockPos pos : explosion.getToBlow()) {
            level.destroyBlock(pos, true, exploder);
        }
    }
}
