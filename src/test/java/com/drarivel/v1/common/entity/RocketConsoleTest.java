/*
 * Drives a rocket's navigation console end to end. The pad and rocket are placed by item use,
 * propellant is loaded and the player boarded by interacting with the rocket, and the client
 * screen is opened by jump and driven by key events. Messages reach said through the callback
 * given to Host.start, so the fuel refusal can be read as the last one.
 */
package com.drarivel.v1.common.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.drarivel.v1.client.StellarNavigationScreen;
import com.drarivel.v1.common.block.CherryBlocks;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.world.CelestialBody;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A click boards the rocket; the console's choice launches only when the tank holds the trip's fuel. */
class RocketConsoleTest {
    @Test
    void theConsoleRefusesATripTheFuelCannotPayAndCountsDownForOneItCan() {
        List<String> said = new ArrayList<>();
        // Each message is appended in order, so said.getLast() is the newest.
        Host host = Host.start(said::add);
        ServerPlayer player = host.player();
        BlockPos pad = player.blockPosition().offset(0, 0, 8);
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(CherryBlocks.LAUNCH_PAD))));
        Host.useOn(player, pad.below(), Direction.UP);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CherryItems.APEX1_ROCKET));
        Host.useOn(player, pad, Direction.UP);
        // The rocket is the first RocketEntity within 16 blocks of the player's box.
        RocketEntity rocket = player.level().getEntitiesOfClass(RocketEntity.class, player.getBoundingBox().inflate(16)).getFirst();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CherryItems.PERCHLORATE_PROPELLANT));
        // With propellant in hand this interaction fills the tank, which then holds 750 per the
        // refusal message below; the same call again boards the player.
        rocket.interact(player, InteractionHand.MAIN_HAND, rocket.position());

        rocket.interact(player, InteractionHand.MAIN_HAND, rocket.position());
        assertSame(rocket, player.getVehicle());

        // A tap of jump opens the console on the pad; the arrow keys pick a body and Enter confirms
        // it, as the keyboard passes them to the open screen.
        StellarNavigationScreen console = openConsole(host);
        // The first key must select MARS and the next one confirms the choice.
        console.keyPressed(new KeyEvent(79));
        assertEquals(CelestialBody.MARS, console.selected());
        console.keyPressed(new KeyEvent(40));
        host.run("tick 1");
        // Mars needs 900 and the tank holds 750, so the launch is refused and the rocket stays
        // DOCKED.
        assertEquals("Not enough fuel: the trip needs 900, the tank holds 750.", said.getLast());
        assertEquals(RocketPhase.DOCKED, rocket.phase());

        // For a second after a confirm, jump does not reopen the console.
        host.run("tick 20");
        console = openConsole(host);
        // This time a different key picks the body, and the confirm must start a COUNTDOWN to
        // MOON, a trip the fuel covers.
        console.keyPressed(new KeyEvent(80));
        console.keyPressed(new KeyEvent(40));
        host.run("tick 1");
        assertEquals(RocketPhase.COUNTDOWN, rocket.phase());
        assertEquals(CelestialBody.MOON, rocket.destination());
    }

    /**
     * Holds jump down for one server tick, releases it, and returns the client's open screen.
     * assertInstanceOf fails the test if that screen is not the console.
     */
    private static StellarNavigationScreen openConsole(Host host) {
        Minecraft client = Minecraft.getInstance();
        client.options.keyJump.setDown(true);
        host.run("tick 1");
        client.options.keyJump.setDown(false);
        return assertInstanceOf(StellarNavigationScreen.class, client.gui.screen());
    }
}
