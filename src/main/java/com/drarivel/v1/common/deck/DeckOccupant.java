package com.drarivel.v1.common.deck;

import org.jspecify.annotations.Nullable;

/**
 * An entity that can hold a deck contact and the deck move of its current movement.
 */
public interface DeckOccupant {
    /** The current deck contact, or null when there is none. */
    @Nullable DeckContact cherry$deckContact();

    /**
     * Passing null clears the contact.
     */
    void cherry$setDeckContact(@Nullable DeckContact contact);

    /** The current deck move, or null when there is none. */
    @Nullable DeckMove cherry$deckMove();

    /**
     * Passing null clears the move.
     */
    void cherry$setDeckMove(@Nullable DeckMove move);
}
