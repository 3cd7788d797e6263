package com.drarivel.v1.common.airport;

import com.drarivel.v1.common.block.CherryBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of a single PAPI light. It holds no state of its own.
 */
public class PapiLightBlockEntity extends BlockEntity {
    public PapiLightBlockEntity(BlockPos pos, BlockState state) {
        // This is only a typed holder for the PAPI light block.
        super(CherryBlockEntities.PAPI_LIGHT, pos, state);
    }
}
