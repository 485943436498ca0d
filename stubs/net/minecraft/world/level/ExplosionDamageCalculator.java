// Stand-in for Minecraft's ExplosionDamageCalculator (the game can't be had here); the stand-in world
// deals no entity damage.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class ExplosionDamageCalculator {

    /**
     * Always 0 here; Minecraft scales damage by exposure.
     */
    public float getEntityDamageAmount(Explosion explosion, Entity entity) {
        return 0f;
    }
}
