/*
 * Routes each server-to-client payload to the client-side state or effect that consumes it, and
 * wipes per-session client state when the connection drops. Nothing is received or reset until
 * init runs. Each receiver does no work on the networking thread; it queues the update onto the
 * client thread, so the HUD, vessel, suit and recipe holders are only touched from the thread that
 * renders them.
 */
package com.drarivel.v1.client;

import com.drarivel.v1.client.aircraft.AircraftHudState;
import com.drarivel.v1.client.hud.DustStormClient;
import com.drarivel.v1.client.hud.HudState;
import com.drarivel.v1.client.hud.VacuumVision;
import com.drarivel.v1.client.naval.NavalEffects;
import com.drarivel.v1.client.naval.VesselHelmInput;
import com.drarivel.v1.client.naval.VesselHelmState;
import com.drarivel.v1.client.naval.VesselSalvos;
import com.drarivel.v1.client.naval.VesselStationState;
import com.drarivel.v1.common.block.FabricatorRecipes;
import com.drarivel.v1.network.AircraftHudPayload;
import com.drarivel.v1.network.DustStormPayload;
import com.drarivel.v1.network.FabricatorRecipesPayload;
import com.drarivel.v1.network.HudSyncPayload;
import com.drarivel.v1.network.NavalTurretSyncPayload;
import com.drarivel.v1.network.SuitStatusPayload;
import com.drarivel.v1.network.VesselChartPayload;
import com.drarivel.v1.network.VesselGunneryPayload;
import com.drarivel.v1.network.VesselHelmPayload;
import com.drarivel.v1.network.VesselSonarPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Registers every client-bound payload handler in one place. */
public final class CherryClientNetworking {

    private CherryClientNetworking() {
    }

    /**
     * Registers one receiver per payload type, then the disconnect hook.
     */
    public static void init() {
        // The lambda only schedules the work with execute; applying the payload directly here
        // would mutate client state off the main thread.
        ClientPlayNetworking.registerGlobalReceiver(HudSyncPayload.TYPE,
                (payload, context) -> context.client().execute(() -> HudState.accept(payload)));
        ClientPlayNetworking.registerGlobalReceiver(FabricatorRecipesPayload.TYPE,
                (payload, context) -> context.client().execute(
                        () -> FabricatorRecipes.acceptOnClient(payload.recipes())));
        ClientPlayNetworking.registerGlobalReceiver(DustStormPayload.TYPE,
                (payload, context) -> context.client().execute(() -> DustStormClient.accept(payload)));
        ClientPlayNetworking.registerGlobalReceiver(SuitStatusPayload.TYPE,
                (payload, context) -> context.client().execute(() -> VacuumVision.setExposed(payload.exposed())));
        ClientPlayNetworking.registerGlobalReceiver(AircraftHudPayload.TYPE,
                (payload, context) -> context.client().execute(() -> AircraftHudState.accept(payload)));
        ClientPlayNetworking.registerGlobalReceiver(VesselHelmPayload.TYPE,
                (payload, context) -> context.client().execute(() -> VesselHelmState.accept(payload)));
        ClientPlayNetworking.registerGlobalReceiver(VesselGunneryPayload.TYPE,
                (payload, context) -> context.client().execute(() -> VesselStationState.accept(payload)));
        // Sonar updates are stamped with the current world game time, falling back to 0 when no
        // level is loaded, so VesselStationState receives a tick value alongside the payload.
        ClientPlayNetworking.registerGlobalReceiver(VesselSonarPayload.TYPE,
                (payload, context) -> context.client().execute(() -> VesselStationState.accept(
                        payload, context.client().level == null ? 0 : context.client().level.getGameTime())));
        ClientPlayNetworking.registerGlobalReceiver(VesselChartPayload.TYPE,
                (payload, context) -> context.client().execute(() -> VesselStationState.accept(payload)));
        // Turret salvos need a live level both for the game-time stamp and to spawn effects into.
        ClientPlayNetworking.registerGlobalReceiver(NavalTurretSyncPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    // Without a level the salvo is dropped entirely rather than recorded or
                    // half-applied.
                    if (context.client().level != null) {
                        VesselSalvos.accept(payload, context.client().level.getGameTime());
                        NavalEffects.salvo(context.client().level, payload);
                    }
                }));
        // Clears the vacuum overlay, aircraft HUD, helm input and recorded salvos so none of them
        // carry over into the next server session.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            VacuumVision.reset();
            AircraftHudState.clear();
            VesselHelmInput.reset();
            VesselSalvos.clear();
        });
    }
}
