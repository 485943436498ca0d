// Stand-in for Minecraft's Explosion (the game can't be had here): explode() lists the level's blocks
// within the radius of its centre; no fire, particles, sounds or entity damage.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {

    public enum BlockInteraction { KEEP, DESTROY }

    private final Level level;
    private final Vec3 centre;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator damageCalculator,
                     double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction,
                     String smallParticle, String largeParticle, String sound) {
        this.level = level;
        this.centre = new Vec3(x, y, z);
        this.radius = radius;
    }

    /**
     * Takes blocks centred within the radius; the game traces rays weakened by blast resistance.
     */
    public void explode() {
        for (BlockPos pos : level.blocks) {
            if (centre.distanceToSqr(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)) <= radius * radius) {
                toBlow.add(pos);
            }
        }
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }
}
