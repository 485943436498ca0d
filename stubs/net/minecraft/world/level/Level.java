// Stand-in for Minecraft's Level (the game can't be had here): a set of solid unit blocks. Sable keeps a
// sub-level's blocks at plot coordinates of the same level, so plot blocks are ordinary blocks here.
package net.minecraft.world.level;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {

    final Set<BlockPos> blocks = new HashSet<>();

    public void setBlock(BlockPos pos) {
        blocks.add(pos);
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return !blocks.contains(pos);
    }

    /**
     * Ignores dropBlock and entity; Minecraft can drop the block's items.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity) {
        return blocks.remove(pos);
    }

    /** The first block face that the segment from -> to enters, or a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        // Every block counts as a full cube, and the context's shape and fluid modes are ignored.
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double[] origin = { from.x, from.y, from.z };
        double[] step = { to.x - from.x, to.y - from.y, to.z - from.z };
        BlockHitResult best = BlockHitResult.miss(to);
        double bestT = Double.MAX_VALUE;
        for (BlockPos pos : blocks) {
            int[] min = { pos.getX(), pos.getY(), pos.getZ() };
            // Slab test: the entry is the last axis whose slab the segment enters.
            double enter = 0;
            double exit = 1;
            int axis = -1;
            for (int i = 0; i < 3; i++) {
                if (step[i] == 0) {
                    if (origin[i] < min[i] || origin[i] > min[i] + 1) exit = -1;
                    continue;
                }
                double a = (min[i] - origin[i]) / step[i];
                double b = (min[i] + 1 - origin[i]) / step[i];
                if (Math.min(a, b) >= enter) {
                    enter = Math.min(a, b);
                    axis = i;
                }
                exit = Math.min(exit, Math.max(a, b));
            }
            if (axis < 0 || enter > exit || enter >= bestT) continue;
            bestT = enter;
            boolean positive = step[axis] > 0;
            Direction face = axis == 0 ? (positive ? Direction.WEST : Direction.EAST)
                    : axis == 1 ? (positive ? Direction.DOWN : Direction.UP)
                    : (positive ? Direction.NORTH : Direction.SOUTH);
            Vec3 at = from.add(step[0] * enter, step[1] * enter, step[2] * enter);
            best = new BlockHitResult(at, face, pos, false);
        }
        return best;
    }
}
