package com.drarivel.v1.client.naval;

import com.drarivel.v1.network.NavalTurretSyncPayload;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import org.jspecify.annotations.Nullable;

/**
 * Client-side cache of the latest turret sync per vessel, each stamped with the
 * game time it arrived.
 */
public final class VesselSalvos {
    public record Received(NavalTurretSyncPayload salvo, long gameTime) {}

    /**
     * Keyed by vessel entity id; a newer sync replaces the older one, so there is only ever one
     * entry per vessel.
     */
    private static final Int2ObjectOpenHashMap<Received> LATEST = new Int2ObjectOpenHashMap<>();

    private VesselSalvos() {
    }

    public static void accept(NavalTurretSyncPayload payload, long gameTime) {
        // Entries are only ever replaced, not removed; they stay until clear() is called.
        LATEST.put(payload.vesselId(), new Received(payload, gameTime));
    }

    /**
     * The vessel's latest snapshot and when it arrived, or null before the first.
     */
    public static @Nullable Received latest(int vesselId) {
        return LATEST.get(vesselId);
    }

    public static void clear() {
        LATEST.clear();
    }
}
