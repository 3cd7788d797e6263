/*
 * Crafts the titanium carbon plate recipe end to end in a Host world. It places a fabricator,
 * opens it with ingots in hand and clicks the recipe's row on the client screen. It then
 * shift-clicks the ingots in from the hotbar and ticks through the recipe's time, checking
 * progress and output.
 */
package com.drarivel.v1.common.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.client.FabricatorScreen;
import com.drarivel.v1.common.item.CherryItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The shipped recipe file crafted in a placed fabricator: opened, picked on its screen and fed through its menu. */
class FabricatorCraftTest {
    @Test
    void theShippedRecipeCraftsOverItsTime() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        // data/cherry/fabricating/titanium_carbon_plate.json, loaded at the start and synced to the joined client.
        int index = FabricatorRecipes.all(true).stream().map(FabricatorRecipes.Recipe::id).toList()
                .indexOf(CherryMod.id("titanium_carbon_plate"));
        FabricatorRecipes.Recipe recipe = FabricatorRecipes.get(false, index);

        BlockPos pos = player.blockPosition().offset(0, 0, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(BuiltInRegistries.ITEM.getValue(CherryMod.id("advanced_cherry_fabricator"))));
        // The fabricator is placed on the block below pos. Using pos with two ingots in hand then
        // opens its menu.
        Host.useOn(player, pos.below(), Direction.UP);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CherryItems.MARTIAN_FERRITE_INGOT, 2));
        Host.useOn(player, pos, Direction.UP);
        FabricatorMenu menu = (FabricatorMenu) player.containerMenu;

        // The recipe's row clicked on the screen the client opened reaches the server's menu as a
        // button; the hotbar stack is shift-clicked in.
        FabricatorScreen screen = assertInstanceOf(FabricatorScreen.class, Minecraft.getInstance().gui.screen());
        // Clicks 4 pixels inside the recipe's row: the screen's centred left and top edges, plus
        // the list offset, plus index rows of ROW pixels each.
        screen.mouseClicked(new MouseButtonEvent((screen.width - FabricatorScreen.WIDTH) / 2 + FabricatorScreen.LIST_X + 4,
                (screen.height - FabricatorScreen.HEIGHT) / 2 + FabricatorScreen.LIST_Y + index * FabricatorScreen.ROW + 4, 1), false);
        assertEquals(index, menu.selected());
        // The menu's player slots run 27 main-inventory slots and then the hotbar, so this index
        // is the selected hotbar slot.
        menu.quickMoveStack(player, FabricatorMenu.PLAYER_START + 27 + player.getInventory().getSelectedSlot());
        // One tick short of the recipe time, progress equals time - 1. The next tick completes the
        // craft.
        host.run("tick " + (recipe.time() - 1));
        assertEquals(recipe.time() - 1, menu.progress());
        host.run("tick 1");
        assertTrue(menu.getSlot(FabricatorBlockEntity.OUTPUT).getItem().is(CherryItems.TITANIUM_CARBON_PLATE));
        // One of the two ingots is left in slot 0.
        assertEquals(1, menu.getSlot(0).getItem().getCount());
    }
}
