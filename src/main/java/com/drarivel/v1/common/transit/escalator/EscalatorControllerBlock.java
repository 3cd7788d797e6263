package com.drarivel.v1.common.transit.escalator;

import com.drarivel.v1.common.transit.TransitBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The escalator's controller. It faces up the run, beside the lower landing; its block entity
 * scans the run and drives the belt. Using a module item on it fills the run's empty columns.
 */
public class EscalatorControllerBlock extends Block implements EntityBlock {

	/**
	 * The direction up the run. It can only be horizontal.
	 */
	public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

	public EscalatorControllerBlock(final BlockBehaviour.Properties properties) {
		super(properties);
		this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	/**
	 * Unlike the rail, this uses the player's own facing rather than its opposite.
	 */
	@Override
	public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
		// The placing player looks up the run.
		return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection());
	}

	@Override
	public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
		return new EscalatorControllerBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
			final Level level, final BlockState state, final BlockEntityType<T> type) {
		// Only the server ticks the controller, and only for its own block entity type.
		if (level.isClientSide() || type != TransitBlockEntities.ESCALATOR_CONTROLLER) {
			// With no ticker, the client never scans or drives the belt.
			return null;
		}
		// The type check above ensures the block entity here is an EscalatorControllerBlockEntity.
		return (lvl, pos, st, controller) ->
			EscalatorControllerBlockEntity.serverTick(lvl, pos, st, (EscalatorControllerBlockEntity) controller);
	}

	@Override
	protected InteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level,
										  final BlockPos pos, final Player player, final InteractionHand hand,
										  final BlockHitResult hit) {
		// Landings are placed by hand, so only the run's modules are installed from here; any
		// other item falls through to the status readout.
		if (!(stack.getItem() instanceof BlockItem item)
			|| !(item.getBlock() instanceof EscalatorModuleBlock module)
			|| module.kind() == EscalatorModuleBlock.Kind.LANDING) {
			// TRY_WITH_EMPTY_HAND sends the click on to useWithoutItem, which shows the status
			// instead.
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		}
		if (!(level.getBlockEntity(pos) instanceof EscalatorControllerBlockEntity controller)) {
			// There is no controller entity at this position, so the item keeps its normal use.
			return InteractionResult.PASS;
		}
		if (level.isClientSide()) {
			// The client only reports success. Installing happens on the server alone.
			return InteractionResult.SUCCESS;
		}
		// The block entity uses up the items and reports the result itself.
		controller.install(player, stack, module);
		// The result is SUCCESS_SERVER whether or not install placed anything.
		return InteractionResult.SUCCESS_SERVER;
	}

	@Override
	protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
											   final Player player, final BlockHitResult hit) {
		// Without a controller entity there is nothing to report.
		if (!(level.getBlockEntity(pos) instanceof EscalatorControllerBlockEntity controller)) {
			return InteractionResult.PASS;
		}
		// The run is only known on the server, so only the server reports it.
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		// The status goes to the overlay above the hotbar, not to chat.
		player.sendOverlayMessage(controller.status());
		return InteractionResult.SUCCESS_SERVER;
	}

	@Override
	protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos,
								   final Block neighborBlock, final @Nullable Orientation orientation,
								   final boolean movedByPiston) {
		// A redstone change at the controller may flip the run's direction.
		if (level instanceof ServerLevel server) {
			// This runs on every neighbour update, not only on redstone changes. Client levels
			// never reach EscalatorRuns.
			EscalatorRuns.powerChanged(server, pos);
		}
	}

	/**
	 * Rotation turns the controller's facing, so it still points up the rotated run.
	 */
	@Override
	protected BlockState rotate(final BlockState state, final Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(final BlockState state, final Mirror mirror) {
		return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
	}
}
