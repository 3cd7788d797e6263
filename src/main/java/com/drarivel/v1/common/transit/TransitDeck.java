/*
 * Supplies deck defaults for transit vehicles: riders persist, leaving falls back to the SUPPORT
 * policy, and sweeps lift, board and stop. Implementers must still provide the anchor and the
 * absent-rider store.
 */
package com.drarivel.v1.common.transit;

import com.drarivel.v1.common.deck.AbsentRider;
import com.drarivel.v1.common.deck.DeckLeavePolicy;
import com.drarivel.v1.common.deck.DeckSweep;
import com.drarivel.v1.common.deck.DeckVehicle;

import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

/**
 * Deck defaults shared by transit vehicles.
 */
public interface TransitDeck extends DeckVehicle {

    @Override
    BlockPos anchor();

    @Override
    default boolean persistsRiders() { return true; }

    @Override
    default DeckLeavePolicy leavePolicy() { return DeckLeavePolicy.SUPPORT; }

    @Override
    default DeckSweep.Policy sweepPolicy() { return DeckSweep.Policy.LIFT_BOARD_AND_STOP; }

    /**
     * Pairs with takeAbsentRider, which looks a rider up by the same id.
     */
    @Override
    void rememberAbsentRider(UUID id, AbsentRider rider);

    @Override
    @Nullable AbsentRider takeAbsentRider(UUID id);
}
