package com.drarivel.v1.common.transit.escalator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * One block of an escalator run: a landing at either end, or a module under the belt in each
 * column between them. Modules face up the run; the upper landing faces back down it. Placing,
 * removing and powering one tells the run's controller.
 */
public class EscalatorModuleBlock extends Block {

	public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

	/** What the block is in a run. */
	public enum Kind {
		/** Either end of the run; its top face is the walking surface. */
		LANDING(0, 1.0),
		/**
		 * Both inclines fill the lower half of their block. Only their angle differs.
		 */
		INCLINE_30(30, 0.5),
		INCLINE_45(45, 0.5),
		/** Sits in the landings' own row, its top flush with the flat belt's belly. */
		FLAT(0, 0.875);

		/**
		 * This is 0 for the landing and flat kinds, which build no slope.
		 */
		private final int angle;
		private final double height;

		Kind(final int angle, final double height) {
			this.angle = angle;
			this.height = height;
		}

		/** The run angle this kind builds, in degrees: 0, 30 or 45. */
		public int angle() {
			return this.angle;
		}

		/** The block's top above its own Y, in blocks. */
		public double height() {
			return this.height;
		}
	}

	private final Kind kind;
	/**
	 * The shape is built once per block from its kind. Every state shares it, since facing does
	 * not change it.
	 */
	private final VoxelShape shape;

	public EscalatorModuleBlock(final Kind kind, final BlockBehaviour.Properties properties) {
		super(properties);
		this.kind = kind;
		// box takes sixteenths of a block. A height of 0.5 gives 8, 0.875 gives 14, and a landing
		// fills the full 16.
		this.shape = box(0, 0, 0, 16, kind.height() * 16, 16);
		this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	public Kind kind() {
		return this.kind;
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	/**
	 * Same rule as the controller: the player's own facing, not its opposite.
	 */
	@Override
	public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
		// A player walking up the run places the lower landing and the modules facing up it, and
		// the upper landing facing back down.
		return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection());
	}

	@Override
	protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos,
								  final CollisionContext context) {
		// The box spans the full width in both horizontal directions, so facing needs no separate
		// shape.
		return this.shape;
	}

	/**
	 * Client levels are skipped. Only the server tells EscalatorRuns.
	 */
	@Override
	protected void onPlace(final BlockState state, final Level level, final BlockPos pos, final BlockState oldState,
						   final boolean movedByPiston) {
		// An indexed run rescans at once when one of its blocks is put back.
		if (level instanceof ServerLevel server) {
			EscalatorRuns.changed(server, pos);
		}
	}

	/**
	 * This is only ever given a ServerLevel, so no check is needed before telling the run.
	 */
	@Override
	protected void affectNeighborsAfterRemoval(final BlockState state, final ServerLevel level, final BlockPos pos,
											   final boolean movedByPiston) {
		// An indexed run rescans at once when one of its blocks is taken away.
		EscalatorRuns.changed(level, pos);
	}

	@Override
	protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos,
								   final Block neighborBlock, final @Nullable Orientation orientation,
								   final boolean movedByPiston) {
		// A redstone change at a landing may flip the run's direction.
		if (level instanceof ServerLevel server) {
			// Every neighbour update reaches this, not only redstone ones.
			EscalatorRuns.powerChanged(server, pos);
		}
	}

	@Override
	protected BlockState rotate(final BlockState state, final Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(final BlockState state, final Mirror mirror) {
		return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
	}
}
