/*
 * Checks that a geyser block entity told to erupt at tick 50 sets its block's ERUPTING value for
 * thirty level ticks, sampled only at the edges of that span.
 */
package com.drarivel.v1.common.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

/** The geyser's schedule as the level ticks it. */
class HeliumGeyserBlockEntityTest {
    @Test
    void theBlockShowsTheEruptionForItsThirtyTicks() {
        ServerLevel level = new ServerLevel();
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, LunarBlocks.HELIUM3_GEYSER.defaultBlockState(), Block.UPDATE_ALL);
        ((HeliumGeyserBlockEntity) level.getBlockEntity(pos)).scheduleEruptionAt(50);

        StringBuilder erupting = new StringBuilder();
        // The loop variable counts the level.tick calls made so far, starting from 1 after the
        // first call.
        for (long tick = 1; tick <= 81; tick++) {
            level.tick(() -> true);
            // Ticks 49 and 80 fall just outside the span, and 50 and 79 are its first and last
            // ticks, so 50 through 79 inclusive makes thirty.
            if (tick == 49 || tick == 50 || tick == 79 || tick == 80) {
                erupting.append(level.getBlockState(pos).getValue(HeliumGeyserBlock.ERUPTING) ? 'E' : '-');
            }
        }
        // Each sample is written as E when erupting and - otherwise, so the four samples must read
        // off, on, on, off.
        assertEquals("-EE-", erupting.toString());
    }
}
