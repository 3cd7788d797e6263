package com.drarivel.v1.common.airport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * An arresting wire: one pixel high, stretched across the block's middle along a horizontal
 * axis. A lowered hook that crosses it traps the aircraft ({@link ArrestingRule}).
 */
public class ArrestingWireBlock extends Block {
    /**
     * Only X and Z: a wire never runs vertically.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    /** The wire's shape per axis; its top, 1/16 above the cell floor, is the catch height. */
    private static final VoxelShape ALONG_X = box(0, 0, 7, 16, 1, 9);
    private static final VoxelShape ALONG_Z = box(7, 0, 0, 9, 1, 16);

    public ArrestingWireBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    /** The horizontal axis the wire runs along, or {@code null} when {@code state} is not a wire. */
    public static Direction.@Nullable Axis wireAxis(BlockState state) {
        // The block is checked first because getValue throws on a state that has no AXIS.
        return state.getBlock() instanceof ArrestingWireBlock ? state.getValue(AXIS) : null;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The placing player looks down the landing roll, and the wire runs across it.
        return defaultBlockState().setValue(AXIS, context.getHorizontalDirection().getClockWise().getAxis());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(AXIS) == Direction.Axis.X ? ALONG_X : ALONG_Z;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // A quarter turn swaps the axis; a half turn keeps it.
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90
                ? state.setValue(AXIS, state.getValue(AXIS) == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X)
                : state;
    }
}
