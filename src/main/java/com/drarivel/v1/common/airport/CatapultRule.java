package com.drarivel.v1.common.airport;

/**
 * Pure rules of the deck catapult: an aircraft on the track at high throttle is pushed along it
 * at a fixed acceleration until it reaches launch speed. Free of entity and level access, so the
 * rules can be exercised without a server.
 */
public final class CatapultRule {
    /** Throttle the pilot must hold for the catapult to push. */
    public static final double MIN_THROTTLE = 0.9;

    /** Along-track acceleration in m/s². */
    public static final double ACCELERATION = 30.0;

    /** The along-track speed in m/s at which the launch is spent. */
    public static final double LAUNCH_SPEED = 75.0;

    private CatapultRule() {
    }

    /**
     * The along-track speed gained over {@code dt} seconds. Only on the track, at or above
     * {@link #MIN_THROTTLE}, never while braking and never once at launch speed; the gain is capped
     * at the remaining difference to launch speed, so it never overshoots.
     */
    public static double push(boolean onTrack, double throttle, double brake, double speedAlongTrack, double dt) {
        // Any brake above zero cancels the push. At exactly 0.9 throttle the catapult still
        // pushes.
        if (!onTrack || throttle < MIN_THROTTLE || brake > 0.0 || speedAlongTrack >= LAUNCH_SPEED) {
            return 0.0;
        }
        // For example, at 70 m/s with dt 0.5 the gain is min(15, 5) = 5, landing exactly on 75.
        return Math.min(ACCELERATION * dt, LAUNCH_SPEED - speedAlongTrack);
    }
}
