/*
 * Exposes Particle's position fields (current x, y, z and previous-tick xo, yo, zo) and its client
 * level, so the bullet-hole mixin can read where a decal spawned and move it each tick.
 */
package com.selmerix.taczaerocompat.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Particle.class)
public interface ParticleAccessor {

    @Accessor("x") void taczAero$setX(double value);
    @Accessor("y") void taczAero$setY(double value);
    @Accessor("z") void taczAero$setZ(double value);

    @Accessor("xo") double taczAero$getXo();
    @Accessor("yo") double taczAero$getYo();
    @Accessor("zo") double taczAero$getZo();

    @Accessor("x") double taczAero$getX();
    @Accessor("y") double taczAero$getY();
    @Accessor("z") double taczAero$getZ();

    @Accessor("level") ClientLevel taczAero$getLevel();
}
