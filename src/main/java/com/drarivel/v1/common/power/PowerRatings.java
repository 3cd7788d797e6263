package com.drarivel.v1.common.power;

/**
 * The power model's magnitudes in one place: draws in joules per server tick, stores in joules.
 */
public final class PowerRatings {
    /**
     * Converts the per-tick draws below to watts.
     */
    public static final int TICKS_PER_SECOND = 20;

    /** A turret tracking a target. */
    public static final long TURRET_TRACK = 2_500;

    /** One turret shot. */
    public static final long TURRET_FIRE = 50_000;

    /** A lift moving, per tick. */
    public static final long ELEVATOR_MOVE = 50_000;

    /** A cart moving, per tick. */
    public static final long CARGO_MOVE = 75_000;

    /** The robot's charge draw. */
    public static final long ROBOT_CHARGE = 1_000;

    /** One stun shot. */
    public static final long STUN_SHOT = 20_000;

    /** The robot's own battery. */
    public static final long ROBOT_BATTERY = 400_000;

    /** The terminal's draw. */
    public static final long TERMINAL_DRAW = 4_000;

    /** A part's buffer, in ticks of its own draw. */
    public static final int BUFFER_TICKS = 100;

    /** The intake ceiling, in multiples of the draw. */
    public static final int INTAKE_FACTOR = 2;

    /** One cell in joules; also the cap on any part's intake. */
    public static final long ONE_CELL = 100_000;

    private PowerRatings() {}

    /** {@code joulesPerTick} in watts. */
    public static long watts(long joulesPerTick) {
        return joulesPerTick * TICKS_PER_SECOND;
    }

    /** A part's buffer for its draw: {@link #BUFFER_TICKS} ticks of it. */
    public static long capacity(long draw) {
        // Example: CARGO_MOVE 75,000 J gives a 7,500,000 J buffer.
        return draw * BUFFER_TICKS;
    }

    /** The intake ceiling: {@link #INTAKE_FACTOR} times the draw, capped at {@link #ONE_CELL}. */
    public static long intake(long draw) {
        // Example: TURRET_FIRE 50,000 gives min(100,000, 100,000) = 100,000; CARGO_MOVE 75,000 is
        // capped to 100,000, not 150,000.
        return Math.min(draw * INTAKE_FACTOR, ONE_CELL);
    }
}
