// Stand-in for Minecraft's Particle (the game can't be had here). ParticleAccessor reaches its fields by
// these exact names.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {

    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
    }

    /**
     * Unlike the game's Particle, this never ages, moves or expires the particle.
     */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
