package com.drarivel.v1.common.firearm;

/**
 * A complete description of one gun: times in ticks, angles in degrees,
 * distance in metres. Every value is checked when the record is built.
 */
public record FirearmType(
        String id,
        Action action,
        int capacity,

        /** Ticks between shots. */
        int cycleTicks,

        /** A reload that keeps a chambered round. */
        int tacticalReloadTicks,

        /** A reload that starts from an empty gun. Not shorter than the tactical one. */
        int emptyReloadTicks,

        /** Ticks to bring the gun up after it is drawn. */
        int drawTicks,

        int pellets,

        /** Spread, in degrees, of each shot while not aiming down the sights. Hip fire. */
        double spreadDegrees,

        /**
         * The same, while aiming down the sights. Given by hand for every gun,
         * not derived. Must not be larger than `spreadDegrees`.
         */
        double aimSpreadDegrees,

        double rangeMetres,
        float damage,

        double penetration,

        /** The most things one shot punches through. */
        int maxPierced,

        /**
         * Heat each shot adds; no more than 1. `heatDecayPerTick` bleeds it
         * back off every tick.
         */
        double heatPerShot,
        double heatDecayPerTick,

        /** Extra spread, in degrees, that a hot barrel adds to each shot. */
        double heatSpreadDegrees,

        /** How far, in degrees, the barrel kicks up per shot. */
        double recoilPitchDegrees,

        double recoilImpulse,

        boolean suppressed,
        boolean laser) {

    /**
     * How the gun cycles between shots. `BOLT` and `PUMP` are worked by hand;
     * only `AUTO` keeps firing while the trigger is held.
     */
    public enum Action {
        AUTO,
        SEMI,
        BOLT,
        PUMP;

        /** Manual loading: each round is worked by hand. */
        public boolean manual() {
            // Only BOLT and PUMP count; SEMI is neither manual nor automatic.
            return this == BOLT || this == PUMP;
        }

        /**
         * Hold the trigger and the gun carries on. Every other action answers
         * one pull with one shot.
         */
        public boolean automatic() {
            return this == AUTO;
        }
    }

    /** The largest magazine a gun may declare. */
    public static final int MAX_CAPACITY = 128;

    /**
     * Checks run in order and stop at the first failure, so only the earliest broken rule is
     * reported.
     */
    public FirearmType {
        if (id == null || !id.matches("[a-z0-9_]+")) {
            throw new IllegalArgumentException(
                    "a firearm id is lower-case letters, digits and underscores: " + id);
        }
        if (action == null) throw new IllegalArgumentException(id + ": no action");
        if (capacity < 1 || capacity > MAX_CAPACITY) {
            throw new IllegalArgumentException(id + ": capacity " + capacity
                    + " is outside 1.." + MAX_CAPACITY);
        }
        // Zero cycle ticks is refused here, which also keeps roundsPerMinute from dividing by
        // zero; a draw of zero ticks is allowed.
        if (cycleTicks < 1 || tacticalReloadTicks < 1
                || emptyReloadTicks < tacticalReloadTicks
                || drawTicks < 0) {
            throw new IllegalArgumentException(id
                    + ": a time is out of order (cycle " + cycleTicks
                    + ", tactical " + tacticalReloadTicks
                    + ", empty " + emptyReloadTicks
                    + ", draw " + drawTicks + ")");
        }
        // Every shot fires at least one pellet; zero pierced means the shot stops at the first
        // thing it hits.
        if (pellets < 1 || maxPierced < 0) {
            throw new IllegalArgumentException(id
                    + ": pellets " + pellets + ", pierced " + maxPierced);
        }
        // The float damage is widened to double so one loop covers every number; NaN fails
        // isFinite, so it cannot slip past the ordering checks below.
        for (double value : new double[] {spreadDegrees, aimSpreadDegrees, rangeMetres,
                damage, penetration, heatPerShot, heatDecayPerTick, heatSpreadDegrees,
                recoilPitchDegrees, recoilImpulse}) {
            if (!Double.isFinite(value) || value < 0.0) {
                throw new IllegalArgumentException(id
                        + ": every number must be finite and not negative, got " + value);
            }
        }
        // Zero spread and zero heat are allowed, but range and damage must be strictly positive.
        if (aimSpreadDegrees > spreadDegrees || rangeMetres <= 0.0 || damage <= 0.0
                || heatPerShot > 1.0) {
            throw new IllegalArgumentException(id + ": aimed spread " + aimSpreadDegrees
                    + " above the hip spread " + spreadDegrees
                    + ", range " + rangeMetres
                    + ", damage " + damage
                    + " or heat per shot " + heatPerShot + " makes no sense");
        }
    }

    /** Rounds per minute, for the description line: 1200 / cycleTicks. */
    public double roundsPerMinute() {
        // Twenty ticks a second gives 1200 ticks a minute: a cycle of 2 ticks is 600 rounds per
        // minute, a cycle of 24 is 50.
        return 1200.0 / cycleTicks;
    }
}
