/*
 * Drives a CR14 through the client's key states: held attack fires at a zombie, and a reload press
 * with no magazine is refused with a message. A second press with magazines in the inventory
 * refills the gun. The gun stack is kept in a variable and its state is read from that same stack,
 * so each check sees what the server wrote to the held gun.
 */
package com.drarivel.v1.common.firearm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.client.firearm.FirearmInput;
import com.drarivel.v1.common.component.FirearmState;
import com.drarivel.v1.common.item.CherryItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A player fires a CR14 at a zombie, is refused a reload with no magazine, then reloads with one. */
class FirearmJobTest {
    @Test
    void firingHitsAndSpendsAmmoAndReloadTakesAMagazine() {
        List<String> said = new ArrayList<>();
        // Messages from the host are collected in said, so the refusal text can be read back.
        Host host = Host.start(said::add);
        ServerPlayer player = host.player();
        Inventory inventory = player.getInventory();
        ItemStack gun = new ItemStack(CherryItems.CR14);
        // The gun goes into the selected hotbar slot, so it is the held item.
        inventory.setItem(inventory.getSelectedSlot(), gun);
        // The player faces south, where the zombie stands six blocks off.
        player.snapTo(0.5, -60.0, 0.5, 0.0F, 0.0F);
        LivingEntity zombie = EntityType.ZOMBIE.create(player.level(), EntitySpawnReason.SPAWN_ITEM_USE);
        zombie.snapTo(0.5, -60.0, 6.5, 0.0F, 0.0F);
        player.level().addFreshEntity(zombie);

        // The attack key held for 20 ticks, then let go.
        Options keys = Minecraft.getInstance().options;
        // Holding the key for 20 ticks gives an automatic or repeating gun time to fire more than
        // once.
        keys.keyAttack.setDown(true);
        host.run("tick 20");
        keys.keyAttack.setDown(false);
        // Two more ticks let the released input and the last shots settle before health is
        // checked.
        host.run("tick 2");
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        assertTrue(CherryFirearmItem.state(gun).rounds() < FirearmState.full(FirearmTypes.CR14).rounds());

        press(host, FirearmInput.reloadKey());
        assertEquals("No CR14 Magazine to reload with.", said.getLast());
        // Busy NONE shows that the refused reload started nothing.
        assertEquals(FirearmState.Busy.NONE, CherryFirearmItem.state(gun).busy());

        ItemStack magazines = new ItemStack(CherryItems.CR14_MAGAZINE, 2);
        // Slot 9 is the first main-inventory slot past the hotbar, so the magazines need not be
        // held.
        inventory.setItem(9, magazines);
        press(host, FirearmInput.reloadKey());
        host.run("tick 60");
        // One magazine of the two is spent on a single reload, and 60 ticks are enough to finish
        // it.
        assertEquals(1, magazines.getCount());
        assertEquals(FirearmState.full(FirearmTypes.CR14).rounds(), CherryFirearmItem.state(gun).rounds());
    }

    /** One press of the key; the next tick's server hears it. */
    private static void press(Host host, KeyMapping key) {
        // The key is down for one tick and up for the next, so the server sees a single press
        // rather than a hold.
        key.setDown(true);
        host.run("tick 1");
        key.setDown(false);
        host.run("tick 1");
    }
}
