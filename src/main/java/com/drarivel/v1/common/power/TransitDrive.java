package com.drarivel.v1.common.power;

import com.drarivel.v1.common.transit.TransitPower;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Energy-aware transit on one buffer. A trip starts only without debt and with its start energy
 * stored; starting takes that energy, and the rest of the trip's cost becomes debt that is settled
 * out of the buffer on later ticks.
 */
public final class TransitDrive implements TransitPower {
    private final TransitPower.Kind kind;
    private final PowerPort port;
    /** joules a trip could not take at departure; settled out of the buffer later. */
    private long owed;

    /** The energy taken when a trip of {@code tripTicks} starts, capped at the buffer's capacity. */
    public static long startEnergy(TransitPower.Kind kind, long tripTicks) {
        // Example: a 150-tick cargo trip costs 11,250,000 J, but start energy caps at the
        // 7,500,000 J buffer; 3,750,000 J becomes debt.
        return Math.min(tripEnergy(kind, tripTicks), PowerRatings.capacity(draw(kind)));
    }

    /** The full energy for a trip of {@code tripTicks}, uncapped. */
    public static long tripEnergy(TransitPower.Kind kind, long tripTicks) {
        return draw(kind) * tripTicks;
    }

    /** The drive's draw per tick of travel. */
    public static long draw(TransitPower.Kind kind) {
        return kind == TransitPower.Kind.ELEVATOR ? PowerRatings.ELEVATOR_MOVE : PowerRatings.CARGO_MOVE;
    }

    public TransitDrive(TransitPower.Kind kind) {
        this.kind = kind;
        this.port =
                new PowerPort(
                        PowerBuffer.forDraw(draw(kind)), () -> anchor, () -> false, true);
    }

    /** The position the port is keyed to, set to the station on every tick. */
    private BlockPos anchor = BlockPos.ZERO;

    /** The buffer's port, for a test or a status read. */
    public PowerPort port() {
        return port;
    }

    /** Joules still owed from trips the buffer could not cover. */
    public long owed() {
        return owed;
    }

    /** Pays the debt out of whatever the buffer holds. */
    void settleDebt() {
        if (owed > 0) {
            long pay = Math.min(owed, port.buffer().stored());
            // pay never exceeds stored, so this draw always succeeds.
            port.buffer().draw(pay);
            owed -= pay;
        }
    }

    /** The readiness for a pending trip of {@code pendingTripTicks}, or for one tick of draw when none is pending. */
    public PowerStatus status(long pendingTripTicks) {
        return port.status(needed(pendingTripTicks));
    }

    /** What {@link #status} must see stored: the trip's start energy, or one tick of draw. */
    private long needed(long pendingTripTicks) {
        return pendingTripTicks > 0 ? startEnergy(kind, pendingTripTicks) : draw(kind);
    }

    @Override
    public void tick(ServerLevel level, BlockPos anchor) {
        // Copied as immutable so a mutable position cannot move the port's key between ticks.
        this.anchor = anchor.immutable();
        port.tick(level);
        // Debt is paid after the port's intake this tick, so wired top-ups go first to the debt.
        settleDebt();
    }

    @Override
    public boolean mayStartTrip(
            ServerLevel level, BlockPos anchor, TransitPower.Kind kind, long tripTicks) {
        // Any outstanding debt blocks the next trip even with a full buffer.
        return owed == 0 && port.buffer().holds(startEnergy(kind, tripTicks));
    }

    @Override
    public void tripStarted(
            ServerLevel level, BlockPos anchor, TransitPower.Kind kind, long tripTicks) {
        long take = startEnergy(kind, tripTicks);
        // The caller is expected to have passed mayStartTrip; otherwise the draw fails silently
        // and the full start energy is still not owed.
        port.buffer().draw(take);
        owed = tripEnergy(kind, tripTicks) - take;
    }

    @Override
    public Component describe(long pendingTripTicks) {
        return Component.literal(" · ").append(port.describe(needed(pendingTripTicks)));
    }

    @Override
    public void save(ValueOutput output) {
        port.save(output, "power");
        output.putLong("power_owed", owed);
    }

    @Override
    public void load(ValueInput input) {
        port.load(input, "power", 0L);
        // A negative saved debt is read as zero.
        owed = Math.max(0L, input.getLongOr("power_owed", 0L));
    }
}
