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
 * The ATC console. Its block entity copies the picture of the nearest radar dome, and the block
 * entity renderer shows it as a hologram over the console.
 */
public class AtcConsoleBlock extends BaseEntityBlock {
    public static final MapCodec<AtcConsoleBlock> CODEC = simpleCodec(AtcConsoleBlock::new);

    public AtcConsoleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<AtcConsoleBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AtcConsoleBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The server links and copies; the client gets the picture through the update packet.
        return level.isClientSide() ? null
                : createTickerHelper(type, CherryBlockEntities.ATC_CONSOLE, AtcConsoleBlockEntity::serverTick);
    }
}
