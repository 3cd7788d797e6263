package com.drarivel.v1.common.physics;

import net.minecraft.world.phys.Vec3;

/**
 * A spring-damper wheel that casts down its suspension axis against the {@link Ground}.
 *
 * <p>The spring stiffens past {@code stroke} toward a near-solid bottom-out wall; damping resists the
 * compression rate and the suspension never pulls the body down. Rolling, brake and side friction act
 * in the contact plane and scale with the load the contact carries.
 */
public record Wheel(Vec3 mount, Vec3 axis, double length, double stroke,
        double stiffness, double damping, double rollingFriction, double brakeFriction,
        double sideFriction) {

    /** The slip speed at which friction saturates. */
    public static final double SLIP_SPEED = 0.05;

    /** How hard the bottom-out wall is, relative to the spring. */
    public static final double BOTTOM_OUT = 100.0;

    /**
     * The compact constructor rejects an axis shorter than 1e-9 before normalizing it, so the
     * stored axis is always unit length; NaN values fail every comparison and are rejected too.
     */
    public Wheel {
        if (!(axis.length() > 1.0e-9 && length > 0.0 && stroke > 0.0 && stroke <= length
                && stiffness > 0.0 && damping >= 0.0
                && rollingFriction >= 0.0 && brakeFriction >= 0.0 && sideFriction >= 0.0)) {
            throw new IllegalArgumentException(
                    "a wheel needs an axis, 0 < stroke <= length, k > 0 and non-negative damping and friction");
        }
        // Contact points are mount + axis * distance, which is only a true distance because the
        // axis is unit length here.
        axis = axis.normalize();
    }

    /** What one contact reported. */
    public record Contact(double compression, double normalForce, double slipSpeed) {
        public static final Contact NONE = new Contact(0.0, 0.0, 0.0);

        public boolean touching() {
            return compression > 0.0;
        }
    }

    public Contact accumulate(BodyState state, Ground ground, double brake,
            double steer, Wrench out) {
        return accumulate(state, ground, brake, steer, 1.0, out);
    }

    /**
     * @param brake    clamped to [0, 1]
     * @param steer    the wheel's steer angle in radians about the body's up axis, 0 when unsteered
     * @param reach    how far down the suspension axis the wheel reaches, as a fraction of its length:
     *                 {@code >= 1} is the full length, {@code <= 0} tucks the wheel in and it reports
     *                 {@link Contact#NONE} without applying anything
     */
    public Contact accumulate(BodyState state, Ground ground, double brake,
            double steer, double reach, Wrench out) {
        // a tucked wheel applies nothing
        if (!(reach > 0.0)) {
            return Contact.NONE;
        }
        // A partial reach shortens the cast, and compression is measured against that shorter
        // range: with length 1.0 and reach 0.5, a hit at 0.3 compresses by 0.2.
        double range = reach >= 1.0 ? length : length * reach;
        var mountW = state.toWorld(mount);
        // the suspension axis in world space
        var down = state.attitude().rotate(axis);

        var hit = ground.cast(mountW, down, range);
        if (hit == null) {
            return Contact.NONE;
        }

        // Positive whenever the hit lies inside the range; a hit exactly at the range gives 0 and
        // touching() reads false.
        var comp = range - hit.distance();
        // the contact point in body space, where the force is applied
        var point = mount.add(axis.scale(hit.distance()));

        // velocity relative to the moving ground
        var vel = state.pointVelocityInWorld(point).subtract(hit.surfaceVelocity());
        // Positive while the contact point moves further down the axis relative to the ground, so
        // the damper adds to the spring.
        var vAlong = vel.dot(down);

        // linear into the stroke, then BOTTOM_OUT times the stiffness past it
        var over = comp > stroke ? stiffness * (BOTTOM_OUT - 1.0) * (comp - stroke) : 0.0;
        // Example: k = 1000, stroke 0.2, comp 0.25 gives 250 + 1000 * 99 * 0.05 = 5200, the slope
        // past the stroke being BOTTOM_OUT times k.
        var spring = stiffness * comp + over;
        // the damper only pushes: the suspension never pulls the body down
        var normal = Math.max(0.0, spring + damping * vAlong);

        var up = hit.normal();
        // The push acts back up the suspension axis, not along the surface normal; on a slope part
        // of it is sideways.
        var force = down.scale(-normal);
        // the share of the push that presses into the surface
        var load = normal * Math.max(0.0, -down.dot(up));

        // the way the wheel faces, projected into the contact plane
        var forward = state.attitude().rotate(Quat.fromAxisAngle(Wheel.BODY_UP, steer)
                .rotate(new Vec3(0.0, 0.0, 1.0)));
        var fwdPlane = forward.subtract(up.scale(forward.dot(up)));
        var tangent = vel.subtract(up.scale(vel.dot(up)));
        var slip = tangent.length();

        // Friction is skipped when the wheel faces straight along the normal or the push does not
        // press into the surface.
        if (fwdPlane.lengthSqr() > 1.0e-12 && load > 0.0) {
            var fwd = fwdPlane.normalize();
            var right = up.cross(fwd);
            var along = tangent.dot(fwd);
            var lat = tangent.dot(right);
            // Brake adds its friction on top of rolling friction; both scale with the pressed
            // load, not the spring force.
            var grip = friction(along, (rollingFriction + brakeFriction * Math.clamp(brake, 0.0, 1.0)) * load);
            var lateral = friction(lat, sideFriction * load);
            force = force.add(fwd.scale(grip)).add(right.scale(lateral));
        }

        // The force is in world axes and the point in body axes, which is what addForceAt expects.
        out.addForceAt(state, point, force);
        return new Contact(comp, normal, slip);
    }

    /**
     * The friction curve: linear in the slip speed up to {@link #SLIP_SPEED}, then held at {@code max},
     * always opposing the slip.
     */
    static double friction(double v, double max) {
        // Example: SLIP_SPEED 0.05 and v = 0.025 gives -0.5 * max; any |v| >= 0.05 gives the full
        // -max or +max.
        return -max * Math.clamp(v / Wheel.SLIP_SPEED, -1.0, 1.0);
    }

    /** The body's up axis, about which the wheel steers. */
    private static final Vec3 BODY_UP = new Vec3(0, 1, 0);
}
