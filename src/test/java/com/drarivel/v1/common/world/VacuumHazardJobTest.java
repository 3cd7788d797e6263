package com.drarivel.v1.common.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.client.hud.VacuumVision;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.network.SuitStatusPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The Moon's vacuum against a player, bare and then in the full pressure suit, and against one who rejoins. */
class VacuumHazardJobTest {
    @Test
    void theMoonChokesTheBarePlayerAndSparesTheSuitedOne() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        host.run("/cherry moon");
        // The first beat lands within these 20 ticks.
        host.run("tick 20");
        // One beat a second: 15 % of the player's health, and the client is told it is exposed.
        assertEquals(20f * (1f - VacuumHazard.DAMAGE_FRACTION), player.getHealth(), 1e-4);
        assertTrue(VacuumVision.exposed());

        // All four pieces go on before the next beat, so any further loss would mean the suit
        // failed.
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(CherryItems.PRESSURE_SUIT_HELMET));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(CherryItems.PRESSURE_SUIT_CHESTPLATE));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(CherryItems.PRESSURE_SUIT_LEGGINGS));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(CherryItems.PRESSURE_SUIT_BOOTS));
        host.run("tick 40");
        // Health is where the first beat left it after two more seconds, and the exposed flag has
        // cleared.
        assertEquals(20f * (1f - VacuumHazard.DAMAGE_FRACTION), player.getHealth(), 1e-4);
        assertFalse(VacuumVision.exposed());

        // Another player, bare on the Moon, leaves and joins again: the new session is told too.
        ServerPlayer walker = host.joinAnother("Walker");
        // Walker is put at the player's spot on the Moon level with no velocity, and wears
        // nothing.
        walker.teleport(new TeleportTransition(player.level(), player.position(), Vec3.ZERO, 0.0F, 0.0F,
                TeleportTransition.DO_NOTHING));
        host.run("tick 20");
        // A true payload is what a bare player exposed to vacuum is sent.
        assertTrue(host.sentTo(walker).contains(new SuitStatusPayload(true)));
        host.leave(walker);
        // Rejoining gives a new player object, so its status must be sent again and not assumed
        // from the old session.
        ServerPlayer back = host.rejoin(walker);
        host.run("tick 20");
        assertTrue(host.sentTo(back).contains(new SuitStatusPayload(true)));
    }
}
