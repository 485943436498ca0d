// Stand-in for Minecraft's SoundEvents (the game can't be had here); nothing is played, so ids stand for
// the sounds.
package net.minecraft.sounds;

public final class SoundEvents {

    public static final String GENERIC_EXPLODE = "minecraft:entity.generic.explode";
}
