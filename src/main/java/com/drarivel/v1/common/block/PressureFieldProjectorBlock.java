/*
 * Places a pressure field projector, whose block entity does the work while the block is drawn as
 * its plain model. Unlike most blocks in this package, it ticks on both sides: the ticker picks
 * the client or server tick method by the level's side. createTickerHelper returns null for any
 * other block entity type, so neither method is ever run on a foreign entity.
 */
package com.drarivel.v1.common.block;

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
 * The pressure field projector; its block entity seals the sphere around it.
 */
public class PressureFieldProjectorBlock extends BaseEntityBlock {
    public static final MapCodec<PressureFieldProjectorBlock> CODEC = simpleCodec(PressureFieldProjectorBlock::new);

    public PressureFieldProjectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<PressureFieldProjectorBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // MODEL draws the baked block model; the other machines here that pick INVISIBLE rely on a
        // block entity renderer instead.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PressureFieldProjectorBlockEntity(pos, state);
    }

    /**
     * The side is fixed when the ticker is requested, so a level never mixes the client and server
     * tick on one entity.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The server hums, the client scatters stardust over the field.
        return createTickerHelper(type, CherryBlockEntities.PRESSURE_FIELD_PROJECTOR, level.isClientSide()
                ? PressureFieldProjectorBlockEntity::clientTick
                : PressureFieldProjectorBlockEntity::serverTick);
    }
}
