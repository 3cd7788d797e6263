/*
 * A plain Block subclass that adds no behaviour of its own; everything comes from the properties
 * passed to its constructor.
 */
package com.drarivel.v1.common.transit.cargo;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The cargo tower's frame block.
 */
public class CargoLiftFrameBlock extends Block {

    public CargoLiftFrameBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
