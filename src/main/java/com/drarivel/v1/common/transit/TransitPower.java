package com.drarivel.v1.common.transit;

import com.drarivel.v1.common.power.CherryPower;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The power policy of a transit controller: whether a trip may start, what starting one costs, and how
 * the pending cost is shown and persisted.
 */
public interface TransitPower {

    /** Which kind of transit controller the policy serves. */
    public enum Kind { ELEVATOR, CARGO }

    /** The power policy for a controller of the given kind. */
    static TransitPower forController(final Kind kind) { return CherryPower.transit(kind); }

    /** A policy that allows every trip and accrues nothing. */
    TransitPower FREE = new TransitPower() {
        // Stateless: nothing to tick, describe, save or load.
        @Override public void tick(final ServerLevel level, final BlockPos anchor) { }
        @Override public boolean mayStartTrip(final ServerLevel level, final BlockPos anchor,
            final Kind kind, final long tripTicks) { return true; }
        @Override public void tripStarted(final ServerLevel level, final BlockPos anchor,
            final Kind kind, final long tripTicks) { }
        @Override public Component describe(final long pendingTripTicks) { return Component.empty(); }
        @Override public void save(final ValueOutput output) { }
        @Override public void load(final ValueInput input) { }
    };

    /** A policy that refuses every trip. */
    TransitPower DENY = new TransitPower() {
        // Refuses in mayStartTrip, so tripStarted should never be reached for this policy.
        @Override public void tick(final ServerLevel level, final BlockPos anchor) { }
        @Override public boolean mayStartTrip(final ServerLevel level, final BlockPos anchor,
            final Kind kind, final long tripTicks) { return false; }
        @Override public void tripStarted(final ServerLevel level, final BlockPos anchor,
            final Kind kind, final long tripTicks) { }
        @Override public Component describe(final long pendingTripTicks) { return Component.empty(); }
        @Override public void save(final ValueOutput output) { }
        @Override public void load(final ValueInput input) { }
    };

    /** Advances the policy by one server tick. */
    void tick(ServerLevel level, BlockPos anchor);

    /** Whether a trip of {@code tripTicks} may start; callers must not move when refused. */
    boolean mayStartTrip(ServerLevel level, BlockPos anchor, Kind kind, long tripTicks);

    /** Called once a trip that passed {@link #mayStartTrip} has started. */
    void tripStarted(ServerLevel level, BlockPos anchor, Kind kind, long tripTicks);

    /** A display line for the power state given the pending trip length; may be empty. */
    Component describe(long pendingTripTicks);

    /**
     * Persists a policy's pending state with its controller; FREE and DENY write nothing.
     */
    void save(ValueOutput output);

    void load(ValueInput input);
}
