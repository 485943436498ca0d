// Stand-in for the gun mod's bullet-hole decal (the gun mod can't be had here): a small quad on a block
// face, gone when its block is gone or its position no longer touches that block.
package com.tacz.guns.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class BulletHoleParticle extends Particle {

    /** Half the quad's edge, in blocks. */
    private static final float HALF_SIZE = 0.05f;
    /** How far off its block the decal may lie and still touch it. */
    private static final double TOUCH = 0.01;

    private BlockPos pos;
    private Direction direction;

    public BulletHoleParticle(ClientLevel level, double x, double y, double z, Direction direction, BlockPos pos) {
        super(level, x, y, z);
        this.direction = direction;
        this.pos = pos;
    }

    private boolean shouldRemove() {
        return level.isEmptyBlock(pos)
                || x < pos.getX() - TOUCH || x > pos.getX() + 1 + TOUCH
                || y < pos.getY() - TOUCH || y > pos.getY() + 1 + TOUCH
                || z < pos.getZ() - TOUCH || z > pos.getZ() + 1 + TOUCH;
    }

    @Override
    public void tick() {
        super.tick();
        if (shouldRemove()) remove();
    }

    /** The quad's corners: a flat square on +Y turned onto the face, at the decal's position. */
    public Vec3[] render() {
        Quaternionf rotation = direction.getRotation();
        Vec3[] quad = new Vec3[4];
        for (int i = 0; i < 4; i++) {
            Vector3f c = rotation.transform(new Vector3f(
                    i < 2 ? -HALF_SIZE : HALF_SIZE, 0, i == 1 || i == 2 ? HALF_SIZE : -HALF_SIZE));
            quad[i] = new Vec3(x + c.x, y + c.y, z + c.z);
        }
        return quad;
    }
}
