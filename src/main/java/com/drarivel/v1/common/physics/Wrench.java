package com.drarivel.v1.common.physics;

import net.minecraft.world.phys.Vec3;

/**
 * A mutable sink for force in world axes and torque in body axes, with fluent returns.
 */
public final class Wrench {
    private double forceX;
    private double forceY;
    private double forceZ;
    private double torqueX;
    private double torqueY;
    private double torqueZ;

    /**
     * Accumulates; nothing here resets the totals, so a fresh Wrench is needed per sum.
     */
    public Wrench addForce(Vec3 forceWorld) {
        forceX += forceWorld.x;
        forceY += forceWorld.y;
        forceZ += forceWorld.z;
        return this;
    }

    /** Applies world force at the body point {@code bodyPoint}; torque is the body-frame arm cross body force. */
    public Wrench addForceAt(BodyState state, Vec3 bodyPoint, Vec3 forceWorld) {
        addForce(forceWorld);
        // The force is rotated into body axes before the cross product, so the torque stays in
        // body axes like the point.
        return addTorque(bodyPoint.cross(state.attitude().inverseRotate(forceWorld)));
    }

    /** Couple torque in body axes. */
    public Wrench addTorque(Vec3 torqueBody) {
        torqueX += torqueBody.x;

        torqueY += torqueBody.y;

        torqueZ += torqueBody.z;

        return this;
    }

    public Vec3 force() {
        return new Vec3(this.forceX, this.forceY, this.forceZ);
    }

    public Vec3 torque() {
        return new Vec3(this.torqueX, this.torqueY, this.torqueZ);
    }
}
