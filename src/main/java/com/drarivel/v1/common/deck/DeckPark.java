package com.drarivel.v1.common.deck;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Decides whether a vehicle is parked on a deck that holds vehicles while its
 * gates are closed.
 */
public final class DeckPark {
    /** How far below a vehicle's hull the surface probe reaches. */
    static final double SURFACE_REACH = 6.0;

    private DeckPark() {
    }

    /** Whether {@code vehicle} is currently parked on a closed deck. */
    public static boolean parked(Entity vehicle) {
        return lockedBy(vehicle);
    }

    /** Whether movement packets from {@code rootVehicle}'s driver are to be dropped. */
    public static boolean dropsDriverPackets(Entity rootVehicle) {
        return lockedBy(rootVehicle);
    }

    /** Whether rider input for {@code mount} is to be ignored. */
    public static boolean ignoresRiderInput(Entity mount) {
        return lockedBy(mount);
    }

    /**
     * The first active surface deck whose world bounds reach into the region
     * up to {@link #SURFACE_REACH} below {@code vehicle}'s hull, or
     * {@code null}.
     */
    public static @Nullable Entity surfaceUnder(Entity vehicle) {
        // Returns at once when the level has no loaded deck, so the common case costs one counter
        // read and one map lookup.
        if (!DeckRegistry.anyLoaded(vehicle.level())) return null;
        // The probe box is built lazily, only once some active surface deck is found, and is then
        // reused for every later deck.
        AABB below = null;
        for (Entity deck : DeckRegistry.vehicles(vehicle.level())) {
            if (deck == vehicle || deck.isRemoved()) continue;
            if (!(deck instanceof DeckGround.Surface surface) || !surface.surfaceActive()) continue;
            if (below == null) {
                AABB box = vehicle.getBoundingBox();
                // Spans the hull footprint from its bottom face down by SURFACE_REACH; a hull with
                // minY 64 probes Y 58 to 64.
                below = new AABB(box.minX, box.minY - SURFACE_REACH, box.minZ, box.maxX, box.minY, box.maxZ);
            }
            if (DeckRegistry.worldBounds(deck).intersects(below)) return deck;
        }
        return null;
    }

    /**
     * All three public checks share this rule: the deck must park vehicles and have its gates
     * closed; with no deck found the answer is false.
     */
    private static boolean lockedBy(Entity vehicle) {
        Entity deck;
        if (vehicle instanceof DeckVehicle) {
            // A deck vehicle is judged by the surface below it, anything
            // else by the deck it has a contact with.
            deck = surfaceUnder(vehicle);
        } else {
            DeckContact contact = DeckRegistry.contact(vehicle);
            deck = contact == null ? null : contact.vehicle();
        }
        return deck instanceof DeckVehicle parking
                && (parking.parksVehicles() && !parking.gatesOpen());
    }
}
