package com.drarivel.v1.common.airport;

import com.drarivel.v1.common.block.CherryBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The ATC radar dome. Its block entity registers with {@link AtcDomes} and gathers the vehicles
 * in range for the consoles around it.
 */
public class AtcRadarBlock extends BaseEntityBlock {
    public static final MapCodec<AtcRadarBlock> CODEC = simpleCodec(AtcRadarBlock::new);

    public AtcRadarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<AtcRadarBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AtcRadarBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The dome gathers on the server only; its tick casts the level to ServerLevel.
        return level.isClientSide() ? null
                : createTickerHelper(type, CherryBlockEntities.ATC_RADAR, AtcRadarBlockEntity::serverTick);
    }
}
