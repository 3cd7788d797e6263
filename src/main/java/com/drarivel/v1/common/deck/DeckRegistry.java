package com.drarivel.v1.common.deck;

import com.drarivel.v1.common.registry.CherryAttachments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Bookkeeping of loaded {@link DeckVehicle}s per level and of which entities
 * currently ride each. Levels are weakly keyed.
 */
public final class DeckRegistry {

    /**
     * Weak keys let an unloaded level be collected; the map is synchronized because levels can be
     * reached from more than one thread.
     */
    private static final Map<Level, LevelDecks> LEVELS = Collections.synchronizedMap(new WeakHashMap<>());
    /** Count of loaded deck vehicles across all levels, for a fast path when none are loaded. */
    private static final AtomicInteger LOADED = new AtomicInteger();

    private static final class LevelDecks {
        /**
         * Copy-on-write so iteration in vehicles() and vehiclesNear() tolerates loads and unloads
         * during the loop.
         */
        private final List<Entity> vehicles = new CopyOnWriteArrayList<>();
        private final Map<Entity, Set<Entity>> occupants = new IdentityHashMap<>();
        /** Vehicles that had riders when last checked by {@link #shouldAnnounce}. */
        private final Set<Entity> announced = Collections.newSetFromMap(new IdentityHashMap<>());
        /** World bounds per vehicle, valid while its pose and shape are unchanged. */
        private final Map<Entity, CachedBounds> bounds = new IdentityHashMap<>();
    }

    private record CachedBounds(VehiclePose pose, DeckShape shape, AABB world) {}

    private DeckRegistry() {}

    /** Registers the server entity load and unload listeners. */
    public static void init() {
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> loaded(entity));
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> unloaded(entity));
    }

    /** Registers a deck vehicle once and tells {@link TransitHold} it loaded. */
    public static void loaded(Entity entity) {
        if (entity instanceof DeckVehicle) {
            LevelDecks decks = LEVELS.computeIfAbsent(entity.level(), level -> new LevelDecks());
            // Identity check keeps a vehicle loaded twice from being counted twice in LOADED.
            if (decks.vehicles.stream().noneMatch(vehicle -> vehicle == entity)) {
                decks.vehicles.add(entity);
                LOADED.incrementAndGet();
            }
            TransitHold.deckLoaded(entity);
        }
    }

    /**
     * Unregisters {@code entity}. When it only unloads on the server, a local
     * contact on a deck that persists riders is remembered as an absent rider
     * instead of dropped; an unloading deck vehicle does the same for its
     * riders.
     */
    public static void unloaded(Entity entity) {
        // Riders are kept only on the server and only when the entity is unloading rather than
        // being removed for good.
        boolean keepsRiders = !entity.level().isClientSide()
                && unloading(entity);
        DeckContact own = contact(entity);
        if (!keepsRiders || own == null || own.remote() || !(own.vehicle() instanceof DeckVehicle deck)
                || !(deck.persistsRiders() && !own.vehicle().isRemoved())) {
            unboard(entity);
        } else {
            deck.rememberAbsentRider(entity.getUUID(), AbsentRider.of(entity, own));
            // Only the contact is dropped here, not the transit attachment, so the rider can be
            // restored later.
            forgetContact(entity, own);
        }
        if (entity instanceof DeckVehicle vehicle) {
            LevelDecks decks = LEVELS.get(entity.level());
            if (decks != null && decks.vehicles.removeIf(candidate -> candidate == entity)) {
                LOADED.decrementAndGet();
                decks.announced.remove(entity);
                decks.bounds.remove(entity);
                Set<Entity> riders = decks.occupants.remove(entity);
                if (riders != null) {
                    for (Entity rider : riders) {
                        DeckContact contact = contact(rider);
                        ((DeckOccupant) rider).cherry$setDeckContact(null);
                        if (contact != null && !contact.remote() && vehicle.persistsRiders() && !rider.level().isClientSide()) {
                            if (keepsRiders) {
                                vehicle.rememberAbsentRider(rider.getUUID(), AbsentRider.of(rider, contact));
                                // A rider still in the world is held so it does not fall or wander
                                // while its deck is unloaded.
                                if (!rider.isRemoved()) TransitHold.hold(rider);
                            } else {
                                rider.removeAttached(CherryAttachments.TRANSIT_ABOARD);
                            }
                        }
                    }
                }
            }
        }
    }

    /** Whether {@code entity} is leaving only by unloading, not for good. */
    private static boolean unloading(Entity entity) {
        Entity.RemovalReason reason = entity.getRemovalReason();
        // A null reason means the entity has not been removed, which counts as unloading too.
        return reason == null || reason == Entity.RemovalReason.UNLOADED_TO_CHUNK
                || reason == Entity.RemovalReason.UNLOADED_WITH_PLAYER;
    }

    /** Riders with a live local contact on {@code vehicle}, as absent-rider entries. */
    public static List<AbsentRider.Entry> presentRiders(Entity vehicle) {
        List<AbsentRider.Entry> present = new ArrayList<>();
        for (Entity rider : List.copyOf(occupants(vehicle))) {
            DeckContact contact = contact(rider);
            if (contact == null || contact.vehicle() != vehicle || contact.remote() || rider.isRemoved()) continue;
            present.add(new AbsentRider.Entry(rider.getUUID(), AbsentRider.of(rider, contact)));
        }
        return present;
    }

    public static boolean anyLoaded() {
        return LOADED.get() > 0;
    }

    /** Whether a deck vehicle is loaded in {@code level}. */
    public static boolean anyLoaded(Level level) {
        // The global counter answers without touching the synchronized map when nothing is loaded
        // anywhere.
        if (LOADED.get() == 0) return false;
        LevelDecks decks = LEVELS.get(level);
        return decks != null && !decks.vehicles.isEmpty();
    }

    /** Loaded vehicles of {@code level} whose world bounds intersect {@code worldBox}. */
    public static List<Entity> vehiclesNear(Level level, AABB worldBox) {
        LevelDecks decks = LEVELS.get(level);
        if (decks == null || decks.vehicles.isEmpty()) return List.of();
        List<Entity> near = new ArrayList<>();
        for (Entity vehicle : decks.vehicles) {
            if (!vehicle.isRemoved() && worldBounds(decks, vehicle).intersects(worldBox)) near.add(vehicle);
        }
        return near;
    }

    /** {@code vehicle}'s deck shape bounds in world space. */
    public static AABB worldBounds(Entity vehicle) {
        return worldBounds(LEVELS.get(vehicle.level()), vehicle);
    }

    /** A vehicle's world bounds, cached per level and rebuilt when its pose or shape changes. */
    private static AABB worldBounds(@Nullable LevelDecks decks, Entity vehicle) {
        DeckVehicle deck = (DeckVehicle) vehicle;
        VehiclePose pose = deck.deckPose();
        DeckShape shape = deck.deckShape();
        if (decks == null) return worldBounds(pose, shape);
        CachedBounds cached = decks.bounds.get(vehicle);
        // The shape is compared by identity and the pose by equality; a new shape object always
        // rebuilds the bounds.
        if (cached != null && cached.shape() == shape && cached.pose().equals(pose)) {
            return cached.world();
        }
        AABB world = worldBounds(pose, shape);
        decks.bounds.put(vehicle, new CachedBounds(pose, shape, world));
        return world;
    }

    /** The world box the shape's local bounds cover under {@code pose}. */
    static AABB worldBounds(VehiclePose pose, DeckShape shape) {
        return worldBounds(pose, shape.bounds());
    }

    /** The componentwise box around the eight local corners mapped into world space. */
    static AABB worldBounds(VehiclePose pose, AABB local) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        // The bits of corner choose min or max per axis, covering all eight corners of the local
        // box.
        for (int corner = 0; corner < 8; corner++) {
            Vec3 world = pose.toWorld(new Vec3(
                    (corner & 1) == 0 ? local.minX : local.maxX,
                    (corner & 2) == 0 ? local.minY : local.maxY,
                    (corner & 4) == 0 ? local.minZ : local.maxZ));
            minX = Math.min(minX, world.x);
            minY = Math.min(minY, world.y);
            minZ = Math.min(minZ, world.z);
            maxX = Math.max(maxX, world.x);
            maxY = Math.max(maxY, world.y);
            maxZ = Math.max(maxZ, world.z);
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public static List<Entity> vehicles(Level level) {
        LevelDecks decks = LEVELS.get(level);
        // Returns the live list, not a copy; callers see later loads and unloads.
        return decks == null ? List.of() : decks.vehicles;
    }

    public static Set<Entity> occupants(Entity vehicle) {
        LevelDecks decks = LEVELS.get(vehicle.level());
        if (decks == null) return Set.of();
        Set<Entity> riders = decks.occupants.get(vehicle);
        return riders == null ? Set.of() : riders;
    }

    public static @Nullable DeckContact contact(Entity entity) {
        return ((DeckOccupant) entity).cherry$deckContact();
    }

    /** Boards {@code occupant} without a tread. */
    public static DeckContact board(Entity occupant, Entity vehicle, VehiclePose pose, long now, boolean remote) {
        return board(occupant, vehicle, pose, DeckContact.NO_TREAD, now, remote);
    }

    /**
     * Establishes {@code occupant} on {@code vehicle} on {@code tread}. Does
     * not touch vanilla riding state. A contact with the same vehicle and
     * remoteness is kept and only re-treaded.
     */
    public static DeckContact board(
            Entity occupant, Entity vehicle, VehiclePose pose, int tread, long now, boolean remote) {
        DeckOccupant duck = (DeckOccupant) occupant;
        DeckContact contact = duck.cherry$deckContact();
        // A contact on a different vehicle or with different remoteness is fully unboarded first,
        // so index and attachment stay consistent.
        if (contact == null || contact.vehicle() != vehicle || contact.remote() != remote) {
            unboard(occupant);
            contact = new DeckContact(vehicle, pose, tread, now, remote);
            duck.cherry$setDeckContact(contact);
            LevelDecks decks = LEVELS.computeIfAbsent(vehicle.level(), level -> new LevelDecks());
            decks.occupants.computeIfAbsent(vehicle, key -> Collections.newSetFromMap(new IdentityHashMap<>()))
                    .add(occupant);
            // Persist the boarding for decks that keep their riders.
            if (!remote && !occupant.level().isClientSide() && vehicle instanceof DeckVehicle deck && deck.persistsRiders()) {
                occupant.setAttached(CherryAttachments.TRANSIT_ABOARD, new TransitAboard(vehicle.getUUID(), deck.anchor()));
            }
        } else if (contact.tread() != tread) {
            contact.retread(tread, pose);
        }
        // The snapshot and support time are refreshed on every call, even when the contact is
        // kept.
        contact.setSnapshot(pose);
        contact.setLastSupportTime(now);
        return contact;
    }

    /** Removes {@code rider} from {@code vehicle}'s occupant index without touching its contact. */
    static void forget(Entity vehicle, Entity rider) {
        LevelDecks decks = LEVELS.get(vehicle.level());
        if (decks != null) {
            Set<Entity> riders = decks.occupants.get(vehicle);
            // An emptied rider set is removed so the map holds no empty entries.
            if (riders != null && riders.remove(rider) && riders.isEmpty()) {
                decks.occupants.remove(vehicle);
            }
        }
    }

    /**
     * Marks {@code vehicle} as announced while it has riders; without riders,
     * returns whether it was announced and clears the mark.
     */
    static boolean shouldAnnounce(Entity vehicle, boolean hasRiders) {
        LevelDecks decks = LEVELS.get(vehicle.level());
        if (decks == null) return false;
        if (hasRiders) {
            decks.announced.add(vehicle);
            return true;
        }
        // Returns true once after the riders leave, then false until riders return.
        return decks.announced.remove(vehicle);
    }

    /**
     * Forgets {@code occupant}'s contact and, for a local contact on a deck
     * that persists riders, its transit attachment on the server.
     */
    public static void unboard(Entity occupant) {
        DeckContact contact = contact(occupant);
        if (contact == null) return;
        forgetContact(occupant, contact);
        // The transit attachment is cleared only for local contacts on the server whose deck
        // persists riders, matching where board sets it.
        if (!contact.remote() && !occupant.level().isClientSide() && contact.vehicle() instanceof DeckVehicle deck && deck.persistsRiders()) {
            occupant.removeAttached(CherryAttachments.TRANSIT_ABOARD);
        }
    }

    private static void forgetContact(Entity occupant, DeckContact contact) {
        ((DeckOccupant) occupant).cherry$setDeckContact(null);
        LevelDecks decks = LEVELS.get(contact.vehicle().level());
        if (decks != null) {
            Set<Entity> riders = decks.occupants.get(contact.vehicle());
            if (riders != null) {
                riders.remove(occupant);
                if (riders.isEmpty()) decks.occupants.remove(contact.vehicle());
            }
        }
    }
}
