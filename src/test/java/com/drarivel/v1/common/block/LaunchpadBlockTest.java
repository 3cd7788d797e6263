/*
 * Places the launch pad's centre block and runs its placement hook, then checks that only the
 * centre holds a LaunchpadBlockEntity and that findCentre leads from an outer cell back to the
 * centre. Clearing the centre must then leave all nine cells of the 3 x 3 pad as air, with no
 * block entity left.
 */
package com.drarivel.v1.common.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** The 3 x 3 pad as the level places it and takes it away. */
class LaunchpadBlockTest {
    @Test
    void theCentreCarriesTheBlockEntityAndTakesTheWholePadWithIt() {
        ServerLevel level = new ServerLevel();
        BlockPos centre = new BlockPos(0, 64, 0);
        BlockState state = CherryBlocks.LAUNCH_PAD.defaultBlockState();
        level.setBlock(centre, state, Block.UPDATE_ALL);
        // setBlock sets only the centre; the placement hook is called directly, with no placer and
        // an empty stack, and the checks on the outer cells below depend on it.
        CherryBlocks.LAUNCH_PAD.setPlacedBy(level, centre, state, null, ItemStack.EMPTY);

        assertInstanceOf(LaunchpadBlockEntity.class, level.getBlockEntity(centre));
        // An edge cell one block east of the centre has no block entity of its own.
        assertNull(level.getBlockEntity(centre.offset(1, 0, 0)));
        // (1, 0, -1) is a corner cell, and findCentre must resolve it to the centre position.
        assertEquals(centre, LaunchpadBlock.findCentre(level, centre.offset(1, 0, -1)));

        // Each cell sees its neighbour go and follows it, out to the corners.
        level.setBlock(centre, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // dx and dz each run from -1 to 1, which covers the centre, four edges and four corners.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                assertTrue(level.getBlockState(centre.offset(dx, 0, dz)).isAir());
            }
        }
        // The block entity goes with the centre block.
        assertNull(level.getBlockEntity(centre));
    }
}
