package com.drarivel.v1.client;

import com.drarivel.v1.common.entity.RocketEntity;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * Remembers when the piloted rocket was last at transfer height (y >= 920), so a dismount
 * shortly after can be read as the dimension transfer rather than the player leaving.
 */
public final class SeamlessTransfer {

    /** How long after flying at transfer height a dismount still counts as the transfer. */
    private static final int WINDOW_TICKS = 100;

    private static long clientTicks;
    /**
     * Starts at half of Long.MIN_VALUE so the subtraction in expected cannot overflow and is
     * large, making expected false until transfer height is reached.
     */
    private static long lastNearSpaceTick = Long.MIN_VALUE / 2;

    private SeamlessTransfer() {
    }

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            clientTicks++;
            RocketEntity rocket = CockpitState.pilotedRocket();
            // Updated every tick while the player pilots at y >= 920, so the window runs from the
            // last such tick.
            if (rocket != null && rocket.getY() >= 920) {
                lastNearSpaceTick = clientTicks;
            }
        });
    }

    /** Whether the rocket was at transfer height recently enough that this dismount is the transfer. */
    public static boolean expected() {
        // True for 100 ticks, about five seconds, after the rocket last reached transfer height;
        // the bound is inclusive.
        return clientTicks - lastNearSpaceTick <= WINDOW_TICKS;
    }
}
