package com.drarivel.v1.client;

import com.drarivel.v1.client.hud.HudState;
import com.drarivel.v1.common.entity.RocketEntity;
import com.drarivel.v1.common.entity.RocketPhase;
import com.drarivel.v1.network.FlightControlPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Input;

/**
 * Forwards the piloting player's movement keys to the server while seated in the pilot seat
 * (change-triggered plus a heartbeat), so the rocket can fly with no mouse.
 */
public final class FlightInput {

    /** Send even unchanged input at least this often. */
    private static final int HEARTBEAT_TICKS = 5;

    /**
     * The last bits sent and ticks since then drive change detection and the heartbeat.
     */
    private static byte lastSent;
    private static int sinceSent;
    private static boolean piloting;
    private static boolean jumpBefore;
    /**
     * Ticks left during which jump cannot open the console; 20 ticks is one second at the normal
     * tick rate.
     */
    private static int consoleCooldown;

    /** After a console advance, jump does not reopen the console for a short while. */
    public static void consoleConfirmed() {
        consoleCooldown = 20;
    }

    private FlightInput() {
    }

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(FlightInput::tick);
        // Reset on disconnect so the first tick of a new session sends its input rather than
        // treating it as unchanged.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            lastSent = 0;
            piloting = false;
            HudState.clear();
        });
    }

    private static void tick(Minecraft client) {
        RocketEntity rocket = CockpitState.pilotedRocket();
        if (rocket == null || client.player == null
                || !ClientPlayNetworking.canSend(FlightControlPayload.TYPE)) {
            if (piloting) {
                // Left the cockpit: hand the server a zero state so the control drifts back
                // to neutral instead of holding whatever was last pressed.
                if (ClientPlayNetworking.canSend(FlightControlPayload.TYPE)) {
                    ClientPlayNetworking.send(new FlightControlPayload((byte) 0));
                }
                piloting = false;
                lastSent = 0;
                HudState.clear();
            }
            return;
        }

        piloting = true;
        Input keys = client.player.input.keyPresses;
        boolean jump = keys.jump();
        // W A S D fly; jump opens the stellar navigation console. Edge-triggered, so a
        // dismissed console does not instantly reopen, and only on the pad.
        boolean onPad = rocket.phase() == RocketPhase.DOCKED || rocket.phase() == RocketPhase.LANDED;
        // While the cooldown after a console advance runs, jump does not open the console.
        if (consoleCooldown > 0) {
            consoleCooldown--;
        } else if (jump && !jumpBefore && onPad && client.gui.screen() == null) {
            client.gui.setScreen(new StellarNavigationScreen(rocket));
            // The jump that opened the console is not forwarded as thrust.
            jump = false;
        }
        // Records the raw key rather than the cleared jump flag, so the edge check sees the real
        // press.
        jumpBefore = keys.jump();
        byte bits = FlightControlPayload.bits(keys.forward(), keys.backward(),
                keys.left(), keys.right(), jump);
        // Show our own turn with no lag.
        HudState.predictAttitude(keys.forward(), keys.backward(), keys.left(), keys.right());
        sinceSent++;
        // Sends on any change, and otherwise every 5 ticks, so a lost packet costs at most a
        // quarter second of stale control.
        if (bits != lastSent || sinceSent >= HEARTBEAT_TICKS) {
            ClientPlayNetworking.send(new FlightControlPayload(bits));
            lastSent = bits;
            sinceSent = 0;
        }
    }
}
