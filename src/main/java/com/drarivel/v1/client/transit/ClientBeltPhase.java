package com.drarivel.v1.client.transit;

/**
 * The client's dead-reckoned belt phase: a mirror of the server's ring phase
 * that advances by the synced belt velocity each tick. The first synced
 * phase, or any synced phase while the belt is stopped, seats the mirror
 * hard; otherwise a drifted mirror chases the synced phase by running at
 * double or zero speed instead of snapping.
 */
public final class ClientBeltPhase {

    /**
     * Below this speed the belt counts as stopped and a synced phase seats
     * the mirror directly.
     */
    public static final double SNAP_SPEED = 1.0e-6D;
    /**
     * A synced discrepancy larger than this many ticks of travel starts a
     * chase.
     */
    public static final double CHASE_TICKS = 3.0D;

    /**
     * Ring length; the phase always stays inside [0, ring).
     */
    private double ring;
    private double phase;
    /**
     * Phase before the last tick, the start point that rendered() blends from.
     */
    private double previous;
    private double step;
    private double velocity;
    /** -1/0/+1: the mirror is slowing down for or catching up with the
     *  synced phase. */
    private int chase;
    private boolean known;

    public ClientBeltPhase(double ring) {
        setRing(ring);
    }

    /**
     * Adapt the mirror to a new ring length. The phase is wrapped into the
     * new ring and the next synced phase seats it again.
     */
    public void setRing(double ring) {
        // The negated comparison also rejects NaN, which every ordered comparison fails.
        if (!(ring > 0.0D) || !Double.isFinite(ring)) {
            throw new IllegalArgumentException(
                "a belt ring must be positive: " + ring);
        }
        this.ring = ring;
        this.phase = wrap(this.phase, ring);
        this.previous = this.phase;
        this.step = 0.0D;
        // Clearing known makes the next synced phase snap straight in rather than start a chase
        // against a ring that has changed.
        this.known = false;
        this.chase = 0;
    }

    /** The synced velocity, in ring units per tick, used by {@link #tick}. */
    public void syncedVelocity(double velocity) {
        this.velocity = velocity;
    }

    /**
     * One synced phase observation. The first one, or any while the belt is
     * stopped, seats the mirror hard. Otherwise a discrepancy beyond
     * {@link #CHASE_TICKS} ticks of travel starts a chase in its direction,
     * and a discrepancy within one tick of travel ends it.
     */
    public void syncedPhase(double syncedPhase) {
        double target = wrap(syncedPhase, ring);
        double rate = Math.abs(velocity);
        if (!this.known || rate < SNAP_SPEED) {
            this.phase = target;
            this.previous = target;
            this.step = 0.0D;
            this.chase = 0;
            this.known = true;
            return;
        }
        double error = target - this.phase;
        // Takes the shortest way round the ring: on a ring of 10, an error of 9 becomes -1.
        error -= ring * Math.rint(error / ring);
        // The gap between 1 and 3 ticks of travel is a hysteresis band that keeps the current
        // chase so it does not toggle.
        if (Math.abs(error) > CHASE_TICKS * rate) {
            // Error in the direction of motion means the mirror is behind, so it runs faster;
            // otherwise it waits.
            chase = error * velocity > 0.0D ? 1 : -1;
        } else if (Math.abs(error) <= rate) {
            chase = 0;
        }
    }

    /** Advance one tick: double speed when catching up, still when waiting. */
    public void tick() {
        previous = phase;
        // Chase +1 gives a step of twice the velocity, -1 a step of zero.
        step = velocity * (1 + chase);
        phase = wrap(phase + step, ring);
    }

    /** The current mirror phase. */
    public double phase() {
        return phase;
    }

    public double velocity() {
        return velocity;
    }

    /** -1/0/+1 - the current chase direction. */
    public int chase() {
        return chase;
    }

    /**
     * Where the phase was {@code dt} ticks after the last {@link #tick} -
     * the renderer blends between consecutive tick positions with this.
     */
    public double rendered(float dt) {
        return wrap(previous + dt * step, ring);
    }

    static double wrap(double value, double ring) {
        // Floor-based wrapping also keeps negative values inside the ring: -1 on a ring of 10
        // gives 9.
        double wrapped = value - ring * Math.floor(value / ring);
        if (wrapped >= ring) {
            // Floating-point rounding can leave the result equal to the ring.
            wrapped -= ring;
        }
        return wrapped < 0.0D ? wrapped + ring : wrapped;
    }
}
