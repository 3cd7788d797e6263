package com.drarivel.v1.common.transit;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.deck.DeckContact;
import com.drarivel.v1.common.deck.DeckRegistry;
import com.drarivel.v1.common.deck.DeckSweep;
import com.drarivel.v1.common.deck.DeckVehicle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Server-side check for transit requests: a request is honoured only from a player riding the
 * named deck, for a floor that exists on it, and not more often than {@link #MIN_INTERVAL_TICKS}.
 */
public final class TransitRequests {

    /** Minimum gap, in server ticks, between two accepted requests from the same player. */
    public static final int MIN_INTERVAL_TICKS = 4;

    /**
     * Why a request was refused. Only logged, never sent back to the client.
     */
    public enum Refusal {
        /** The sender is a spectator. */
        SPECTATOR,
        /** The sender is not riding this deck. */
        NOT_ABOARD,
        /** The floor does not exist on this deck. */
        OUT_OF_RANGE,
        /** The same player asked again inside {@link #MIN_INTERVAL_TICKS}. */
        TOO_SOON
    }

    /** Game time of the last accepted request per player, removed by {@link #forget}. */
    private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

    private TransitRequests() {}

    /**
     * The rule, free of the world so it can be checked with plain values.
     *
     * @param lastTick {@link Long#MIN_VALUE} for a player who has not asked before.
     * @return the reason for refusing, or {@code null} if the request is accepted.
     */
    public static @Nullable Refusal judge(
            boolean spectator,
            @Nullable Object riderDeck,
            Object deck,
            int floor,
            int deckFloors,
            long nowTick,
            long lastTick) {
        if (spectator) { return Refusal.SPECTATOR; }
        // Identity comparison: the rider's deck must be this very entity, not merely an equal one.
        if (riderDeck == null || riderDeck != deck) { return Refusal.NOT_ABOARD; }
        if (floor < 1 || floor > deckFloors) { return Refusal.OUT_OF_RANGE; }
        // The sentinel skips the rate check for a first request, and a clock that went backwards
        // (nowTick below lastTick) is never refused as too soon. With the limit of 4, a request at
        // tick 103 after one accepted at 100 is refused; one at 104 is accepted.
        if (lastTick != Long.MIN_VALUE && nowTick >= lastTick && nowTick - lastTick < MIN_INTERVAL_TICKS) {
            return Refusal.TOO_SOON;
        }
        return null;
    }

    /**
     * The deck a rider is on: the deck registered for the root of the vehicle chain, otherwise a
     * deck one link below that root, otherwise {@code null}. A remote contact counts only when the
     * player is riding something.
     */
    public static @Nullable Entity rootDeck(Entity player) {
        Entity root = player.getRootVehicle();
        DeckContact contact = DeckRegistry.contact(root);
        // With no deck registered for the root, fall back to a deck one link below it; a player
        // riding nothing skips this and gets null.
        if (contact == null && root != player) { return deckUnder(root); }
        // A remote contact on a player who rides nothing is not treated as being aboard.
        return contact == null || (contact.remote() && root == player) ? null : contact.vehicle();
    }

    /**
     * The deck {@code root} rides on among the deck vehicles near it, or {@code null}.
     */
    public static @Nullable Entity deckUnder(Entity root) {
        // The search box is grown by one block so a vehicle touching the root's edge is still
        // found.
        for (Entity vehicle : DeckRegistry.vehiclesNear(root.level(), root.getBoundingBox().inflate(1.0))) {
            if (vehicle != root && !vehicle.isRemoved() && vehicle instanceof DeckVehicle deck
                    && DeckSweep.ridesOn(root, vehicle, deck)) { return vehicle; }
        }
        return null;
    }

    /**
     * Validate one request against live server state and record it when accepted.
     *
     * @return {@code true} if the request is accepted.
     */
    public static boolean accept(ServerPlayer player, Entity deck, int floor, int deckFloors) {
        long nowTick = player.level().getGameTime();
        Refusal refusal = judge(
                player.isSpectator(),
                rootDeck(player),
                deck,
                floor,
                deckFloors,
                nowTick,
                LAST.getOrDefault(player.getUUID(), Long.MIN_VALUE));

        if (refusal != null) {
            CherryMod.LOGGER.warn(
                    "Cherry transit: refused {} on {} ({})", player.getPlainTextName(), deck.getId(), refusal);
            return false;
        }

        // Only accepted requests are recorded, so refused ones never push back the next allowed
        // tick.
        LAST.put(player.getUUID(), nowTick);

        return true;
    }

    /** Drop a departing player's timestamp. */
    public static void forget(UUID player) {
        // Without this the map keeps one entry per player who ever made a request.
        LAST.remove(player);
    }
}
