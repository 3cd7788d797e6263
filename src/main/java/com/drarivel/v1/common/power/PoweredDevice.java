package com.drarivel.v1.common.power;

import net.minecraft.core.BlockPos;

/**
 * A device the grid can push energy into. Nothing here references an Ouka type.
 */
public interface PoweredDevice {
    /** The position the grid measures reach against. */
    BlockPos powerPos();

    /** How many joules this device would take now. */
    long demandJoules();

    /** Receives energy pushed to this device. */
    void acceptJoules(long joules);

    /** True once the backing entity or block entity is gone. */
    boolean powerRemoved();
}
