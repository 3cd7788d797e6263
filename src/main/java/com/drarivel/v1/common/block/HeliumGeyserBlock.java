/*
 * Defines the geyser block: it carries a boolean erupting state, renders as a normal model,
 * creates a HeliumGeyserBlockEntity and attaches the tick that fits its side. The block entity's
 * server tick keeps the erupting state in step with its schedule.
 */
package com.drarivel.v1.common.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jspecify.annotations.Nullable;

public class HeliumGeyserBlock extends BaseEntityBlock {
	/**
	 * Rebuilds the block from its properties alone.
	 */
	public static final MapCodec<HeliumGeyserBlock> CODEC = simpleCodec(HeliumGeyserBlock::new);
	public static final BooleanProperty ERUPTING = BooleanProperty.create("erupting");

	public HeliumGeyserBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// Every geyser starts out not erupting until the server tick first flips the property.
		registerDefaultState(this.stateDefinition.any().setValue(ERUPTING, false));
	}

	@Override
	protected MapCodec<HeliumGeyserBlock> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(ERUPTING);
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new HeliumGeyserBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
			Level level, BlockState state, BlockEntityType<T> type) {
		// The side is checked once, when the ticker is requested; createTickerHelper gives null
		// for any other block entity type, so nothing else gets this ticker.
		return createTickerHelper(type, CherryBlockEntities.HELIUM3_GEYSER, level.isClientSide()
				? (lvl, pos, st, geyser) -> HeliumGeyserBlockEntity.clientTick(lvl, pos, st, geyser)
				: (lvl, pos, st, geyser) -> HeliumGeyserBlockEntity.serverTick(lvl, pos, st, geyser));
	}
}
