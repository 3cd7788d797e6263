package com.drarivel.v1.common.deck;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.registry.CherryAttachments;
import com.google.common.collect.MapMaker;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Holds bodies carrying a {@link TransitAboard} attachment until their deck is loaded and ready, then restores
 * them onto it from the deck's {@link AbsentRider} record.
 *
 * <p>A hold ends when the deck returns the rider's record (the rider is restored, or a player is teleported
 * into place), when the deck has no record of the rider, or after {@link #MAX_WAIT_TICKS}. In the last two cases
 * the attachment is removed, the case is logged, and a player is moved to the spot given by the
 * {@linkplain #setFallbackPlacer fallback placer}, if one is set and finds one.
 */
public final class TransitHold {
    /** How long a body waits for its deck before giving up. */
    public static final int MAX_WAIT_TICKS = 200;

    /** Held bodies and the game time their hold began. Keys are weak. */
    private static final Map<Entity, Long> WAITING = new MapMaker().weakKeys().makeMap();

    /** Loaded decks that keep absent-rider records. Weakly held. */
    private static final Set<Entity> READY_DECKS = Collections.newSetFromMap(new MapMaker().weakKeys().makeMap());

    /**
     * The placer is volatile because it can be set from any thread while the level tick reads it;
     * release copies it to a local once.
     */
    private static volatile @Nullable BiFunction<ServerLevel, BlockPos, @Nullable Vec3> fallbackPlacer;

    private TransitHold() {}

    public static void init() {
        ServerEntityEvents.ENTITY_LOAD.register(TransitHold::entityLoaded);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> playerJoined(handler.player));
        ServerTickEvents.END_LEVEL_TICK.register(TransitHold::tick);
    }

    /**
     * Whether {@code entity} is currently held on the server: it carries the attachment, is waiting, has no deck
     * contact, and has not waited {@link #MAX_WAIT_TICKS} yet.
     */
    public static boolean holds(Entity entity) {
        // Client-side entities are never held; WAITING is filled only on the server.
        if (entity.level().isClientSide() || !entity.hasAttached(CherryAttachments.TRANSIT_ABOARD)) {
            return false;
        }
        Long since = WAITING.get(entity);
        // A body that regains deck contact, or has waited MAX_WAIT_TICKS, stops counting as held
        // here even before tick removes it.
        return since != null
                && DeckRegistry.contact(entity) == null
                && entity.level().getGameTime() - since < MAX_WAIT_TICKS;
    }

    /** Whether {@code entity} is in the waiting set at all. */
    public static boolean waiting(Entity entity) {
        return WAITING.containsKey(entity);
    }

    /**
     * Set the give-up placement: {@code (serverLevel, anchor) -> standing position or null}. With no placer,
     * or when it returns null, a released player is not moved.
     */
    public static void setFallbackPlacer(BiFunction<ServerLevel, BlockPos, @Nullable Vec3> placer) {
        TransitHold.fallbackPlacer = placer;
    }

    /** Start (or restart) the hold on a server-side body carrying the attachment. */
    static void hold(Entity rider) {
        if (!rider.level().isClientSide() && rider.hasAttached(CherryAttachments.TRANSIT_ABOARD)) {
            // Calling this again restarts the wait clock with the current game time.
            WAITING.put(rider, rider.level().getGameTime());
        }
    }

    private static void entityLoaded(Entity entity, ServerLevel level) {
        if (entity instanceof ServerPlayer || entity instanceof DeckVehicle) {
            return; // players are handled on join, decks by deckLoaded
        }
        if (!entity.hasAttached(CherryAttachments.TRANSIT_ABOARD)) {
            return;
        }
        // An entity that loads already in contact with a deck is not held.
        if (DeckRegistry.contact(entity) == null) {
            WAITING.put(entity, level.getGameTime());
        }
    }

    private static void playerJoined(ServerPlayer player) {
        if (player.hasAttached(CherryAttachments.TRANSIT_ABOARD)) {
            // Players are held on join even if they have a contact, but tick drops them at once if
            // the contact is still there.
            WAITING.put(player, player.level().getGameTime());
        }
    }

    /** Mark a server-side deck that keeps rider records as ready to hand them back. */
    static void deckLoaded(Entity deck) {
        if (!deck.level().isClientSide() && deck instanceof DeckVehicle vehicle && vehicle.persistsRiders()) {
            READY_DECKS.add(deck);
        }
    }

    private static void tick(ServerLevel level) {
        if (WAITING.isEmpty()) {
            return;
        }
        long now = level.getGameTime();
        // The entries are copied first because the loop removes entries from WAITING as it goes.
        for (Map.Entry<Entity, Long> entry : List.copyOf(WAITING.entrySet())) {
            Entity entity = entry.getKey();
            // Each level's tick handles only the entities in that level; entities elsewhere wait
            // for their own level's tick.
            if (entity.level() != level) {
                continue;
            }
            TransitAboard aboard = entity.getAttached(CherryAttachments.TRANSIT_ABOARD);
            if (entity.isRemoved() || aboard == null || DeckRegistry.contact(entity) != null) {
                WAITING.remove(entity); // no longer held
                continue;
            }
            if (now - entry.getValue() >= MAX_WAIT_TICKS) {
                release(entity, level, aboard, "gave up waiting for deck " + aboard.deck());
                continue;
            }
            ServerPlayer player = entity instanceof ServerPlayer p ? p : null;
            if (player != null) {
                // Resetting flying ticks each tick keeps the server from kicking a player who
                // hangs in the air while waiting.
                player.connection.resetFlyingTicks(); // a waiting player is not kicked for flying
            }
            Entity deckEntity = level.getEntity(aboard.deck());
            // Waiting goes on while the deck is missing, not ready, or a player's client has not
            // finished loading; only the timeout ends it.
            if (!(deckEntity instanceof DeckVehicle deck)
                    || deckEntity.isRemoved()
                    || !READY_DECKS.contains(deckEntity)
                    || player != null && !player.connection.hasClientLoaded()) {
                continue;
            }
            // Taking the record removes it from the deck, so each record can restore a rider only
            // once.
            AbsentRider record = deck.takeAbsentRider(entity.getUUID());
            if (record == null) {
                release(entity, level, aboard, "its deck " + aboard.deck() + " has no record of it");
                continue;
            }
            if (player != null) {
                placeRejoined(player, deck, record);
            } else {
                restore(entity, deck, record);
            }
        }
    }

    /**
     * Put a rider back at its recorded spot and heading on the deck and board it, if its tread is ride-locked
     * or still exposed. Ends the hold.
     */
    static void restore(Entity rider, DeckVehicle deck, AbsentRider record) {
        int tread = BeltDeck.treadOf(deck, record.tread());
        VehiclePose pose = BeltDeck.riderPose(deck, tread);
        rider.setPos(pose.toWorld(record.local()));
        rider.setYRot(Mth.wrapDegrees((float) (pose.headingDegrees() + record.localYaw())));
        rider.resetFallDistance();
        // The cast is safe here only because tread is not -1, which means treadOf found a belt
        // deck. A rider on a tread that is neither ride-locked nor exposed is placed but not
        // boarded.
        if (tread == DeckContact.NO_TREAD || ((BeltDeck) deck).exposed(tread)) {
            DeckRegistry.board(rider, (Entity) deck, pose, tread, rider.level().getGameTime(), false);
        }
        WAITING.remove(rider);
    }

    /** Teleport a rejoined player to its recorded spot and heading, end the hold and drop the attachment. */
    static void placeRejoined(ServerPlayer player, DeckVehicle deck, AbsentRider record) {
        // Unlike restore, this passes the recorded tread straight through without resolving it
        // through treadOf.
        VehiclePose pose = BeltDeck.riderPose(deck, record.tread());
        Vec3 position = pose.toWorld(record.local());
        player.connection.teleport(position.x, position.y, position.z, Mth.wrapDegrees((float)(pose.headingDegrees() + record.localYaw())), player.getXRot());
        WAITING.remove(player);
        // Players lose the attachment on restore; other entities keep it and are dropped from the
        // wait set through contact.
        player.removeAttached(CherryAttachments.TRANSIT_ABOARD);
    }

    private static void release(Entity entity, ServerLevel level, TransitAboard aboard, String why) {
        // The attachment is removed before the player is moved, so a released body is never held
        // again.
        WAITING.remove(entity);
        entity.removeAttached(CherryAttachments.TRANSIT_ABOARD);
        CherryMod.LOGGER.info("Cherry transit: {} for {}", why, entity);
        BiFunction<ServerLevel, BlockPos, @Nullable Vec3> placer = fallbackPlacer;
        if (entity instanceof ServerPlayer player && placer != null) {
            Vec3 spot = placer.apply(level, aboard.anchor());
            if (spot != null) {
                player.connection.teleport(spot.x, spot.y, spot.z, player.getYRot(), player.getXRot());
            }
        }
    }
}
