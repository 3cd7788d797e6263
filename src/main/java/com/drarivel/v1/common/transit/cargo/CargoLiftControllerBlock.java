package com.drarivel.v1.common.transit.cargo;

import com.drarivel.v1.common.transit.TransitBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The cargo lift's controller. It stands outside the frame ring, facing into the hatch; its block
 * entity scans the tower and runs the platform.
 */
public class CargoLiftControllerBlock extends Block implements EntityBlock {

    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public CargoLiftControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The placing player stands behind the controller looking at the tower, so it faces the
        // way they look.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CargoLiftControllerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks the controller, and only for its own block entity type.
        if (level.isClientSide() || type != TransitBlockEntities.CARGO_LIFT_CONTROLLER) return null;
        return (lvl, pos, st, controller) ->
                CargoLiftControllerBlockEntity.serverTick(lvl, pos, st, (CargoLiftControllerBlockEntity) controller);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // With no controller block entity at pos, the click passes.
        if (!(level.getBlockEntity(pos) instanceof CargoLiftControllerBlockEntity controller)) {
            return InteractionResult.PASS;
        }
        // The tower is only known on the server, so only the server reports it.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The status shows in the action bar, not in chat.
        player.sendOverlayMessage(controller.status());
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Breaking the controller discards its platform, so it cannot be broken while that is in use.
        if (level instanceof Level real && real.getBlockEntity(pos) instanceof CargoLiftControllerBlockEntity controller
                && controller.busy(real)) {
            // Zero progress means mining never advances while the platform is busy.
            return 0.0F;
        }
        return super.getDestroyProgress(state, player, level, pos);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation and mirroring change only the facing.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }
}
