package com.drarivel.v1.common.physics;

import net.minecraft.world.phys.Vec3;

/**
 * A gimballed thruster mounted on a body. {@code vectorPitch/Yaw} tilt the nozzle axis within its mount; the force acts
 * at the mount point, so off-centre thrust also produces torque. Throttle is clamped to {@code [-1, 1]}; negative throttle
 * is scaled by the reverse fraction.
 */
public record Thruster(Vec3 position, Quat mount, double maxThrust, double reverseFraction) {
    // Thrust axis in the mount frame before vectoring.
    private static final Vec3 NOZZLE_FORWARD = new Vec3(0.0, 0.0, 1.0);
    private static final Vec3 AXIS_X = new Vec3(1.0, 0.0, 0.0);
    private static final Vec3 AXIS_Y = new Vec3(0.0, 1.0, 0.0);

    public Thruster {
        if (!(maxThrust >= 0.0 && reverseFraction >= 0.0 && reverseFraction <= 1.0)) {
            throw new IllegalArgumentException(
                    "thrust must be non-negative and the reverse fraction within 0..1: " + maxThrust + ", " + reverseFraction);
        }
    }

    /** Applies the nozzle force at the body-attached point; returns the body-frame force. */
    public Vec3 accumulate(BodyState state, double throttle, double vectorPitchRad, double vectorYawRad, Wrench out) {
        double command = Math.clamp(throttle, -1.0, 1.0);
        // Reverse thrust is capped; for example, 1000 N of thrust with a reverse fraction of 0.4
        // at throttle -1 gives -400 N.
        double thrust = command >= 0.0 ? maxThrust * command : maxThrust * reverseFraction * command;

        if (thrust == 0.0) {
            return Vec3.ZERO;
        }

        // Yaw is applied after pitch, so the pitch tilt happens in the nozzle's own frame before
        // the yaw swings it.
        Quat vectoring = Quat.fromAxisAngle(AXIS_Y, vectorYawRad).mul(Quat.fromAxisAngle(AXIS_X, vectorPitchRad));
        Vec3 forceBody = mount.rotate(vectoring.rotate(NOZZLE_FORWARD)).scale(thrust);
        // Applying the force at the mount point lets an off-centre or vectored thrust produce
        // torque as well.
        out.addForceAt(state, position, state.attitude().rotate(forceBody));

        return forceBody;
    }
}
