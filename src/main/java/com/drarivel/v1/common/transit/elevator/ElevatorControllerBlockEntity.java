package com.drarivel.v1.common.transit.elevator;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.transit.TransitBlockEntities;
import com.drarivel.v1.common.transit.TransitCallButtonBlock;
import com.drarivel.v1.common.transit.TransitDispatch;
import com.drarivel.v1.common.transit.TransitPower;
import com.drarivel.v1.common.transit.TravelProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The elevator controller: it scans the shaft above it, keeps its cabin
 * alive, holds the hall and car calls and dispatches the cabin.
 *
 * <p>The controller owns the calls and the cabin owns its own motion.
 * Every decision happens here, against the {@link ElevatorShaft}, and the
 * cabin receives only a target floor.</p>
 */
public class ElevatorControllerBlockEntity extends BlockEntity {
    /** How often the shaft is re-scanned, in ticks. */
    public static final int SCAN_INTERVAL = 40;

    /**
     * How long a cabin may be missing from a loaded chunk before a new one
     * is spawned, in ticks.
     */
    public static final int RESPAWN_AFTER_TICKS = 40;

    private static final String TAG_CABIN = "cabin";
    private static final String TAG_HALL_UP = "hall_up";
    private static final String TAG_HALL_DOWN = "hall_down";
    private static final String TAG_CAR_CALLS = "car_calls";
    private static final String TAG_HEADING = "heading";

    private @Nullable UUID cabin;
    /** The scanned shaft, or nothing. Always re-derivable from the world. */
    private @Nullable ElevatorShaft shaft;
    /** Why the last scan found nothing, when there is no shaft to hold. */
    private ElevatorShaft.@Nullable Reason refused;
    private @Nullable BlockPos refusedAt;

    private TransitDispatch.Calls calls = TransitDispatch.Calls.NONE;
    private TransitDispatch.Heading heading = TransitDispatch.Heading.IDLE;

    /** When the shaft was last scanned. {@code Long.MIN_VALUE} forces the next scan. */
    private long lastScan = Long.MIN_VALUE;
    /** Ticks the cabin has been missing from a loaded chunk. */
    private int cabinMissingTicks;

    /** The controller's power supply. */
    private TransitPower power = TransitPower.forController(TransitPower.Kind.ELEVATOR);

    /** Ticks of the trip waiting for power, or zero. Not persisted. */
    private long pendingTripTicks;

    public ElevatorControllerBlockEntity(BlockPos pos, BlockState state) {
        super(TransitBlockEntities.ELEVATOR_CONTROLLER, pos, state);
    }

    /** Server side tick: power, shaft scan, cabin upkeep and dispatch. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ElevatorControllerBlockEntity controller) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        controller.tick(serverLevel);
    }

    private void tick(ServerLevel level) {
        power.tick(level, worldPosition);
        var cabin = cabinEntity(level);
        var now = level.getGameTime();
        // Long.MIN_VALUE is checked on its own, because now - Long.MIN_VALUE would overflow.
        var due = lastScan == Long.MIN_VALUE || now - lastScan >= SCAN_INTERVAL;
        // The scan time is only stored when a scan actually runs, so a skipped due scan stays due
        // on the next tick.
        if (mustRescan(cabin, due)) {
            lastScan = now;
            rescan(level, cabin);
        }
        keepCabin(level, cabin);
        if (cabin != null && shaft != null && cabin.isIdle()) dispatch(level, cabin);
    }

    /**
     * Whether the shaft is scanned this tick: only when a scan is due, and
     * then only without a shaft or cabin, or with the cabin idle or in
     * service state 1.
     */
    private boolean mustRescan(@Nullable ElevatorCabinEntity cabin, boolean due) {
        if (!due) return false;
        return shaft == null
                || cabin == null
                || cabin.isIdle()
                || cabin.service() == ElevatorCabinEntity.SERVICE_OUT;
    }

    /** Scan the shaft and remember the result. */
    void rescan(ServerLevel level, @Nullable ElevatorCabinEntity cabin) {
        var facing = getBlockState().getValue(ElevatorControllerBlock.FACING);
        var result = ElevatorShaft.scan(new ElevatorShaft.LevelView(level), worldPosition, facing);
        if (result instanceof ElevatorShaft.Ready ready) {
            var found = ready.shaft();
            // Floors, doors and the cabin are only touched when the shaft has really changed, not
            // on every scan.
            var changed = !found.equals(shaft);
            shaft = found;
            refused = null;
            refusedAt = null;
            if (changed) {
                // Calls to floors the shaft no longer has are dropped.
                calls = calls.within(found.floors());
                // Link every landing door to this controller.
                for (var floor = 1; floor <= found.floors(); floor++) {
                    if (level.getBlockEntity(found.landingDoor(floor)) instanceof ElevatorLandingDoorBlockEntity door) {
                        door.link(worldPosition, floor);
                    }
                }
                if (cabin != null) cabin.adoptShaft(found);
                showCalls(level, cabin);
                setChanged();
            }
            // Any good scan puts the cabin back in service, even if the shaft is the same.
            if (cabin != null) cabin.setOutOfService(false);
        } else if (result instanceof ElevatorShaft.Refused why) {
            refused = why.reason();
            refusedAt = why.at();
            if (cabin != null) cabin.setOutOfService(true);
        }
    }

    /**
     * Respawn the cabin at the first landing once it has been missing from
     * a loaded chunk for {@link #RESPAWN_AFTER_TICKS} ticks, closing every
     * landing door first.
     */
    private void keepCabin(ServerLevel level, @Nullable ElevatorCabinEntity car) {
        // The counter starts over whenever the cabin is present, was never installed, or there is
        // no shaft.
        if (cabin == null || car != null || shaft == null) {
            cabinMissingTicks = 0;
            return;
        }
        // Only a loaded chunk can show that the cabin is gone.
        if (!level.areEntitiesActuallyLoadedAndTicking(ChunkPos.containing(shaft.centre()))) {
            cabinMissingTicks = 0;
            return;
        }
        if (++cabinMissingTicks < RESPAWN_AFTER_TICKS) return;
        cabinMissingTicks = 0;
        // The doors are closed first, so none is left open onto an empty shaft.
        for (var floor = 1; floor <= shaft.floors(); floor++) ElevatorLandingDoorBlock.setOpen(level, shaft.landingDoor(floor), false);
        // The old UUID is passed in, so the controller's stored cabin id is reused.
        var respawned = ElevatorCabinEntity.spawn(level, worldPosition, shaft, 1, cabin);
        if (respawned != null) {
            CherryMod.LOGGER.info("Cherry transit: respawned cabin {} for controller {}", cabin, worldPosition);
            respawned.setLit(calls.car());
        }
    }

    /** Remember the trip waiting for power and show it on the cabin; zero clears it. */
    private void awaitingPower(ServerLevel level, ElevatorCabinEntity cabin, long estimate) {
        pendingTripTicks = estimate;
        cabin.setAwaitingPower(estimate > 0);
    }

    /**
     * Pick the cabin's next stop and start the trip when power allows.
     *
     * <p>When the next stop is the floor the cabin already stands on, the
     * calls there are cleared and the doors reopen.</p>
     */
    private void dispatch(ServerLevel level, ElevatorCabinEntity cabin) {
        var current = shaft;
        if (current == null) return;
        var at = cabin.floor();
        // A stop of 0 means no call is pending.
        var next = TransitDispatch.nextStop(at, heading, calls, current.floors());
        if (next == 0) {
            heading = TransitDispatch.Heading.IDLE;
            awaitingPower(level, cabin, 0);
            return;
        }
        if (next == at) {
            calls = TransitDispatch.cleared(calls, at, TransitDispatch.Heading.IDLE, current.floors());
            showCalls(level, cabin);
            awaitingPower(level, cabin, 0);
            cabin.reopen();
            return;
        }
        var estimate = TravelProfile.ELEVATOR
                .plan(Math.abs(current.landings().get(next - 1) - current.landings().get(at - 1)))
                .totalTicks();
        if (!power.mayStartTrip(level, worldPosition, TransitPower.Kind.ELEVATOR, estimate)) {
            awaitingPower(level, cabin, estimate);
            return;
        }
        // The wait is cleared once power allows the trip, even if the path then turns out to be
        // blocked.
        awaitingPower(level, cabin, 0);
        // A blocked path is a pause: the cabin keeps its calls.
        if (!cabin.pathClear(next)) {
            // Force a rescan on the next tick.
            lastScan = Long.MIN_VALUE;
            return;
        }
        // Head from the current floor towards the next stop.
        var towards = TransitDispatch.headingFor(at, next);
        // Power and heading are only committed when the cabin accepts the trip.
        if (cabin.startTrip(next)) {
            power.tripStarted(level, worldPosition, TransitPower.Kind.ELEVATOR, estimate);
            awaitingPower(level, cabin, 0);
            heading = towards;
            setChanged();
        }
    }

    /** Clear the calls a stop answered and refresh the indicators. */
    void arrived(ElevatorCabinEntity cabin, int floor) {
        var current = shaft;
        if (current == null || !(level instanceof ServerLevel level)) return;
        calls = TransitDispatch.cleared(calls, floor, heading, current.floors());
        // Heading goes back to idle once every call is answered.
        if (!calls.any()) heading = TransitDispatch.Heading.IDLE;
        showCalls(level, cabin);
        setChanged();
	}

    /**
     * Add a call from inside the cabin.
     *
     * @return {@code false} when the shaft does not serve the floor.
     */
    public boolean carCall(int floor) {
        // Floors are 1-based, so valid floors run from 1 to floors().
        if (shaft == null || floor < 1 || floor > shaft.floors()) return false;
        if (!(level instanceof ServerLevel level)) return false;
        calls = calls.withCar(floor);
        showCalls(level, cabinEntity(level));
        setChanged();
        return true;
    }

    /**
     * Add a hall call.
     *
     * @param landing which floor's hall.
     * @param up      whether the up button was pressed.
     */
    public boolean hallCall(int landing, boolean up) {
        if (shaft == null || landing < 1 || landing > shaft.floors()) return false;
        if (!(level instanceof ServerLevel level)) return false;
        calls = calls.withHall(landing, up);
        showCalls(level, cabinEntity(level));
        setChanged();
        return true;
    }

    /** Light the hall buttons and the cabin's panel to match the pending calls. */
    private void showCalls(ServerLevel level, @Nullable ElevatorCabinEntity cabin) {
        var current = shaft;
        if (current != null) {
            for (var floor = 1; floor <= current.floors(); floor++) {
                // The same floor bit is tested against both the up and the down hall masks.
                var bit = TransitDispatch.Calls.bit(floor);
                // Each landing's buttons light for the calls made at that landing.
                for (BlockPos button : current.buttons().get(floor - 1)) {
                    TransitCallButtonBlock.setLamps(
                            level, button, (calls.hallUp() & bit) != 0, (calls.hallDown() & bit) != 0);
                }
            }
        }
        if (cabin != null) cabin.setLit(calls.car());
    }

    public boolean install(ServerLevel level) {
        if (shaft == null || refused != null || cabin != null) return false;
        var spawned = ElevatorCabinEntity.spawn(level, worldPosition, shaft, 1, null);
        if (spawned == null) return false;
        cabin = spawned.getUUID();
        heading = TransitDispatch.Heading.IDLE;
        showCalls(level, spawned);
        setChanged();
        return true;
    }

    /** Whether the cabin is in use: carrying riders, moving, or busy outside service state 1. */
    public boolean busy(Level level) {
        if (!(level instanceof ServerLevel server)) return false;
        var cabin = cabinEntity(server);
        // A cabin in service state 1 is not counted as busy unless it has riders or is moving.
        return cabin != null
                && (cabin.hasRiders()
                        || cabin.moving()
                        || !cabin.isIdle() && cabin.service() != ElevatorCabinEntity.SERVICE_OUT);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (!(level instanceof ServerLevel level)) return;
        var cabin = cabinEntity(level);
        var current = shaft;
        if (cabin != null) {
            // The cabin is removed and dropped as an item at the first landing's standing point,
            // or at the controller without a shaft.
            cabin.discard();
            var drop = current != null ? current.standingPoint(1) : Vec3.atCenterOf(pos);
            Block.popResource(
                    level, BlockPos.containing(drop), new ItemStack(CherryItems.ELEVATOR_CABIN));
        }
        if (current != null) {
            for (var floor = 1; floor <= current.floors(); floor++) {
                ElevatorLandingDoorBlock.setOpen(level, current.landingDoor(floor), false);
                // Unlinking with floor 0 makes call buttons skip the door, since they only take
                // landings of 1 and above.
                if (level.getBlockEntity(current.landingDoor(floor)) instanceof ElevatorLandingDoorBlockEntity d) d.link(null, 0);
                for (BlockPos button : current.buttons().get(floor - 1)) TransitCallButtonBlock.setLamps(level, button, false, false);
            }
        }
        this.cabin = null;
    }

    /** The installed cabin, only when it is loaded and not removed. */
    public @Nullable ElevatorCabinEntity cabinEntity(ServerLevel level) {
        if (cabin == null) return null;
        return level.getEntity(cabin) instanceof ElevatorCabinEntity elevator && !elevator.isRemoved() ? elevator : null;
    }

    @Nullable
    public UUID cabinUuid() {
        return cabin;
    }

    /** The verified shaft, or {@code null} when there is not one. */
    public @Nullable ElevatorShaft shaft() {
        return shaft;
    }

    /** Why the last scan found no shaft, or {@code null}. */
    public ElevatorShaft.@Nullable Reason refused() {
        return refused;
    }

    /** Where that refusal stands. Meaningless when {@link #refused} is {@code null}. */
    public @Nullable BlockPos refusedAt() {
        return refusedAt;
    }

    public TransitDispatch.Calls calls() {
        return calls;
    }

    /** Test seam: replace the power supply. */
    public void usePowerForTests(TransitPower power) {
        this.power = power;
    }

	public TransitPower powerForTests() {
		return power;
	}

    public Component status() {
        if (shaft != null && refused == null) {
            return Component.translatable("message.cherry.transit.ready", shaft.floors())
                    .append(power.describe(pendingTripTicks));
        }
        // With no shaft and no refusal, which is the case before the first scan, the status reads
        // as no rail.
        var why = refused == null ? ElevatorShaft.Reason.NO_RAIL : refused;
        var at = refusedAt == null ? worldPosition.above().toShortString() : refusedAt.toShortString();
        return switch (why) {
            case NO_RAIL -> Component.translatable("message.cherry.transit.refused.no_rail", at);
            case RAIL_FACING -> Component.translatable("message.cherry.transit.refused.rail_facing", at);
            case TOO_TALL -> Component.translatable("message.cherry.transit.refused.too_tall", at);
            case TOO_FEW_LANDINGS -> Component.translatable("message.cherry.transit.refused.too_few_landings", at);
            case TOO_MANY_LANDINGS -> Component.translatable("message.cherry.transit.refused.too_many_landings", at);
            case LANDINGS_TOO_CLOSE -> Component.translatable("message.cherry.transit.refused.landings_too_close", at);
            case RAIL_TOO_SHORT -> Component.translatable("message.cherry.transit.refused.rail_too_short", at);
            case BLOCKED -> Component.translatable("message.cherry.transit.refused.blocked", at);
        };
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (cabin != null) output.store(TAG_CABIN, UUIDUtil.CODEC, cabin);
        output.putLong(TAG_HALL_UP, calls.hallUp());
        output.putLong(TAG_HALL_DOWN, calls.hallDown());
        output.putLong(TAG_CAR_CALLS, calls.car());
        output.putString(TAG_HEADING, heading.name());
        power.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.cabin = input.read(TAG_CABIN, UUIDUtil.CODEC).orElse(null);
        // The constructor takes car, then hall up, then hall down, which is not the order they are
        // saved in.
        calls = new TransitDispatch.Calls(
                input.getLongOr(TAG_CAR_CALLS, 0L), input.getLongOr(TAG_HALL_UP, 0L), input.getLongOr(TAG_HALL_DOWN, 0L));
        try {
            heading = TransitDispatch.Heading.valueOf(
                    input.getStringOr(TAG_HEADING, TransitDispatch.Heading.IDLE.name()));
        } catch (IllegalArgumentException corrupt) {
            // An unknown heading falls back to idle.
            heading = TransitDispatch.Heading.IDLE;
        }
        power.load(input);
        // The shaft is never saved, and forcing a scan rebuilds it from the world on the first
        // tick.
        shaft = null;
        lastScan = Long.MIN_VALUE;
    }

    /** The landing heights, or none without a shaft. */
    public List<Integer> landings() {
        return shaft == null ? List.of() : shaft.landings();
    }
}
