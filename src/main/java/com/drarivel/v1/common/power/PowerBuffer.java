package com.drarivel.v1.common.power;

/**
 * The buffer every powered thing owns: a fixed capacity in joules and a per-tick intake limit.
 */
public final class PowerBuffer {
    private final long capacity;
    private final long intake;
    private long stored;

    public PowerBuffer(long capacity, long intake) {
        if (capacity <= 0 || intake <= 0) {
            throw new IllegalArgumentException(
                    "a buffer needs a positive capacity and intake: " + capacity + ", " + intake);
        }
        this.capacity = capacity;
        this.intake = intake;
    }

    /** A buffer sized for a part whose work draws {@code draw} joules per tick while it runs. */
    public static PowerBuffer forDraw(long draw) {
        return new PowerBuffer(PowerRatings.capacity(draw), PowerRatings.intake(draw));
    }

    public long capacity() {
        return capacity;
    }

    public long intake() {
        return intake;
    }

    public long stored() {
        return stored;
    }

    /** Force the level (loading a save). */
    public void setStored(long joules) {
        // Out-of-range saved values are clamped rather than rejected, so a lowered capacity cannot
        // leave it overfull.
        stored = Math.clamp(joules, 0L, capacity);
    }

    /** The most this tick's source could put in: intake-limited and headroom-limited. */
    public long demand() {
        // Never negative, since stored stays within 0..capacity.
        return Math.min(intake, capacity - stored);
    }

    /** Accepts up to the offer, clamped to the headroom; returns what went in. */
    public long receive(long joules) {
        long before = stored;
        // Negative offers count as zero; stored + joules can overflow for offers near
        // Long.MAX_VALUE.
        stored = Math.min(capacity, stored + Math.max(0, joules));
        return stored - before;
    }

    /** Pays the whole amount or spends nothing. */
    public boolean draw(long joules) {
        // A non-positive amount always succeeds; a negative one would raise stored.
        if (stored >= joules) {
            stored -= joules;
            return true;
        }
        return false;
    }

    /** Whether a withdrawal could proceed, without withdrawing: the same test {@link #draw} applies. */
    public boolean holds(long joules) {
        return stored >= joules;
    }

    public int permille() {
        // Example: 2500 of 10000 gives 250; integer division rounds down.
        return (int) (stored * 1000 / capacity);
    }
}
