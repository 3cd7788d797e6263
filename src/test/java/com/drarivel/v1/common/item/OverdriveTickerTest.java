/*
 * Fuses a chestplate with 10 damage through /cherry overdrive, sets its cosmic energy to 500, then
 * runs two seconds of ticks. Without a coreshard one second repairs 2 damage and adds 10 energy,
 * going from 10 to 8 and from 500 to 510. With a coreshard of Lunaris in the inventory, the next
 * second doubles both, going from 8 to 4 and from 510 to 530.
 */
package com.drarivel.v1.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.OverdriveState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The once-a-second upkeep of overdriven gear, as the server ticks it for a player under the open sky. */
class OverdriveTickerTest {
    @Test
    void eachSecondRepairsAndChargesAndTheCoreshardDoublesIt() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        ItemStack chest = new ItemStack(CherryItems.PRESSURE_SUIT_CHESTPLATE);
        chest.setDamageValue(10);
        player.setItemInHand(InteractionHand.MAIN_HAND, chest);
        host.run("/cherry overdrive");
        // The stack is taken from the hand again after the command rather than reusing chest.
        ItemStack fused = player.getMainHandItem();
        // Pinning the energy at 500 makes the sums below exact.
        fused.set(CherryDataComponents.OVERDRIVE_STATE, OverdriveState.FUSED.withCosmicEnergy(500));

        host.run("tick 20");
        assertEquals(8, fused.getDamageValue());
        assertEquals(510, fused.get(CherryDataComponents.OVERDRIVE_STATE).cosmicEnergy());

        player.getInventory().add(new ItemStack(CherryItems.CORESHARD_OF_LUNARIS));
        host.run("tick 20");
        assertEquals(4, fused.getDamageValue());
        assertEquals(530, fused.get(CherryDataComponents.OVERDRIVE_STATE).cosmicEnergy());
    }
}
