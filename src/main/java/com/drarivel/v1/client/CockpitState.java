package com.drarivel.v1.client;

import com.drarivel.v1.common.entity.RocketEntity;
import com.drarivel.v1.common.entity.RocketPhase;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.jspecify.annotations.Nullable;

/** The client-side facts the cockpit presentation rides on. */
public final class CockpitState {

    /**
     * Static helpers only; never instantiated.
     */
    private CockpitState() {
    }

    /** The rocket the local player is seated in, pilot seat only; else {@code null}. */
    public static @Nullable RocketEntity pilotedRocket() {
        // Pilot seat means first passenger: a player riding in any later seat gets null here.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null
                && player.getVehicle() instanceof RocketEntity rocket
                && rocket.getFirstPassenger() == player) {
            return rocket;
        }
        return null;
    }

    /** Whether the cockpit is forced on: airborne piloting is only ever in first person. */
    public static boolean forcesFirstPerson() {
        // True only while the rocket's phase reports inFlight; on the pad the player may still
        // choose the camera.
        RocketEntity rocket = pilotedRocket();
        return rocket != null && rocket.phase().inFlight();
    }

    /** Whether the piloted rocket is in {@code phase}. */
    public static boolean pilotedRocketInPhase(RocketPhase phase) {
        // Returns false when not piloting, whatever phase is asked for.
        RocketEntity rocket = pilotedRocket();
        return rocket != null && rocket.phase() == phase;
    }
}
