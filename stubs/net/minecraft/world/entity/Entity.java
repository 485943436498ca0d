// Stand-in for Minecraft's Entity (the game can't be had here): a thing in a level, with a velocity.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {

    private final Level level;
    private final Vec3 deltaMovement;

    public Entity(Level level, Vec3 deltaMovement) {
        this.level = level;
        this.deltaMovement = deltaMovement;
    }

    public Level level() {
        return level;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }
}
