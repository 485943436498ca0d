// Stand-in for Minecraft's DamageSource (the game can't be had here); only its type is named.
package net.minecraft.world.damagesource;

public class DamageSource {
}
