package com.drarivel.v1.client.aircraft;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.aircraft.AircraftControls;
import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.drarivel.v1.network.AircraftAssistC2SPayload;
import com.drarivel.v1.network.AircraftControlC2SPayload;
import com.drarivel.v1.network.AircraftWeaponC2SPayload;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Aircraft pilot input: aim, throttle and a stop flag are shipped every tick as an
 * {@code AircraftAssistC2SPayload}, throttle and free-look being client-local. Neutral
 * controls are sent once on dismount.
 */
public final class AircraftInput {
    /** Throttle change per client tick. */
    static final double THROTTLE_PER_TICK = 1D / 40D;
    /**
     * Re-boarding the same aircraft within this many game ticks keeps the client-side
     * throttle and aim. Past it, throttle restarts at zero and the boarding hint shows again.
     */
    static final int REBOARD_TICKS = 40;

    /**
     * Assigned once in init; key mappings must be registered before the client reads them.
     */
    private static KeyMapping.Category category;
    private static KeyMapping freeLook;
    private static KeyMapping cycleTarget;
    private static KeyMapping radarMode;

    /**
     * Kept in 0..1 by the clamp in tick.
     */
    private static double throttle;
    private static boolean piloting;
    /** Aim frame: follows the player's view while free-look is released. */
    private static float aimYaw;

    private static float aimPitch;
    /**
     * Clicks queued by captureAttack and drained on the next tick.
     */
    private static int firePresses;

    /** The aircraft seated after the most recent tick, and that tick's game time. */
    private static int lastAircraftId = -1;

    /**
     * Halved so now minus this cannot overflow, keeping the first boarding past REBOARD_TICKS.
     */
    private static long lastPilotedTick = Long.MIN_VALUE / 2;

    private AircraftInput() {}

    public static void init() {
        category = KeyMapping.Category.register(CherryMod.id("flight"));
        freeLook = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.cherry.free_look",
                InputConstants.Type.KEYBOARD,
                226,
                category));
        cycleTarget = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.cherry.cycle_target",
                InputConstants.Type.KEYBOARD,
                10,
                category));
        radarMode = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.cherry.radar_mode",
                InputConstants.Type.KEYBOARD,
                25,
                category));
        // End of tick, so the player's movement keys and view rotation for this tick are already
        // applied.
        ClientTickEvents.END_CLIENT_TICK.register(AircraftInput::tick);
        // Clears pilot state when the connection ends.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
    }

    /**
     * Counts a primary-attack click as a missile fire request while piloting an armed
     * aircraft. {@code false} when not seated, so the click is handled as usual.
     */
    public static boolean captureAttack() {
        final AircraftEntity aircraft = AircraftCockpit.pilotedAircraft();
        if (aircraft == null) {
            return false;
        }
        if (aircraft.type().stores().missileCapacity() > 0) {
            firePresses++;
        }
        // Returns true even when unarmed, so seated clicks never reach normal attack handling.
        return true;
    }

    /** Whether the local player is piloting an aircraft. */
    public static boolean piloting() {
        return AircraftCockpit.pilotedAircraft() != null;
    }

    private static void tick(Minecraft client) {
        final AircraftEntity aircraft = AircraftCockpit.pilotedAircraft();
        // Nothing is sent before the server accepts the payload; the tick then takes the dismount
        // path.
        final boolean canSend = ClientPlayNetworking.canSend(AircraftAssistC2SPayload.TYPE);
        if (aircraft != null && client.player != null && canSend) {
            // Zero without a level; the reboard window then compares against zero.
            final long now = client.level != null ? client.level.getGameTime() : 0L;
            if (!piloting) {
                piloting = true;
                // Only a new aircraft, or the same one re-boarded after REBOARD_TICKS,
                // resets throttle and aim and shows the boarding hint.
                if (aircraft.getId() != lastAircraftId || now - lastPilotedTick > REBOARD_TICKS) {
                    throttle = 0D;
                    aimYaw = client.player.getYRot();
                    aimPitch = client.player.getXRot();
                    AircraftHints.boarded(now);
                }
            }
            // Refreshed every piloted tick, so the reboard window counts from the last tick
            // seated, not from boarding.
            lastAircraftId = aircraft.getId();
            lastPilotedTick = now;
            final var keys = client.player.input.keyPresses;
            // Forward and back cancel when both held. Example: 40 ticks of forward takes throttle
            // from 0 to 1.
            throttle = Math.clamp(
                    throttle + ((keys.forward() ? 1D : 0D) - (keys.backward() ? 1D : 0D)) * THROTTLE_PER_TICK, 0D, 1D);
            // Holding back at zero throttle requests a stop.
            final boolean stop = keys.backward() && throttle <= 0D;
            // While free-look is held the aim frame stays frozen and the view moves alone.
            if (!freeLook.isDown()) {
                aimYaw = client.player.getYRot();
                aimPitch = client.player.getXRot();
            }
            ClientPlayNetworking.send(AircraftAssistC2SPayload.of(aimYaw, aimPitch, throttle, stop));
            final boolean armed = aircraft.type().stores().missileCapacity() > 0
                    && ClientPlayNetworking.canSend(AircraftWeaponC2SPayload.TYPE);
            // Queued clicks are always drained; when unarmed or unable to send they are discarded.
            while (firePresses > 0) {
                if (armed) {
                    ClientPlayNetworking.send(new AircraftWeaponC2SPayload(AircraftWeaponC2SPayload.FIRE));
                }
                firePresses--;
            }
            sendPresses(cycleTarget, AircraftWeaponC2SPayload.CYCLE_TARGET, armed);
            sendPresses(radarMode, AircraftWeaponC2SPayload.RADAR_MODE, armed);
            return;
        }
        // Neutral controls are sent once, on the first tick after leaving the seat.
        if (piloting && ClientPlayNetworking.canSend(AircraftControlC2SPayload.TYPE)) {
            ClientPlayNetworking.send(AircraftControlC2SPayload.of(AircraftControls.NEUTRAL));
        }
        if (piloting) {
            piloting = false;
            AircraftHudState.clear();
        }
        // Clears clicks and key presses made while not piloting so they are not sent on the next
        // boarding.
        firePresses = 0;
        sendPresses(cycleTarget, AircraftWeaponC2SPayload.CYCLE_TARGET, false);
        sendPresses(radarMode, AircraftWeaponC2SPayload.RADAR_MODE, false);
    }

    /** Drains the key's presses, sending the weapon action once for each when armed. */
    private static void sendPresses(KeyMapping key, byte action, boolean armed) {
        while (key.consumeClick()) {
            if (armed) {
                ClientPlayNetworking.send(new AircraftWeaponC2SPayload(action));
            }
        }
    }

    /** Clears the pilot state on disconnect. */
    private static void reset() {
        // Unlike tick, this also forgets the last aircraft so any later boarding resets throttle
        // and aim.
        piloting = false;
        throttle = 0D;
        firePresses = 0;
        lastAircraftId = -1;
        lastPilotedTick = Long.MIN_VALUE / 2;
    }

    public static double throttle() {
        return throttle;
    }

    /** Whether the aim frame is currently detached from the body's view. */
    public static boolean freeLooking() {
        // False when not piloting even with the key held.
        return piloting && freeLook.isDown();
    }

    /** The aim frame's yaw. */
    public static float aimYaw() {
        return aimYaw;
    }

    public static float aimPitch() {
        return aimPitch;
    }

    public static KeyMapping freeLookKey() {
        return freeLook;
    }
}
