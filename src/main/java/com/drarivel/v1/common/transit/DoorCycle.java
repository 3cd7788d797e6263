package com.drarivel.v1.common.transit;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.StringRepresentable;

/**
 * The door cycle of a cabin or cargo gate: closed, opening, open, closing. Both the client's passage
 * check and the server's departure check read this machine.
 */
public final class DoorCycle {

    /**
     * Ticks of chime delay before a called cabin door starts opening.
     */
    public static final int CHIME_TO_OPEN = 10;
    /**
     * Ticks for a full open or close stroke; progress moves by 1/travel per tick.
     */
    public static final int TRAVEL = 10;
    /**
     * Ticks an open cabin door waits before it may start closing.
     */
    public static final int DWELL = 60;
    /**
     * The cargo gate dwell: 100 ticks open against the cabin's 60.
     */
    public static final int CARGO_DWELL = 100;

    private final int chimeToOpen;
    private final int travel;
    private final int dwell;

    public enum State implements StringRepresentable {
        CLOSED("closed"), OPENING("opening"), OPEN("open"), CLOSING("closing");

        public static final Codec<State> CODEC = StringRepresentable.fromEnum(State::values);
        private final String name;

        State(final String name) { this.name = name; }

        @Override
        public String getSerializedName() { return this.name; }

        /**
         * Out-of-range ordinals fall back to CLOSED rather than throwing.
         */
        public static State byOrdinal(final int ordinal) {
            State[] values = State.values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : CLOSED;
        }
    }

    //Persisted with the owner so a cycle in progress, including a pending chime, survives unloading.
    public record Saved(State state, float progress, int timer, int pending, boolean reopened) {
        public static final Codec<Saved> CODEC = RecordCodecBuilder.create(i -> i.group(
            State.CODEC.fieldOf("state").forGetter(Saved::state),
            Codec.FLOAT.fieldOf("progress").forGetter(Saved::progress),
            Codec.INT.fieldOf("timer").forGetter(Saved::timer),
            Codec.INT.fieldOf("pending").forGetter(Saved::pending),
            Codec.BOOL.fieldOf("reopened").forGetter(Saved::reopened)
        ).apply(i, Saved::new));
    }

    private State state = State.CLOSED;
    private float progress;
    private int timer;
    private int pending;
    private boolean reopened;

    public DoorCycle(final int chimeToOpen, final int travel, final int dwell) {
        this.chimeToOpen = chimeToOpen;
        // Clamped to at least 1 so the per-tick step 1/travel never divides by zero.
        this.travel = Math.max(1, travel);
        this.dwell = dwell;
    }

    public static DoorCycle cabin() { return new DoorCycle(CHIME_TO_OPEN, TRAVEL, DWELL); }

    //Cargo gates open without a chime delay and stay open longer.
    public static DoorCycle cargoGates() { return new DoorCycle(0, TRAVEL, CARGO_DWELL); }

    //Call the door. A closed door starts its chime, an open one restarts its dwell, a closing one reopens.
    public void arrive() {
        switch (this.state) {
            // A chime of 0 still waits one tick: max(1, 0) + 1 = 2, and this tick's decrement
            // leaves 1.
            case CLOSED -> this.pending = Math.max(1, this.chimeToOpen) + 1; //+1: this tick decrements once.
            case OPEN -> this.timer = this.dwell;
            case CLOSING -> {
                this.state = State.OPENING;
                this.reopened = true;
            }
            default -> { } //Already coming open.
        }
    }

    //Advances the cycle one tick. occupied = something in the doorway: it holds an open door and reopens a closing one.
    public void tick(final boolean occupied) {
        // With travel 10 the step is 0.1, so a full stroke takes 10 ticks.
        final float step = 1.0F / this.travel;
        switch (this.state) {
            case CLOSED -> {
                // Only counts down a pending chime; a closed door with pending 0 stays closed.
                if (this.pending > 0 && --this.pending == 0) {
                    this.state = State.OPENING;
                    this.reopened = false;
                    this.progress = 0.0F;
                }
            }
            case OPENING -> {
                this.progress = Math.min(1.0F, this.progress + step);
                // The epsilon absorbs float drift from repeated steps so the door lands on OPEN
                // exactly.
                if (this.progress >= 1.0F - 1.0e-6F) {
                    this.progress = 1.0F;
                    this.state = State.OPEN;
                    this.reopened = false;
                    // The dwell restarts each time the door reaches fully open.
                    this.timer = this.dwell;
                }
            }
            case OPEN -> {
                if (this.timer > 0) this.timer--;
                // The door never closes while occupied; a timer of 0 holds it open until the
                // doorway clears.
                if (this.timer == 0 && !occupied) this.state = State.CLOSING;
            }
            case CLOSING -> {
                // Reopening skips this tick's progress step and keeps the current progress, so the
                // door reverses from where it is.
                if (occupied) {
                    this.state = State.OPENING;
                    this.reopened = true;
                    return;
                }
                this.progress = Math.max(0.0F, this.progress - step);
                // The same epsilon as the opening check, so float drift still lands on CLOSED.
                if (this.progress <= 1.0e-6F) {
                    this.progress = 0.0F;
                    this.state = State.CLOSED;
                    // Clearing reopened here keeps serverPassable false once shut.
                    this.reopened = false;
                }
            }
            default -> { }
        }
    }

    public State state() { return this.state; }

    public float progress() { return this.progress; }

    public boolean pendingOpen() { return this.pending > 0; }

    //Travel is legal only with the door fully shut and no opening pending.
    public boolean mayMove() { return this.state == State.CLOSED && this.pending == 0; }

    //The door may open only when the vehicle is ready and resting at the landing.
    public static boolean mayOpen(final boolean vehicleReady, final boolean landingReady) {
        return vehicleReady && landingReady;
    }

    //Server side: the doorway stays passable while open, while closing, and while reopening after a close.
    public boolean serverPassable() {
        // Reopened marks an opening that began from a closing door, still passable; a fresh
        // opening from closed is not.
        return this.state == State.OPEN
            || this.state == State.CLOSING
            || (this.state == State.OPENING && this.reopened);
    }

    //Client side and deliberately strict: only a fully open door is passable, never a closing one.
    public static boolean clientPassable(final State state) {
        return state == State.OPEN;
    }

    public Saved save() { return new Saved(this.state, this.progress, this.timer, this.pending, this.reopened); }

    //Restores a saved cycle, clamping out-of-range values.
    public void load(final Saved saved) {
        this.state = saved.state();
        // Progress stays within 0..1; timer and pending are clamped to at least 0.
        this.progress = Math.clamp(saved.progress(), 0.0F, 1.0F);
        this.timer = Math.max(0, saved.timer());
        this.pending = Math.max(0, saved.pending());
        this.reopened = saved.reopened();
    }
}
