/*
 * Links the fabricator block to its block entity. Each placed block gets a FabricatorBlockEntity.
 * The level is handed a ticker for it only on the server, and only when the asked type is
 * ADVANCED_CHERRY_FABRICATOR. A server-side use then opens that same entity as the player's menu.
 */
package com.drarivel.v1.common.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The advanced cherry fabricator. Using it opens the {@link FabricatorMenu}; its block entity
 * crafts the recipe picked there.
 */
public class FabricatorBlock extends BaseEntityBlock {
	/**
	 * The codec only names the block type; simpleCodec rebuilds the block from fresh properties
	 * when it is read.
	 */
	public static final MapCodec<FabricatorBlock> CODEC = simpleCodec(FabricatorBlock::new);

	public FabricatorBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected MapCodec<FabricatorBlock> codec() {
		return CODEC;
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		// The GeckoLib block entity renderer draws the machine.
		return RenderShape.INVISIBLE;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// A new entity per position; both the ticker and useWithoutItem reach it again through the
		// block position.
		return new FabricatorBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
			Level level, BlockState state, BlockEntityType<T> type) {
		// Only the server crafts; the menu syncs the progress to the client.
		return level.isClientSide() ? null
				: createTickerHelper(type, CherryBlockEntities.ADVANCED_CHERRY_FABRICATOR, FabricatorBlockEntity::serverTick);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// The client returns success at once so the hand swings, and leaves opening the menu to
		// the server.
		if (level.isClientSide()) return InteractionResult.SUCCESS;
		// When the position holds no fabricator entity, nothing opens but the use still counts as
		// handled.
		if (level.getBlockEntity(pos) instanceof FabricatorBlockEntity fabricator) {
			player.openMenu(fabricator);
		}
		return InteractionResult.SUCCESS_SERVER;
	}
}
