/*
 * Checks that Mars both hurts and freezes a player in the plain four-piece pressure suit. Once
 * every worn piece carries the thermal lining component, further ticks deal no more damage.
 */
package com.drarivel.v1.common.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.item.CherryItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Mars freezes a player in the plain pressure suit; the thermal lining in every piece keeps them warm. */
class MarsColdHazardJobTest {
    @Test
    void marsFreezesAllButTheThermalSuit() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        wear(player, EquipmentSlot.HEAD, CherryItems.PRESSURE_SUIT_HELMET);
        wear(player, EquipmentSlot.CHEST, CherryItems.PRESSURE_SUIT_CHESTPLATE);
        wear(player, EquipmentSlot.LEGS, CherryItems.PRESSURE_SUIT_LEGGINGS);
        wear(player, EquipmentSlot.FEET, CherryItems.PRESSURE_SUIT_BOOTS);
        host.run("/cherry mars");
        // After one second, the player, who starts at 20 health, has lost exactly one DAMAGE hit.
        host.run("tick 20");
        assertEquals(20f - MarsColdHazard.DAMAGE, player.getHealth(), 1e-4);
        // Frozen ticks must reach the freeze threshold, so the hazard fills the freeze counter as
        // well as dealing damage.
        assertTrue(player.getTicksFrozen() >= player.getTicksRequiredToFreeze());

        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                EquipmentSlot.FEET}) {
            // getItemBySlot hands back the stack already in the slot, so the lining is set on the
            // worn piece and nothing needs to be equipped again.
            player.getItemBySlot(slot).set(CherryDataComponents.THERMAL_LINING, Unit.INSTANCE);
        }
        host.run("tick 40");
        // Health unchanged after 40 more ticks means the lined suit blocks the damage entirely.
        assertEquals(20f - MarsColdHazard.DAMAGE, player.getHealth(), 1e-4);
    }

    private static void wear(ServerPlayer player, EquipmentSlot slot, Item piece) {
        player.setItemSlot(slot, new ItemStack(piece));
    }
}
