package com.drarivel.v1.common.transit.elevator;

import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.transit.TransitBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
 * The elevator's controller. It stands under the rail column, facing into the shaft; its block
 * entity scans the shaft and runs the cabin, which is installed by using a cabin item on it.
 */
public class ElevatorControllerBlock extends Block implements EntityBlock {

    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public ElevatorControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The placing player stands in the shaft looking at the rail wall, so the controller faces
        // back at them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ElevatorControllerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks the controller, and only for its own block entity type.
        if (level.isClientSide() || type != TransitBlockEntities.ELEVATOR_CONTROLLER) return null;
        return (lvl, pos, st, controller) ->
                ElevatorControllerBlockEntity.serverTick(lvl, pos, st, (ElevatorControllerBlockEntity) controller);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item falls through to the status readout.
        if (!stack.is(CherryItems.ELEVATOR_CABIN)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // With no controller block entity, a cabin item does nothing here.
        if (!(level.getBlockEntity(pos) instanceof ElevatorControllerBlockEntity controller)) {
            return InteractionResult.PASS;
        }
        // The client answers SUCCESS at once; only the server installs.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        // The cabin item is used up only when a cabin was really installed; otherwise the status
        // tells why not.
        if (controller.install(server)) {
            // Exactly one cabin item per installed cabin.
            stack.consume(1, player);
        } else {
            player.sendOverlayMessage(controller.status());
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof ElevatorControllerBlockEntity controller)) {
            return InteractionResult.PASS;
        }
        // The shaft is only known on the server, so only the server reports it.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The status shows in the action bar, not in chat.
        player.sendOverlayMessage(controller.status());
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Breaking the controller discards its cabin, so it cannot be broken while the cabin is in use.
        if (level instanceof Level real && real.getBlockEntity(pos) instanceof ElevatorControllerBlockEntity controller
                && controller.busy(real)) {
            // Zero progress means mining never advances while the cabin is in use.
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
