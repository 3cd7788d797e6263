package com.drarivel.v1.common.power;

import com.drarivel.v1.common.compat.ouka.OukaGridLink;

import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.LongConsumer;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A device's power: one buffer, where the device sits, whether it has been removed and whether it
 * reads redstone. Each tick it decides the source:
 *
 * <ul>
 *   <li>wired: a live redstone signal fills the buffer and the grid is not offered the port.
 *   <li>in reach: the port is offered to the Ouka grid, which pushes into the buffer.
 *   <li>linked but out of reach: the port is still offered and demands, but the source reads NONE.
 *   <li>no link: nothing feeds the buffer.
 * </ul>
 *
 * <p>{@link #decide} is pure, so it is tested without a level.
 */
public final class PowerPort implements PoweredDevice {
    /** Ticks between reach checks, about one second. */
    static final int REACH_POLL_TICKS = 20;

    /**
     * Shared with the owner; the port fills it but never spends it.
     */
    private final PowerBuffer buffer;
    private final Supplier<BlockPos> pos;
    private final BooleanSupplier removed;
    private final boolean readsRedstone;
    // Test-only channels, null in production: demand and acceptance route into these instead of
    // the buffer.
    private final @Nullable LongSupplier testDemand;
    private final @Nullable LongConsumer testAccept;

    public record Decision(PowerSource source, boolean offer, boolean demandToGrid) {
        public static final Decision NONE = new Decision(PowerSource.NONE, false, false);
    }

    /**
     * Starts at NONE, so until the first tick the port neither demands nor is offered.
     */
    private Decision decision = Decision.NONE;
    private PowerSource source = PowerSource.NONE;
    /** same-tick non-grid credit ({@link #creditExternal}); read and cleared by {@link #tick} */
    private @Nullable PowerSource credited;
    private boolean inReach;
    /**
     * Starts at 0, so the first tick checks reach at once.
     */
    private int pollIn;
    // The grid registration's handle, one per port: minted on first use and reused from then on.
    private @Nullable Object handle;

    public PowerPort(
            PowerBuffer buffer,
            Supplier<BlockPos> pos,
            BooleanSupplier removed,
            boolean readsRedstone) {
        this(buffer, pos, removed, readsRedstone, null, null);
    }

    private PowerPort(
            PowerBuffer buffer,
            Supplier<BlockPos> pos,
            BooleanSupplier removed,
            boolean readsRedstone,
            @Nullable LongSupplier testDemand,
            @Nullable LongConsumer testAccept) {
        this.buffer = buffer;
        this.pos = pos;
        this.removed = removed;
        this.readsRedstone = readsRedstone;
        this.testDemand = testDemand;
        this.testAccept = testAccept;
    }

    /**
     * A test-only port: demand and acceptance route into the callbacks, and the decision is fixed
     * to the in-grid one.
     */
    public static PowerPort forTests(BlockPos pos, LongSupplier demand, LongConsumer accept) {
        var port = new PowerPort(new PowerBuffer(1L, 1L), () -> pos, () -> false, false, demand, accept);
        // The decision is set directly so tests see the grid offer without the link or a level.
        port.decision = new Decision(PowerSource.OUKA_GRID, true, true);
        port.source = PowerSource.OUKA_GRID;
        return port;
    }

    /**
     * Re-checks the grid reach every {@link #REACH_POLL_TICKS} ticks, decides the source, tops the
     * buffer up when wired, and offers the port to the grid when the decision says so.
     */
    public void tick(ServerLevel level) {
        BlockPos at = pos.get();
        boolean wired = readsRedstone && CherryPower.wired(level, at);
        GridLinkState link = OukaGridLink.state();
        // The reach check is throttled, but the link state is read every tick, so losing the link
        // ends the offer at once while inReach may be stale for up to 20 ticks.
        if (--pollIn <= 0) {
            pollIn = REACH_POLL_TICKS;
            inReach = link == GridLinkState.LINKED && OukaGridLink.inReach(level, at);
        }
        Decision decided = decide(wired, link, inReach);
        decision = decided;
        // The credit is consumed once: merged into this tick's source and cleared, so it lasts
        // only until the next tick.
        source = merge(decided.source(), credited);
        credited = null;
        if (decided.source() == PowerSource.WIRED) {
            // A wired port fills up to its per-tick intake limit every tick at no cost.
            buffer.receive(buffer.demand());
        }
        if (decided.offer()) {
            OukaGridLink.offer(level, this);
        }
    }

    public PowerBuffer buffer() {
        return buffer;
    }

    public PowerSource source() {
        return source;
    }

    /**
     * Credits energy from a source outside the grid decision. A positive credit is remembered and
     * shown as the source on the next {@link #tick} when the decision names none.
     */
    public void creditExternal(PowerSource source, long joules) {
        buffer.receive(joules);
        // A credit that added no energy, e.g. into a full buffer, still marks the source as long
        // as the offer was positive.
        if (joules > 0) {
            credited = source;
        }
    }

    /**
     * The displayed source: the decision while it names one, otherwise the credit, otherwise NONE.
     */
    static PowerSource merge(PowerSource decided, @Nullable PowerSource credited) {
        // A decision of NONE while linked but out of reach lets a credit show through.
        if (decided != PowerSource.NONE) {
            return decided;
        }
        return credited == null ? PowerSource.NONE : credited;
    }

    /** The player-facing status for a device whose cycle costs {@code needed}. */
    public PowerStatus status(long needed) {
        long stored = buffer.stored();
        if (source != PowerSource.NONE) {
            // Fed: ready once the buffer holds the cost, otherwise it is saving the charge up.
            return stored >= needed ? (source == PowerSource.WIRED
                    ? PowerStatus.WIRED
                    : PowerStatus.GRID) : PowerStatus.WAITING;
        }
        // Not fed: stored energy counts only when it covers a known cost; a cost of 0 reads NO_POWER.
        if (needed > 0 && stored >= needed) {
            return PowerStatus.STORED;
        }
        return PowerStatus.NO_POWER;
    }

    /** The grid link the message dispatch reads alongside the status. */
    public GridLinkState link() {
        return OukaGridLink.state();
    }

    /** The status line under the screen title; {@code needed} is the device's per-cycle cost. */
    public Component describe(long needed) {
        return PowerFormat.status(status(needed), buffer.stored(), needed, link(), CherryPower.gridReach());
    }

    /** Writes the stored energy under {@code key}; the capacity is not saved. */
    public void save(ValueOutput output, String key) {
        // Only the level is saved; on load it is clamped to whatever capacity the buffer then has.
        output.putLong(key, buffer.stored());
    }

    /** Restores the stored energy; an absent key reads {@code absent}. */
    public void load(ValueInput input, String key, long absent) {
        buffer.setStored(input.getLongOr(key, absent));
    }

    /**
     * The source decision. Wired wins over a linked grid; a linked port is offered and demands
     * whether or not it is in reach, and reach only decides the source.
     */
    public static Decision decide(boolean wired, GridLinkState link, boolean inReach) {
        if (wired) {
            // Wired ports are not offered, so the grid pushes nothing into them.
            return new Decision(PowerSource.WIRED, false, false);
        }
        if (link == GridLinkState.LINKED) {
            // Out of reach the port still demands, so the grid, not this class, decides whether
            // reach limits delivery.
            return new Decision(inReach ? PowerSource.OUKA_GRID : PowerSource.NONE, true, true);
        }
        return Decision.NONE;
    }

    /**
     * The port's one grid handle, made by {@code make} on first use and reused afterwards; held as
     * an {@code Object} so this class references no Ouka type.
     */
    public Object gridHandle(Function<? super PowerPort, ?> make) {
        Object existing = handle;
        // Not synchronized; the first make wins only while it is called from one thread.
        if (existing == null) {
            existing = make.apply(this);
            handle = existing;
        }
        return existing;
    }

    /** Installs a decision directly, for tests. */
    public void decideForTests(boolean wired, GridLinkState link, boolean inReach) {
        decision = decide(wired, link, inReach);
        source = decision.source();
    }

    @Override
    public BlockPos powerPos() {
        return pos.get();
    }

    @Override
    public long demandJoules() {
        if (testDemand != null) {
            return testDemand.getAsLong();
        }
        // Demand drops to 0 once removed or not linked, but a removed test port still reports its
        // test demand.
        return decision.demandToGrid() && !removed.getAsBoolean() ? buffer.demand() : 0L;
    }

    @Override
    public void acceptJoules(long joules) {
        // Checked before the test channel, so a removed port drops pushed energy in tests too.
        if (removed.getAsBoolean()) {
            return;
        }
        if (testAccept != null) {
            testAccept.accept(joules);
            return;
        }
        buffer.receive(joules);
    }

    @Override
    public boolean powerRemoved() {
        return removed.getAsBoolean();
    }
}
