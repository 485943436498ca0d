// Stand-in for Minecraft's ClientLevel (the game can't be had here): the client side's level.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
