package com.drarivel.v1.common.deck;

import net.minecraft.world.phys.AABB;

/**
 * A deck whose riders stand on individual treads of a moving belt.
 */
public interface BeltDeck extends DeckVehicle {
    /** The number of treads on the belt. */
    int treadCount();

    /** The pose a rider standing on {@code tread} is carried with. */
    VehiclePose treadPose(int tread);

    /** The tread supporting {@code selfLocalBox}, or -1 when none does. */
    int supportingTread(AABB selfLocalBox);

    /** Whether {@code tread} has run off the exposed part of the belt. */
    boolean exited(int tread);

    /** Whether {@code tread} is currently on the exposed part of the belt. */
    boolean exposed(int tread);

    /** How far {@code tread} has travelled past the end of the exposed part. */
    double pastExit(int tread);

    /** The belt's speed. */
    double speed();

    /**
     * {@code tread} if the deck is a belt and the index is within its tread count, otherwise -1.
     */
    static int treadOf(DeckVehicle deck, int tread) {
        // Any index outside [0, treadCount) is treated like a non-belt deck, so an old or corrupt
        // tread index falls back to the deck pose instead of failing.
        return deck instanceof BeltDeck b && tread >= 0 && tread < b.treadCount() ? tread : DeckContact.NO_TREAD;
    }

    /**
     * A rider's frame: the tread's pose when {@code tread} is a valid tread of a belt, otherwise
     * the deck's own pose.
     */
    static VehiclePose riderPose(DeckVehicle deck, int tread) {
        // The cast is only reached when treadOf returned a valid index, which already proved the
        // deck is a BeltDeck.
        int t = treadOf(deck, tread);
        return t == DeckContact.NO_TREAD ? deck.deckPose() : ((BeltDeck) deck).treadPose(t);
    }
}
