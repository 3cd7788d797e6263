/*
 * Runs the storm command through the test host. Off Mars both subcommands are refused with a chat
 * message. On Mars a started storm ramps up to full intensity on the client and drops to zero one
 * tick after it is cleared.
 */
package com.drarivel.v1.common.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarivel.v1.client.hud.DustStormClient;
import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.item.CherryItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** /cherry storm typed off Mars and on it, and the storm as the player's client sees it. */
class DustStormsJobTest {
    /**
     * Collects every message the host reports, in order; the test empties it before the Mars run.
     */
    private final List<String> sent = new ArrayList<>();

    @Test
    void stormsBlowOnlyOnMarsAndReachTheClient() {
        Host host = Host.start(sent::add);
        host.run("/cherry storm start");
        host.run("/cherry storm clear");
        assertEquals(List.of("Dust storms only blow on Mars.", "Dust storms only blow on Mars."), sent);

        // The thermal suit keeps the player alive on Mars through the storm.
        ServerPlayer player = host.player();
        wear(player, EquipmentSlot.HEAD, CherryItems.PRESSURE_SUIT_HELMET);
        wear(player, EquipmentSlot.CHEST, CherryItems.PRESSURE_SUIT_CHESTPLATE);
        wear(player, EquipmentSlot.LEGS, CherryItems.PRESSURE_SUIT_LEGGINGS);
        wear(player, EquipmentSlot.FEET, CherryItems.PRESSURE_SUIT_BOOTS);
        host.run("/cherry mars");
        // Drops whatever the suit-up and the /cherry mars command reported, so only the two storm
        // messages are left to compare.
        sent.clear();
        host.run("/cherry storm start");
        // Ticks exactly the ramp length, cast because RAMP_TICKS is not an int, so the client's
        // reading should have just reached 1.0.
        host.run("tick " + (int) DustStorms.RAMP_TICKS);
        assertEquals(1.0, DustStormClient.intensity(Minecraft.getInstance().level, 0f), 1e-9);
        host.run("/cherry storm clear");
        host.run("tick 1");
        // One tick after clearing, the reading must be exactly 0.0, with no tolerance and no
        // fade-out.
        assertEquals(0.0, DustStormClient.intensity(Minecraft.getInstance().level, 0f));
        assertEquals(List.of("A dust storm rolls in.", "The dust storm has cleared."), sent);
    }

    private static void wear(ServerPlayer player, EquipmentSlot slot, Item piece) {
        ItemStack stack = new ItemStack(piece);
        // Each piece carries the THERMAL_LINING marker, a Unit value whose presence alone matters.
        stack.set(CherryDataComponents.THERMAL_LINING, Unit.INSTANCE);
        player.setItemSlot(slot, stack);
    }
}
