package com.drarivel.v1.client.transit;

import com.drarivel.v1.common.deck.DeckRegistry;
import com.drarivel.v1.common.registry.CherryAttachments;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The client half of the transit hold: after joining, a player marked as
 * aboard a transit is pinned in place until a deck contact exists or the
 * arming window of {@link #MAX_ARMED_TICKS} ticks runs out.
 */
public final class ClientTransitHold {

    /** Ticks the join-armed window stays open waiting for a deck contact
     *  (10 s). */
    static final int MAX_ARMED_TICKS = 200;

    /**
     * Static state: one hold per client, shared over all connections.
     */
    private static boolean armed = false;
    private static int armedTicks = 0;

    private ClientTransitHold() {}

    public static void init() {
        // Arm the window on every connection.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            armed = true;
            armedTicks = 0;
        });
    }

    /**
     * Zeroes the player's motion and fall distance while the window is open,
     * no deck contact exists yet and the player carries the
     * {@code TRANSIT_ABOARD} attachment. Returns whether the hold applied.
     */
    public static boolean holds(LocalPlayer player) {
        if (!armed) {
            return false;
        }
        // The count increments on every call, so the window is measured in calls to holds, 200 of
        // them at most.
        if (++armedTicks > MAX_ARMED_TICKS || DeckRegistry.contact(player) != null) {
            // Contact landed or the window ran out: disarm.
            armed = false;
            return false;
        }
        // A player without the attachment is not pinned, but the window stays armed until contact
        // or timeout.
        if (!player.hasAttached(CherryAttachments.TRANSIT_ABOARD)) {
            return false;
        }
        player.setDeltaMovement(Vec3.ZERO);
        // Clearing the fall distance keeps the frozen fall from counting toward fall damage once
        // the hold ends.
        player.resetFallDistance();
        return true;
    }
}
