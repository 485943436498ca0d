// Stand-in for Minecraft's ParticleTypes (the game can't be had here); nothing is rendered, so ids stand
// for the types.
package net.minecraft.core.particles;

public final class ParticleTypes {

    public static final String EXPLOSION = "minecraft:explosion";
    public static final String EXPLOSION_EMITTER = "minecraft:explosion_emitter";
}
