package com.drarivel.v1.common.deck;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Something a body can stand on while it moves.
 */
public interface DeckVehicle {
    /** The walkable volume, local space - what bodies stand on and collide with. */
    DeckShape deckShape();

    /** The deck's placement in the world for this tick. */
    VehiclePose deckPose();

    /** How riders leave the deck. */
    default DeckLeavePolicy leavePolicy() {
        return DeckLeavePolicy.SUPPORT;
    }

    /** Whether the deck's gates are open. Open by default. */
    default boolean gatesOpen() {
        return true;
    }

    /** The deck's world bounds combined with the entity's bounding box. */
    default AABB planOutline() {
        // Default methods that cast this to Entity assume every implementation is an Entity.
        Entity self = (Entity) this;
        return DeckRegistry.worldBounds(self).minmax(self.getBoundingBox());
    }

    /**
     * The local-space footprint a body must be over to count as resting on the deck. Defaults to the bounds of
     * {@link #deckShape}.
     */
    default AABB leaveFootprint() {
        return deckShape().bounds();
    }

    /** What the sweep does about bodies in the deck's way ({@link DeckSweep.Policy}). */
    default DeckSweep.Policy sweepPolicy() {
        return DeckSweep.Policy.NONE;
    }

    /** Whether this deck keeps records of absent riders so they can be restored to it. */
    default boolean persistsRiders() {
        return false;
    }

    /** Store a rider this deck released, for restoring later. Does nothing by default. */
    default void rememberAbsentRider(UUID rider, AbsentRider record) {}

    /** Take back a rider stored by {@link #rememberAbsentRider}, or {@code null} if none waiting. */
    default @Nullable AbsentRider takeAbsentRider(UUID rider) {
        return null;
    }

    /** The block position this deck is anchored at; defaults to the block containing the pose's origin. */
    default BlockPos anchor() {
        // BlockPos.containing floors each coordinate, so an origin at x = -0.2 anchors to block x
        // = -1.
        return BlockPos.containing(deckPose().origin());
    }

    /** Whether vehicles may be parked on this deck. */
    default boolean parksVehicles() {
        return false;
    }

}
