package com.drarivel.v1.common.transit;

import com.drarivel.v1.common.transit.elevator.ElevatorCabinEntity;

import net.minecraft.world.entity.player.Player;

/**
 * Single truth for "this player is inside a sealed elevator cabin".
 */
public final class TransitAir {

    private TransitAir() { }

    //True when the player rides a live cabin that seals the player's eye position.
    public static boolean insideSealedCabin(final Player player) {
        // A removed cabin never counts as sealed, even while it is still the root deck.
        return TransitRequests.rootDeck(player) instanceof ElevatorCabinEntity cabin
            && !cabin.isRemoved() && cabin.sealsEye(player.getEyePosition());
    }

    //A sealed cabin provides breathable air.
    public static boolean breathable(final Player player) { return insideSealedCabin(player); }

    //A sealed cabin keeps its rider warm.
    public static boolean warm(final Player player) { return insideSealedCabin(player); }
}
