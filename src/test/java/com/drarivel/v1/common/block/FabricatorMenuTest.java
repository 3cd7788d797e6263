/*
 * Builds a FabricatorMenu over a plain container and a player's inventory, with no block in the
 * world, to check quickMoveStack in both directions.
 */
package com.drarivel.v1.common.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Shift-clicks in the fabricator's menu. */
class FabricatorMenuTest {
    @Test
    void shiftClickFillsInputsAndEmptiesTheOutputIntoTheInventory() {
        ServerPlayer player = new ServerPlayer(new MinecraftServer(), new ServerLevel(),
                new GameProfile(UUID.randomUUID(), "Maker"), new PermissionSet(0));
        Inventory inventory = player.getInventory();
        // A plain container of SIZE slots is used in place of a block entity.
        SimpleContainer fabricator = new SimpleContainer(FabricatorBlockEntity.SIZE);
        FabricatorMenu menu = new FabricatorMenu(1, inventory, fabricator,
                new SimpleContainerData(FabricatorMenu.DATA_COUNT), ContainerLevelAccess.NULL);
        // Skips the 27 main-inventory slots, so this is menu slot for hotbar slot 0.
        int hotbarStart = FabricatorMenu.PLAYER_START + 27;

        // From the hotbar: tops up the matching input first, the rest goes to the first empty one.
        fabricator.setItem(3, new ItemStack(Items.ARROW, 50));
        inventory.setItem(0, new ItemStack(Items.ARROW, 40));
        // 40 arrows: 14 top slot 3 up from 50 to 64, and the other 26 go to slot 0. The returned
        // stack still shows the original 40.
        assertEquals(40, menu.quickMoveStack(player, hotbarStart).getCount());
        assertEquals(64, fabricator.getItem(3).getCount());
        assertEquals(26, fabricator.getItem(0).getCount());
        assertTrue(inventory.getItem(0).isEmpty());

        // From the output: into the inventory, filled from its last slot.
        fabricator.setItem(FabricatorBlockEntity.OUTPUT, new ItemStack(Items.BOW));
        assertTrue(menu.quickMoveStack(player, FabricatorBlockEntity.OUTPUT).is(Items.BOW));
        assertTrue(fabricator.getItem(FabricatorBlockEntity.OUTPUT).isEmpty());
        // Inventory index 8 is the last hotbar slot.
        assertTrue(inventory.getItem(8).is(Items.BOW));
    }
}
