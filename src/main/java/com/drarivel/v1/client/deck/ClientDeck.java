package com.drarivel.v1.client.deck;

import com.drarivel.v1.common.deck.BeltDeck;
import com.drarivel.v1.common.deck.DeckContact;
import com.drarivel.v1.common.deck.DeckPhysics;
import com.drarivel.v1.common.deck.DeckRegistry;
import com.drarivel.v1.common.deck.DeckSweep;
import com.drarivel.v1.common.deck.DeckVehicle;
import com.drarivel.v1.common.deck.VehiclePose;
import com.drarivel.v1.network.DeckCorrectionPayload;
import com.drarivel.v1.network.DeckMotionPayload;
import com.drarivel.v1.network.DeckOccupantsPayload;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Client half of the moving-deck platform.
 *
 * <ul>
 *   <li>the <b>local player</b> reports its deck-local position to the server
 *       ({@link #beforeSendPosition}) and gets its pre-carry old position restored after its own
 *       tick ({@link #afterEntityTick});</li>
 *   <li>every <b>other rider</b> is placed from the server's occupant list
 *       ({@link DeckContact#remoteTarget}), every vehicle tick ({@link #vehicleTicked}) and after
 *       its own tick.</li>
 * </ul>
 *
 * <p>The correction packet snaps the local player onto the server's deck-local position.
 */
public final class ClientDeck {
    /** Edge state for exactly one release report per departure. */
    private static boolean wasAboard;

    private ClientDeck() {}

    /**
     * Registers load/unload tracking, the vehicle-tick hook and both packet receivers; each packet
     * is handled on the client thread via execute, since it arrives off-thread.
     */
    public static void init() {
        ClientEntityEvents.ENTITY_LOAD.register((entity, level) -> DeckRegistry.loaded(entity));
        ClientEntityEvents.ENTITY_UNLOAD.register((entity, level) -> DeckRegistry.unloaded(entity));
        DeckPhysics.setClientHook(ClientDeck::vehicleTicked);
        ClientPlayNetworking.registerGlobalReceiver(DeckCorrectionPayload.TYPE, (payload, context) ->
                context.client().execute(() -> correct(context.player(), payload)));
        ClientPlayNetworking.registerGlobalReceiver(DeckOccupantsPayload.TYPE, (payload, context) ->
                context.client().execute(() -> occupants(payload)));
    }

    /**
     * Reports the local player's footing: the deck-local position while aboard, or a single
     * departure message once the player is no longer aboard.
     */
    public static void beforeSendPosition(LocalPlayer player) {
        // Sends only when the contact is local, on a deck vehicle, and that vehicle is still
        // present; otherwise only the leaving edge is sent.
        DeckContact contact = DeckRegistry.contact(player);
        if (contact != null && !contact.remote() && contact.vehicle() instanceof DeckVehicle deck
                && !contact.vehicle().isRemoved()) {
            // Report the tread we actually stand on and derive the local offset from its pose.
            int tread = BeltDeck.treadOf(deck, contact.tread());
            VehiclePose pose = BeltDeck.riderPose(deck, tread);
            // Yaw relative to the tread's heading, wrapped into [-180, 180); e.g. player 350°,
            // heading 10° gives 340, wrapped to -20.
            float localYaw = Mth.wrapDegrees((float) (player.getYRot() - pose.headingDegrees()));
            ClientPlayNetworking.send(DeckMotionPayload.aboard(
                    contact.vehicle().getId(), tread, pose.toLocal(player.position()), localYaw, player.onGround()));
            // Set only after a successful aboard report, so a departure is sent at most once per
            // stay.
            wasAboard = true;
        } else if (wasAboard) {
            // Left the deck since last report — send it once, on the transition only.
            ClientPlayNetworking.send(DeckMotionPayload.leftTheDeck());
            wasAboard = false;
        }
    }

    /** Snaps the local player onto the server's deck-local position. */
    public static void correct(LocalPlayer player, DeckCorrectionPayload payload) {
        // The correction may arrive before a player exists; it is then ignored.
        if (player == null) {
            return;
        }
        Entity vehicle = player.level().getEntity(payload.vehicleId());
        // An unknown or non-deck entity id is ignored and the player keeps its position.
        if (vehicle instanceof DeckVehicle deck) {
            // Resolve the tread now: a correction may name one that no longer exists.
            int tread = BeltDeck.treadOf(deck, payload.tread());
            VehiclePose pose = BeltDeck.riderPose(deck, tread);
            player.setPos(pose.toWorld(payload.local()));
            // A teleport, not travel: no interpolation from the previous position.
            player.setOldPosAndRot();
            player.setDeltaMovement(Vec3.ZERO);
            // NO_TREAD skips the exposure check and keeps the contact.
            if (tread != DeckContact.NO_TREAD && !((BeltDeck) deck).exposed(tread)) {
                // The tread is not exposed on this client: drop the contact, keep the position.
                DeckRegistry.unboard(player);
                return;
            }
            // Re-register so the contact carries the corrected pose.
            DeckRegistry.board(player, vehicle, pose, tread, player.level().getGameTime(), false);
            return;
        }
    }

    /**
     * Replaces that vehicle's remote occupant set with the server's view and stores the newest
     * deck-local target per entry.
     */
    static void occupants(DeckOccupantsPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Packets arriving without a level, or naming a non-deck entity, are dropped.
        if (level == null) {
            return;
        }
        Entity vehicle = level.getEntity(payload.vehicleId());
        if (!(vehicle instanceof DeckVehicle deck)) {
            return;
        }
        long now = level.getGameTime();
        VehiclePose pose = deck.deckPose();
        // Identity set, so the listed check matches entity instances rather than equals.
        Set<Entity> listed = Collections.newSetFromMap(new IdentityHashMap<>());
        for (DeckOccupantsPayload.Entry entry : payload.entries()) {
            Entity rider = level.getEntity(entry.entityId());
            // The local player, the vehicle itself and any locally simulated entity are never
            // placed from the server list.
            if (rider == null || rider == minecraft.player || rider == vehicle
                    || rider.isLocalInstanceAuthoritative()) {
                continue;
            }
            listed.add(rider);
            DeckContact before = DeckRegistry.contact(rider);
            // First when there was no contact, a contact on another vehicle, or a non-remote one.
            boolean first = before == null || before.vehicle() != vehicle || !before.remote();
            int tread = BeltDeck.treadOf(deck, entry.tread());
            // The pose of the tread the previous target stood on, so a tread switch interpolates.
            VehiclePose oldTreadPose = first
                    ? null
                    : BeltDeck.riderPose(deck, before.remoteTread());
            // Boarding happens before remoteTarget so the contact exists; the old tread pose was
            // read from the previous contact first.
            DeckContact contact = DeckRegistry.board(rider, vehicle, pose, now, true);
            contact.remoteTarget(entry.local(), tread, first, oldTreadPose, BeltDeck.riderPose(deck, tread));
            if (first) {
                // Newly boarded: place it right away.
                place(rider, contact, deck, now);
            }
        }
        // The server omits riders that are no longer aboard: unboard remote riders missing from the list.
        for (Entity rider : List.copyOf(DeckRegistry.occupants(vehicle))) {
            DeckContact contact = DeckRegistry.contact(rider);
            if (contact != null && contact.remote() && !listed.contains(rider)) {
                DeckRegistry.unboard(rider);
            }
        }
    }

    /**
     * Vehicle-tick hook: places remote riders onto the deck's current pose, then lets the deck
     * sweep the local player aboard if it is not already on this vehicle.
     */
    static void vehicleTicked(Entity vehicle) {
        long now = vehicle.level().getGameTime();
        DeckVehicle deck = (DeckVehicle) vehicle;
        for (Entity rider : List.copyOf(DeckRegistry.occupants(vehicle))) { // placing may change the set
            DeckContact contact = DeckRegistry.contact(rider);
            if (contact != null && contact.remote() && contact.vehicle() == vehicle) {
                place(rider, contact, deck, now);
            }
        }
        // Edge sweep: lift the local player onto this vehicle if it is not already aboard.
        LocalPlayer player = Minecraft.getInstance().player;
        // The sweep runs only for a player in the same level, not riding anything and not
        // spectating.
        if (deck.sweepPolicy() != DeckSweep.Policy.NONE && player != null
                && player.level() == vehicle.level() && !player.isPassenger() && !player.isSpectator()) {
            DeckContact own = DeckRegistry.contact(player);
            // Skipped when already on this vehicle, so the sweep never re-boards the same deck.
            if (own == null || own.vehicle() != vehicle) {
                // Reach grows with the vehicle's step: the belt's speed, or the distance moved
                // since the last tick plus a small margin.
                double maxLift = vehicle instanceof BeltDeck belt
                        ? DeckSweep.beltMaxLift(belt.speed())
                        : vehicle.position().distanceTo(
                                new Vec3(vehicle.xo, vehicle.yo, vehicle.zo)) + DeckSweep.LIFT_MARGIN;
                DeckSweep.liftAndBoard(player, vehicle, deck, deck.deckPose(), maxLift);
            }
        }
    }

    /**
     * After an entity's own tick: places remote riders again and, if the entity was carried
     * before its own tick, restores the pre-carry old position so the carry is rendered as motion.
     */
    public static void afterEntityTick(Entity entity) {
        DeckContact contact = DeckRegistry.contact(entity);
        if (contact == null) {
            return;
        }
        long now = entity.level().getGameTime();
        // Remote riders are placed again after their own tick, overriding whatever that tick
        // moved.
        if (contact.remote() && contact.vehicle() instanceof DeckVehicle deck && !contact.vehicle().isRemoved()) {
            place(entity, contact, deck, now);
        }
        // Restoring the pre-carry old position makes the frame interpolate from before the carry,
        // so the carry shows as motion.
        if (contact.carriedBeforeOwnTick(now)) {
            Vec3 before = contact.preCarryPosition();
            entity.xo = before.x;
            entity.yo = before.y;
            entity.zo = before.z;
            entity.yRotO = contact.preCarryYRot();
            // Shift the passengers' old positions by the same offset.
            shiftPassengersOld(entity, entity.getX() - entity.xo, entity.getY() - entity.yo, entity.getZ() - entity.zo);
        }
    }

    private static void place(Entity rider, DeckContact contact, DeckVehicle deck, long now) {
        // The target is taken at this game time, so the deck-local target can move between
        // packets.
        Vec3 target = BeltDeck.riderPose(deck, contact.remoteTread()).toWorld(contact.remoteLocalAt(now));
        // Records where the rider was before this move, for afterEntityTick's old-position
        // restore.
        contact.recordCarry(now, rider.position(), rider.getYRot());
        rider.setPos(target);
        followPassengers(rider); // passengers of this rider ride the rider vanilla's way
    }

    /** Repositions the whole passenger chain under a moved entity. */
    private static void followPassengers(Entity vehicle) {
        // Recursive: passengers of passengers follow in turn.
        for (Entity passenger : vehicle.getPassengers()) {
            vehicle.positionRider(passenger);
            followPassengers(passenger);
        }
    }

    private static void shiftPassengersOld(Entity vehicle, double dx, double dy, double dz) {
        for (Entity passenger : vehicle.getPassengers()) {
            passenger.xo = passenger.getX() - dx;
            passenger.yo = passenger.getY() - dy;
            passenger.zo = passenger.getZ() - dz;
            shiftPassengersOld(passenger, dx, dy, dz);
        }
    }
}
