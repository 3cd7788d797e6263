package com.drarivel.v1.client.naval;

import com.drarivel.v1.network.VesselHelmPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.jspecify.annotations.Nullable;

/**
 * The latest helm snapshot from the server. Only the newest snapshot counts, and
 * it clears itself in {@link #expire} once stale or once its vessel is gone.
 */
public final class VesselHelmState {
    /** How long a snapshot stays valid after it arrived, in ticks. */
    static final int STALE_TICKS = 40;

    private static @Nullable VesselHelmPayload current;
    private static long acceptedAt;

    private VesselHelmState() {
    }

    public static void accept(VesselHelmPayload payload) {
        // A snapshot saying the player is not at the helm clears the state at once.
        current = payload.atTheHelm() ? payload : null;
        Minecraft mc = Minecraft.getInstance();
        // The arrival time is stamped with the level's game time, or 0 when there is no level.
        acceptedAt = mc.level != null ? mc.level.getGameTime() : 0L;
    }

    /**
     * Clears the snapshot when its vessel is no longer in the level or it is older
     * than {@link #STALE_TICKS}.
     */
    static void expire(ClientLevel level) {
        if (current != null && (
            level.getEntity(current.vesselId()) == null
                || level.getGameTime() - acceptedAt > STALE_TICKS)) {
            current = null;
        }
    }

    /** Null while the player is not at the helm. */
    public static @Nullable VesselHelmPayload current() {
        return current;
    }

    public static void clear() {
        current = null;
    }
}
