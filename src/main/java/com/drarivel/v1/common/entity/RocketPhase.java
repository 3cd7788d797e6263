/*
 * Rocket flight phases, each flagged as grounded or in flight. byId maps ids back to phases by
 * ordinal, so reordering the constants changes which phase an id means.
 */
package com.drarivel.v1.common.entity;

/** Flight phase. Order matters: ids are ordinals, and the grounded phases come first. */
public enum RocketPhase {
    DOCKED(true),
    LANDED(true),
    COUNTDOWN(false),
    ASCENT(false),
    TRANSFER(false),
    DESCENT(false),
    TOUCHDOWN(false);

    private static final RocketPhase[] VALUES = values();

    private final boolean grounded;

    RocketPhase(final boolean grounded) {
        this.grounded = grounded;
    }

    public boolean grounded() {
        return this.grounded;
    }

    public boolean inFlight() {
        return !this.grounded;
    }

    public static RocketPhase byId(final int id) {
        // Out-of-range ids are clamped rather than rejected: -1 gives DOCKED and 99 gives
        // TOUCHDOWN.
        return VALUES[Math.clamp(id, 0, VALUES.length - 1)];
    }
}
