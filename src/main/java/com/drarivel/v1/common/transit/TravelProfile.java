package com.drarivel.v1.common.transit;

/**
 * A transport's motion law: ramp up to a cruise speed, hold it, ramp back down to rest.
 *
 * <p>Nothing here depends on Minecraft, and every query of a {@link Trip} returns a defined value.
 *
 * @param cruise blocks per tick at full speed, positive.
 * @param rampTicks ticks spent reaching or losing that speed, at least one.
 * @param shape how the speed changes across a ramp.
 */
public record TravelProfile(double cruise, int rampTicks, Shape shape) {

    /** How the speed changes across a ramp. */
    public enum Shape { SMOOTHSTEP, LINEAR }

    /** The elevator's profile. */
    public static final TravelProfile ELEVATOR = new TravelProfile(0.8, 20, Shape.SMOOTHSTEP);

    /** The cargo profile. */
    public static final TravelProfile CARGO = new TravelProfile(0.1, 10, Shape.LINEAR);

    public TravelProfile {
        // Written as not-greater-than-zero so a NaN cruise is also refused.
        if (!(cruise > 0) || rampTicks < 1 || shape == null) {
            throw new IllegalArgumentException(
                    "a travel profile needs a positive cruise, at least one ramp tick and a shape: "
                            + cruise + ", " + rampTicks + ", " + shape);
        }
    }

    /**
     * The solved trip for {@code distance}, negative distances counting as zero. A trip too short
     * to reach cruise rises and falls without a cruise phase, at a lower peak.
     */
    public Trip plan(double distance) {
        double d = Math.max(0, distance);
        // The two ramps together cover cruise * rampTicks; a shorter trip never reaches cruise.
        double peak;
        double cruiseTicks;
        // Example with the elevator: 0.8 * 20 = 16 blocks for both ramps, so a 40 block trip
        // cruises for (40 - 16) / 0.8 = 30 ticks, 70 ticks in all; an 8 block trip peaks at 8 / 20
        // = 0.4 blocks per tick.
        if (d >= cruise * rampTicks) {
            peak = cruise;
            cruiseTicks = (d - cruise * rampTicks) / cruise;
        } else {
            peak = d / rampTicks;
            cruiseTicks = 0;
        }
        return new Trip(d, peak, rampTicks, cruiseTicks, shape);
    }

    /**
     * One solved trip. Lengths are in blocks, times in ticks, and every query clamps to a defined
     * value.
     */
    public record Trip(double distance, double peak, double rampTicks, double cruiseTicks, Shape shape) {

        /** The trip's total length in ticks. */
        public double duration() {
            // Each ramp lasts rampTicks whether or not the trip reaches cruise; only the peak is
            // lowered.
            return 2 * rampTicks + cruiseTicks;
        }

        /**
         * The trip's length in whole ticks, rounded up, with a small tolerance so that an exact
         * duration is not pushed up by rounding error.
         */
        public long totalTicks() {
            // Without the tolerance a duration of 70.0000000001 from rounding would become 71
            // ticks.
            return (long) Math.ceil(duration() - 1e-9);
        }

        /** The distance travelled after {@code ticks}, measured from rest. */
        public double positionAt(double ticks) {
            if (ticks <= 0 || distance == 0) {
                return 0;
            }
            double total = duration();
            if (ticks >= total) {
                return distance;
            }
            if (ticks < rampTicks) {
                // Accelerating off the floor.
                return rampDistance(ticks);
            }
            // Each ramp covers half of peak * rampTicks in both shapes, so this is where the first
            // ramp ends.
            double cruiseDistance = peak * rampTicks / 2;
            if (ticks <= rampTicks + cruiseTicks) {
                return cruiseDistance + peak * (ticks - rampTicks);
            }
            // Decelerating into the stop, measured back from the end of the trip.
            return Math.min(distance, distance - rampDistance(total - ticks));
        }

        /** The speed, in blocks per tick, at {@code ticks}. */
        public double velocityAt(double ticks) {
            double total = duration();
            if (ticks <= 0 || ticks >= total || distance == 0) {
                return 0;
            }
            if (ticks < rampTicks) {
                return peak * rampFraction(ticks / rampTicks);
            }
            if (ticks <= rampTicks + cruiseTicks) {
                return peak;
            }
            // Deceleration mirrors acceleration, read from the remaining time.
            return peak * rampFraction((total - ticks) / rampTicks);
        }

        private double rampDistance(double tSinceRest) {
            double u = Math.clamp(tSinceRest / rampTicks, 0, 1);
            return switch (shape) {
                // s(u) = u^3 - u^4/2, so s(0) = 0 and s(1) = 1/2.
                case SMOOTHSTEP -> peak * rampTicks * (u * u * u - u * u * u * u / 2);
                // Constant acceleration through the whole ramp.
                case LINEAR -> peak * rampTicks * u * u / 2;
            };
        }

        private double rampFraction(double u) {
            double clamped = Math.clamp(u, 0, 1);
            return switch (shape) {
                // The derivative of the ramp distance divided by peak, so speed and position stay
                // consistent.
                case SMOOTHSTEP -> clamped * clamped * (3 - 2 * clamped);
                case LINEAR -> clamped;
            };
        }
    }
}
