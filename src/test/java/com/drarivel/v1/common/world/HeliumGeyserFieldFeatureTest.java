/*
 * Places the helium geyser field feature once on a hand-built lunar plain, then checks where the
 * vents landed. They must be only in the top regolith layer, each with its geyser block entity.
 */
package com.drarivel.v1.common.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.block.HeliumGeyserBlockEntity;
import com.drarivel.v1.common.block.LunarBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.junit.jupiter.api.Test;

/** Vents placed on a flat regolith plain. */
class HeliumGeyserFieldFeatureTest {
    @Test
    void ventsReplaceTheTopRegolithUnderOpenSky() {
        ServerLevel level = new ServerLevel();
        // An 11 by 11 patch: lunar stone at y 60 under a single regolith layer at y 61, with
        // nothing set above.
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                level.setBlock(new BlockPos(x, 60, z), LunarBlocks.LUNAR_STONE.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(new BlockPos(x, 61, z), LunarBlocks.LUNAR_REGOLITH.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        // The fixed seed 7 makes the vent pattern repeatable. The origin is at y 0, below the
        // plain, yet vents are expected at 61, so placement has to find the surface height on its
        // own.
        assertTrue(new HeliumGeyserFieldFeature().place(level, new ChunkGenerator() { },
                RandomSource.create(7L), new BlockPos(0, 0, 0)));

        List<BlockPos> vents = new ArrayList<>();
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                // Scanning y 59 to 63 covers the stone below and two empty layers above, so a vent
                // at the wrong height would still be caught.
                for (int y = 59; y <= 63; y++) {
                    if (level.getBlockState(new BlockPos(x, y, z)).is(LunarBlocks.HELIUM3_GEYSER)) {
                        vents.add(new BlockPos(x, y, z));
                    }
                }
            }
        }
        // At least one vent must exist, or the per-vent checks below would pass vacuously.
        assertFalse(vents.isEmpty());
        for (BlockPos vent : vents) {
            assertEquals(61, vent.getY());
            assertInstanceOf(HeliumGeyserBlockEntity.class, level.getBlockEntity(vent));
        }
    }
}
