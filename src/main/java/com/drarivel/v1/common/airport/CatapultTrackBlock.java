package com.drarivel.v1.common.airport;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jspecify.annotations.Nullable;

/**
 * A catapult track: a deck block facing the launch direction. An aircraft whose nose wheel rests
 * on it at launch throttle is pushed that way ({@link CatapultRule}).
 */
public class CatapultTrackBlock extends Block {
    /**
     * This reuses the vanilla horizontal facing property, so only the four horizontal directions
     * are valid values.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public CatapultTrackBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH only applies to states built without a placement context. A placed track always
        // takes its facing from getStateForPlacement.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /** The launch direction, or {@code null} when {@code state} is not a track. */
    public static @Nullable Direction pushDirection(BlockState state) {
        // This tests the block, not the property, so another block with a FACING property never
        // counts as a track.
        return state.getBlock() instanceof CatapultTrackBlock ? state.getValue(FACING) : null;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The placing player looks down the track, the way aircraft are launched.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    /**
     * Structure rotation and mirroring turn the launch direction along with the block, so a
     * rotated deck still launches along its tracks.
     */
    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }
}
