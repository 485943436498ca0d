// Stand-in for Minecraft's BlockHitResult (the game can't be had here): a block face hit, or a miss.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {

    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean inside;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        super(location);
        this.direction = direction;
        this.blockPos = blockPos;
        this.inside = inside;
    }

    /** A miss hits no block. */
    public static BlockHitResult miss(Vec3 location) {
        // This miss has null face and position; Minecraft's keeps both.
        return new BlockHitResult(location, null, null, false);
    }

    public Direction getDirection() {
        return direction;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public boolean isInside() {
        return inside;
    }

    @Override
    public Type getType() {
        return blockPos == null ? Type.MISS : Type.BLOCK;
    }
}
