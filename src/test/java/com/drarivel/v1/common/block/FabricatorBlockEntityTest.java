/*
 * Places an advanced fabricator in a ServerLevel and exercises it as a container. It writes the
 * fabricator to a TagValueOutput, then loads that result into a second fabricator to check what a
 * save carries and clears.
 */
package com.drarivel.v1.common.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.junit.jupiter.api.Test;

/** The fabricator as a container: its slots, and their contents across a save. */
class FabricatorBlockEntityTest {
    private static FabricatorBlockEntity place(ServerLevel level, BlockPos pos) {
        // Setting the block creates its block entity, which is then read back and cast.
        level.setBlock(pos, CherryBlocks.ADVANCED_CHERRY_FABRICATOR.defaultBlockState(), Block.UPDATE_ALL);
        return (FabricatorBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void slotsHoldSplitAndSurviveASave() {
        ServerLevel level = new ServerLevel();
        FabricatorBlockEntity fabricator = place(level, new BlockPos(0, 64, 0));

        // The 80 arrows are stored as 64, and removing 10 leaves the 54 the loaded copy is checked
        // for.
        fabricator.setItem(2, new ItemStack(Items.ARROW, 80));
        assertEquals(64, fabricator.getItem(2).getCount());
        assertEquals(10, fabricator.removeItem(2, 10).getCount());
        // The output slot refuses items placed into it.
        assertFalse(fabricator.canPlaceItem(FabricatorBlockEntity.OUTPUT, new ItemStack(Items.ARROW)));

        TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        fabricator.saveAdditional(saved);
        // The second fabricator at x 4 gets a bow in slot 5, a slot the save leaves empty, to show
        // that loading clears it.
        FabricatorBlockEntity copy = place(level, new BlockPos(4, 64, 0));
        copy.setItem(5, new ItemStack(Items.BOW));
        copy.loadAdditional(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved.buildResult()));

        assertTrue(copy.getItem(2).is(Items.ARROW));
        assertEquals(54, copy.getItem(2).getCount());
        // Slots the save left empty are emptied on load.
        assertTrue(copy.getItem(5).isEmpty());
    }
}
