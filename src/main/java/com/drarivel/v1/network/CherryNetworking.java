/*
 * Registers the mod's custom play payloads in both directions and attaches a server receiver to
 * each serverbound one, all in one init meant to run once at startup. Types are registered before
 * receivers because Fabric refuses a receiver for a payload type it does not yet know. Each
 * receiver queues a task on the server thread with ctx.server().execute. That task hands the
 * decoded fields and the sending player to a static entry point on an entity or service, and most
 * receivers log a RuntimeException with the player's name instead of letting it propagate.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.drarivel.v1.common.deck.DeckServer;
import com.drarivel.v1.common.entity.RocketEntity;
import com.drarivel.v1.common.firearm.FirearmService;
import com.drarivel.v1.common.item.AstralLift;
import com.drarivel.v1.common.naval.LargeVesselEntity;
import com.drarivel.v1.common.transit.cargo.CargoLiftPlatformEntity;
import com.drarivel.v1.common.transit.elevator.ElevatorCabinEntity;
import com.drarivel.v1.common.world.CelestialBody;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

/** Registers Cherry's play payloads and the server receivers that act on them. */
public final class CherryNetworking {
    /**
     * Holds only static registration, so no instances are needed.
     */
    private CherryNetworking() {}

    /**
     * Register every Cherry payload and receiver.
     */
    public static void init() {
        // Cherry: player actions flowing to the server, and the sync it answers with.
        PayloadTypeRegistry.serverboundPlay().register(FlightControlPayload.TYPE, FlightControlPayload.CODEC);
        // This method gives clientbound types no receiver; registering their codec is what lets
        // the server encode them when it sends.
        PayloadTypeRegistry.clientboundPlay().register(HudSyncPayload.TYPE, HudSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SuitStatusPayload.TYPE, SuitStatusPayload.CODEC);
        // The lift toggle goes up on this serverbound type, and the lift's state comes back down
        // on the clientbound one below.
        PayloadTypeRegistry.serverboundPlay().register(AstralLiftPayload.TYPE, AstralLiftPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(AstralLiftStatePayload.TYPE, AstralLiftStatePayload.CODEC);

        // Deck traffic sends the player's pose in the deck's frame up and sends corrections and
        // the occupant list down. All three share the tread codec, which shifts the -1 no-tread
        // sentinel to 0 on the wire.
        PayloadTypeRegistry.serverboundPlay().register(DeckMotionPayload.TYPE, DeckMotionPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(DeckCorrectionPayload.TYPE, DeckCorrectionPayload.CODEC);
        // Occupant lists decode at most 256 entries and throw on a larger or negative count, so an
        // oversized list fails the packet rather than allocating without bound.
        PayloadTypeRegistry.clientboundPlay().register(DeckOccupantsPayload.TYPE, DeckOccupantsPayload.CODEC);

        // Cherry: aircraft controls, assist and weapons in, the cockpit's HUD out.
        PayloadTypeRegistry.serverboundPlay().register(AircraftControlC2SPayload.TYPE, AircraftControlC2SPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(AircraftAssistC2SPayload.TYPE, AircraftAssistC2SPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(AircraftHudPayload.TYPE, AircraftHudPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(AircraftWeaponC2SPayload.TYPE, AircraftWeaponC2SPayload.CODEC);

        // Cherry: a large vessel's crew orders in, the helm, gunnery, sonar and chart snapshots out.
        PayloadTypeRegistry.serverboundPlay().register(VesselControlC2SPayload.TYPE, VesselControlC2SPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(VesselStationC2SPayload.TYPE, VesselStationC2SPayload.CODEC);
        // Vessel input arrives on four serverbound types, each with its own receiver below; the
        // five clientbound snapshots that follow are only registered for encoding here.
        PayloadTypeRegistry.serverboundPlay().register(VesselTrackC2SPayload.TYPE, VesselTrackC2SPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(VesselTurretC2SPayload.TYPE, VesselTurretC2SPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(VesselHelmPayload.TYPE, VesselHelmPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(NavalTurretSyncPayload.TYPE, NavalTurretSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(VesselGunneryPayload.TYPE, VesselGunneryPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(VesselSonarPayload.TYPE, VesselSonarPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(VesselChartPayload.TYPE, VesselChartPayload.CODEC);

        // Firearm actions have a serverbound type and a receiver but no clientbound type in this
        // list.
        PayloadTypeRegistry.serverboundPlay().register(FirearmActionC2SPayload.TYPE, FirearmActionC2SPayload.CODEC);

        // Cherry: the rocket's course in; dust storms and fabricator recipes out.
        PayloadTypeRegistry.serverboundPlay().register(StellarNavigationPayload.TYPE, StellarNavigationPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(DustStormPayload.TYPE, DustStormPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(FabricatorRecipesPayload.TYPE, FabricatorRecipesPayload.CODEC);

        // Elevator and cargo lift requests are serverbound only here; each names its target cabin
        // or platform by id.
        PayloadTypeRegistry.serverboundPlay().register(ElevatorSelectFloorC2SPayload.TYPE, ElevatorSelectFloorC2SPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CargoLiftControlC2SPayload.TYPE, CargoLiftControlC2SPayload.CODEC);

        // Cherry: the player's pose aboard a deck, handed to the deck server.
        ServerPlayNetworking.registerGlobalReceiver(DeckMotionPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> {
                    // The try sits inside the queued task because the handler runs later, on the
                    // server thread; a try around execute itself would not see exceptions thrown
                    // by it.
                    try {
                        // The whole payload is passed on, including the leftTheDeck sentinel,
                        // whose vehicleId of -1 tells the deck server the player stepped off.
                        DeckServer.onMotion(ctx.player(), payload);
                    } catch (RuntimeException error) {
                        // Catching and logging here keeps one bad packet from escaping the queued
                        // task, while recording which sender caused it.
                        CherryMod.LOGGER.error(
                                "Cherry: failed to handle deck motion from {}",
                                ctx.player().getName().getString(), error);
                    }
                }));

        // Cherry: the rider's requested stop goes straight to the cabin named by id.
        ServerPlayNetworking.registerGlobalReceiver(ElevatorSelectFloorC2SPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> {
                    try {
                        // Both values arrive as decoded varints and get no check in this receiver;
                        // the sending player travels with them.
                        ElevatorCabinEntity.receiveFloorRequest(
                                ctx.player(), payload.cabinId(), payload.floor());
                    } catch (RuntimeException error) {
                        CherryMod.LOGGER.error(
                                "Cherry: failed to handle an elevator floor request from {}",
                                ctx.player().getName().getString(), error);
                    }
                }));

        // Cherry: the rider's landing order goes straight to the platform named by id.
        ServerPlayNetworking.registerGlobalReceiver(CargoLiftControlC2SPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> {
                    try {
                        // Works the same way as the elevator route: the platform id and landing
                        // index are forwarded together with the sender.
                        CargoLiftPlatformEntity.receiveLandingRequest(
                                ctx.player(), payload.platformId(), payload.landing());
                    } catch (RuntimeException error) {
                        CherryMod.LOGGER.error(
                                "Cherry: failed to handle a cargo lift landing request from {}",
                                ctx.player().getName().getString(), error);
                    }
                }));

        // Cherry: the armour's lift is switched on or off on the server.
        ServerPlayNetworking.registerGlobalReceiver(AstralLiftPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> AstralLift.request(ctx.player(), payload.active())));

        // Cherry: route the player's held control keys to the rocket they ride, on the server.
        ServerPlayNetworking.registerGlobalReceiver(FlightControlPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> {
                    try {
                        // The player is read inside the task, after the hop to the server thread,
                        // so the vehicle check below sees server state.
                        ServerPlayer player = ctx.player();
                        // Only the first passenger may steer the rocket they're aboard.
                        if (player.getVehicle() instanceof RocketEntity rocket
                                && rocket.getFirstPassenger() == player) {
                            // Any other rider, or a player who is not in a rocket, falls through
                            // with no effect and no reply to the client.
                            rocket.acceptControls(payload.keys());
                        }
                    } catch (RuntimeException error) {
                        CherryMod.LOGGER.error(
                                "Cherry: failed to handle flight control from {}",
                                ctx.player().getName().getString(), error);
                    }
                }));

        // Cherry: set the rocket's destination and, if asked, launch.
        ServerPlayNetworking.registerGlobalReceiver(StellarNavigationPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> {
                    try {
                        ServerPlayer player = ctx.player();
                        // body is an index into CelestialBody.values(), so 0 picks the first
                        // declared constant. An index of -1, or one equal to the array length, is
                        // dropped silently instead of throwing.
                        int body = payload.body();
                        // Unlike flight control, this has no first-passenger test, so any rider of
                        // the rocket reaches acceptNavigation, and the player is passed along with
                        // the request.
                        if (player.getVehicle() instanceof RocketEntity rocket
                                && body >= 0 && body < CelestialBody.values().length) {
                            // The launch flag rides along with the destination, so choosing a
                            // course and launching can happen in one packet.
                            rocket.acceptNavigation(player, CelestialBody.values()[body], payload.launch());
                        }
                    } catch (RuntimeException error) {
                        CherryMod.LOGGER.error(
                                "Cherry: failed to handle a navigation order from {}",
                                ctx.player().getName().getString(), error);
                    }
                }));

        // Cherry: the pilot's controls and levers go to the aircraft.
        ServerPlayNetworking.registerGlobalReceiver(AircraftControlC2SPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> {
                    try {
                        // This receiver makes no vehicle check; the sender is handed to
                        // AircraftEntity along with the raw controls and levers.
                        AircraftEntity.receiveControls(ctx.player(), payload.controls(), payload.levers());
                    } catch (RuntimeException error) {
                        CherryMod.LOGGER.error(
                                "Cherry: failed to handle aircraft controls from {}",
                                ctx.player().getName().getString(), error);
                    }
                }));

        // Cherry: the gunner's turret aim and commands go to the vessel.
        ServerPlayNetworking.registerGlobalReceiver(VesselTurretC2SPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> {
                    try {
                        // The aim angles and the fire and launch flags go to LargeVesselEntity
                        // with the sender, and the payload does not name a vessel.
                        LargeVesselEntity.receiveTurret(ctx.player(), payload.azimuth(), payload.elevation(),
                                payload.fire(), payload.launch());
                    } catch (RuntimeException error) {
                        CherryMod.LOGGER.error(
                                "Cherry: failed to handle a turret order from {}",
                                ctx.player().getName().getString(), error);
                    }
                }));

        // Cherry: chart requests go to the vessel.
        ServerPlayNetworking.registerGlobalReceiver(VesselTrackC2SPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> {
                    try {
                        // A chart request carries an action code and a horizontal x and z, with no
                        // height.
                        LargeVesselEntity.receiveTrackRequest(ctx.player(), payload.action(), payload.x(), payload.z());
                    } catch (RuntimeException error) {
                        CherryMod.LOGGER.error(
                                "Cherry: failed to handle a chart request from {}",
                                ctx.player().getName().getString(), error);
                    }
                }));

        // Cherry: a station claim or yield, handed to the vessel.
        ServerPlayNetworking.registerGlobalReceiver(VesselStationC2SPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> {
                    try {
                        // The take flag tells a claim from a yield; as with the turret, the
                        // payload does not name the vessel.
                        LargeVesselEntity.receiveStationRequest(ctx.player(), payload.take());
                    } catch (RuntimeException error) {
                                                CherryMod.LOGGER.error(
                                "Cherry: failed to handle a station request from {}",
                                    ctx.player().getName().getString(), error);
                    }
                }));

        // Cherry: route the crew's helm, throttle, hold and door input to the vessel.
        ServerPlayNetworking.registerGlobalReceiver(VesselControlC2SPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> {
                    try {
                        // Unlike the turret, station and chart routes, this one names the vessel
                        // explicitly through payload.vessel(). It sends that id alongside the helm
                        // and throttle fractions, the hold flag and the door state.
                        LargeVesselEntity.receiveControls(ctx.player(), payload.vessel(), payload.helmFraction(),
                                payload.throttleFraction(), payload.hold(), payload.doors());
                    } catch (RuntimeException error) {
                                                CherryMod.LOGGER.error(
                                "Cherry: failed to handle vessel controls from {}",
                                    ctx.player().getName().getString(), error);
                    }
                }));

        // Cherry: assist input (yaw, pitch, lever, stop) goes to the aircraft.
        ServerPlayNetworking.registerGlobalReceiver(AircraftAssistC2SPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> {
                    try {
                        // Assist input carries yaw, pitch, a lever fraction and a stop flag, all
                        // forwarded with the sender.
                        AircraftEntity.receiveAssist(ctx.player(), payload.yaw(), payload.pitch(),
                                payload.leverFraction(), payload.stop());
                    } catch (RuntimeException error) {
                        CherryMod.LOGGER.error(
                                "Cherry: failed to handle aircraft assist input from {}",
                                ctx.player().getName().getString(), error);
                    }
                }));

        // Cherry: the gunner's weapon actions go to the aircraft.
        ServerPlayNetworking.registerGlobalReceiver(AircraftWeaponC2SPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> {
                    try {
                        // Only the action code is sent, and the payload does not name the
                        // aircraft.
                        AircraftEntity.receiveWeapon(ctx.player(), payload.action());
                    } catch (RuntimeException error) {
                        CherryMod.LOGGER.error(
                                "Cherry: failed to handle an aircraft weapon action from {}",
                                ctx.player().getName().getString(), error);
                    }
                }));

        // Cherry: firearm actions are handled server-side.
        ServerPlayNetworking.registerGlobalReceiver(FirearmActionC2SPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> {
                    try {
                        // Firearm actions go to FirearmService rather than to an entity, again
                        // with just the sender and an action code.
                        FirearmService.receive(ctx.player(), payload.action());
                    } catch (RuntimeException error) {
                        // Each receiver logs its own message, so a failure shows which packet type
                        // it came from.
                        CherryMod.LOGGER.error(
                                "Cherry: failed to handle a firearm action from {}",
                                ctx.player().getName().getString(), error);
                    }
                }));
    }
}
