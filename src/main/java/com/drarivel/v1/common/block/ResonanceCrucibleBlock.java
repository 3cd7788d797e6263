package com.drarivel.v1.common.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
 * The resonance crucible. Using it with an ingredient pours the held stack in; with an empty hand
 * it gives back the finished compound, or else the last ingredient put in.
 */
public class ResonanceCrucibleBlock extends BaseEntityBlock {
    public static final MapCodec<ResonanceCrucibleBlock> CODEC = simpleCodec(ResonanceCrucibleBlock::new);

    public ResonanceCrucibleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<ResonanceCrucibleBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block entity renderer draws the crucible and its contents.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ResonanceCrucibleBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The server finishes fusions; the client only draws the orbiting motes.
        return createTickerHelper(type, CherryBlockEntities.RESONANCE_CRUCIBLE, level.isClientSide()
                ? ResonanceCrucibleBlockEntity::clientTick
                : ResonanceCrucibleBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof ResonanceCrucibleBlockEntity crucible)) {
            return InteractionResult.PASS;
        }
        // A waiting result is taken out as with an empty hand, whatever is held.
        if (crucible.hasResult()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // A stack the crucible does not take falls through to the empty-hand use.
        return crucible.insert(stack, player) > 0 ? InteractionResult.SUCCESS_SERVER : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof ResonanceCrucibleBlockEntity crucible)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        ItemStack taken = crucible.hasResult() ? crucible.takeResult() : crucible.takeBack();
        if (taken.isEmpty()) return InteractionResult.PASS;
        // A stack that does not fit is dropped at the player, so it is never lost.
        if (!player.getInventory().add(taken)) {
            player.drop(taken, false, Prediction.SERVER_ONLY);
        }
        return InteractionResult.SUCCESS_SERVER;
    }
}
