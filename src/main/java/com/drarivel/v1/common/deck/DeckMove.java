package com.drarivel.v1.common.deck;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A rider's move resolved against one deck: the vehicle and its pose, the requested world
 * movement, the resulting world movement and the deck's clip.
 */
public record DeckMove(Entity vehicle, VehiclePose pose, Vec3 adjusted, Vec3 result,
        DeckKinematics.Clip clip) {
    /** Whether the world x movement was changed. */
    public boolean worldXCollision() {
        // Unlike the clip's flags, these compare world-space movement, so a local collision can
        // show up on either world axis.
        return !DeckKinematics.equal(adjusted.x, result.x);
    }

    /** Whether the world z movement was changed. */
    public boolean worldZCollision() {
        return !DeckKinematics.equal(adjusted.z, result.z);
    }

    public boolean verticalCollision() {
        return adjusted.y != result.y || clip.verticalCollision();
    }

    public boolean verticalCollisionBelow() {
        // The && binds before the ||: this is a downward move that was changed, or a landing on
        // the deck.
        return adjusted.y != result.y && adjusted.y < 0 || clip.landed();
    }
}
