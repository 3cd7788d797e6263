package com.drarivel.v1.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A void quartz cluster: a crystal growth standing on the floor, which needs a sturdy top face
 * under it and pops off when that goes. It drops its fragments through its loot table.
 */
public class VoidQuartzClusterBlock extends Block {

    /**
     * A 10 × 7 × 10 pixel box centred on the block's footprint.
     */
    private static final VoxelShape SHAPE = box(3, 0, 3, 13, 7, 13);

    public VoidQuartzClusterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only the block directly below matters; sides and top are ignored.
        BlockPos below = pos.below();
        // The face checked is the top face of the block below, which is the face the cluster rests
        // on.
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess scheduledTickAccess,
            BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Only a change below can take the cluster's support away.
        if (direction == Direction.DOWN && !state.canSurvive(level, pos)) {
            // Returning air removes the cluster in place of the shape update.
            return Blocks.AIR.defaultBlockState();
        }
        // Changes on any other side, or with support still in place, take the default path.
        return super.updateShape(state, level, scheduledTickAccess, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
