package com.drarivel.v1.common.physics;

import net.minecraft.world.phys.Vec3;

/**
 * The state of a rigid body in space.
 *
 * <p>Everything is in SI units. Position and linear velocity are in world
 * coordinates; the angular velocity is expressed in the body frame.
 *
 * <p>This is an immutable snapshot; the {@code with...} methods return copies.
 */
public record BodyState(
        Vec3 position,
        Quat attitude,
        Vec3 velocity,
        Vec3 angularVelocity) {

    /** A body at rest. */
    public static BodyState at(Vec3 position, Quat attitude) {
        // Both velocities start at zero; angular velocity is in the body frame as elsewhere in
        // this record.
        return new BodyState(position, attitude, Vec3.ZERO, Vec3.ZERO);
    }

    public BodyState withVelocity(Vec3 newVelocity) {
        return new BodyState(position, attitude, newVelocity, angularVelocity);
    }

    public BodyState withAngularVelocity(Vec3 newAngularVelocity) {
        return new BodyState(position, attitude, velocity, newAngularVelocity);
    }

    /**
     * Rotate first, then translate: bodyPoint is relative to the centre of mass in body axes.
     */
    public Vec3 toWorld(Vec3 bodyPoint) {
        return position.add(attitude.rotate(bodyPoint));
    }

    public Vec3 toBody(Vec3 worldPoint) {
        // Inverse of toWorld: subtract position first, then undo the rotation.
        return attitude.inverseRotate(worldPoint.subtract(position));
    }

    /** Linear velocity expressed in the body frame. */
    public Vec3 velocityInBody() {
        return attitude.inverseRotate(velocity);
    }

    /**
     * Velocity of a point rigidly attached to the body, in the body frame.
     *
     * <p>{@code v(p) = v_cm + omega x p}. This is what a force applied at the
     * point sees.
     */
    public Vec3 pointVelocityInBody(Vec3 bodyPoint) {
        // angularVelocity is already body-frame, so the cross product with a body-frame point
        // needs no rotation; only the linear part is converted.
        return velocityInBody().add(angularVelocity.cross(bodyPoint));
    }

    /** Velocity of a body-fixed point in world coordinates. */
    public Vec3 pointVelocityInWorld(Vec3 bodyPoint) {
        return attitude.rotate(pointVelocityInBody(bodyPoint));
    }
}
