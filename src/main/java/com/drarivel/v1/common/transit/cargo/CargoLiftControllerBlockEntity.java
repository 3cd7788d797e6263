package com.drarivel.v1.common.transit.cargo;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.transit.TransitBlockEntities;
import com.drarivel.v1.common.transit.TransitCallButtonBlock;
import com.drarivel.v1.common.transit.TransitDispatch;
import com.drarivel.v1.common.transit.TransitPower;
import com.drarivel.v1.common.transit.TravelProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public class CargoLiftControllerBlockEntity extends BlockEntity {

    /** Ticks between scans for a reshaped or rebuilt tower. */
    public static final int SCAN_INTERVAL = 40;

    /** How long an owned platform may stay missing from a ticking chunk before the controller puts a new one in the pit. */
    public static final int RESPAWN_AFTER_TICKS = 40;

    private static final String TAG_PLATFORM = "platform";
    private static final String TAG_HALL_UP = "hall_up";
    private static final String TAG_HALL_DOWN = "hall_down";
    private static final String TAG_CAR_CALLS = "car_calls";
    private static final String TAG_HEADING = "heading";

    /** The platform this controller owns; the entity itself is looked up by this UUID. */
    @Nullable
    private UUID platform;

    @Nullable
    private CargoLiftAssembly assembly;

    /** Why the assembly would not validate, if it does not - null while it is a real tower. */
    private CargoLiftAssembly.@Nullable Reason refused;

    /** The block where the scan failed, for that message. */
    @Nullable
    private BlockPos refusedAt;

    private TransitDispatch.Calls calls = TransitDispatch.Calls.NONE;
    private TransitDispatch.Heading heading = TransitDispatch.Heading.IDLE;

    /** The scan clock starts dead, so the first tick validates a tower already standing. */
    private long lastScan = Long.MIN_VALUE;

    /**
     * Server ticks since a tagged platform was last seen. A platform that was never spawned is
     * created promptly; one that is missing while its chunk ticks gets
     * {@link #RESPAWN_AFTER_TICKS} to show up before a fresh one is spawned.
     */
    private int platformMissingTicks;

    private TransitPower power = TransitPower.forController(TransitPower.Kind.CARGO);

    private long pendingTripTicks;

    public CargoLiftControllerBlockEntity(BlockPos pos, BlockState state) {
        super(TransitBlockEntities.CARGO_LIFT_CONTROLLER, pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CargoLiftControllerBlockEntity controller) {
        if (level instanceof ServerLevel server) {
            controller.tick(server);
        }
    }

    private void tick(ServerLevel level) {
        power.tick(level, worldPosition);

        CargoLiftPlatformEntity lift = platformEntity(level);

        // Re-scan only while there is no tower or platform yet, or the platform is idle or in
        // service 1; otherwise pathClear() guards each trip.
        long now = level.getGameTime();
        // Long.MIN_VALUE marks a forced scan; testing it first also keeps now - lastScan from
        // overflowing on the very first tick.
        boolean due = lastScan == Long.MIN_VALUE || now - lastScan >= SCAN_INTERVAL;
        if (due && (assembly == null || lift == null || lift.isIdle() || lift.service() == CargoLiftPlatformEntity.SERVICE_OUT)) {
            lastScan = now;
            rescan(level, lift);
            // Look the platform up again, since rescan() may have discarded it and cleared the
            // owned UUID.
            lift = platformEntity(level); // rescan() may discard the platform on a size change
        }

        keepPlatform(level, lift);
        // keepPlatform() may have spawned a platform, so the local reference is refreshed before
        // dispatching.
        lift = platformEntity(level);

        // Dispatch needs a platform, a validated tower and no standing refusal; any of these
        // missing leaves the calls waiting.
        if (lift == null || assembly == null || refused != null) return;
        if (lift.isIdle()) dispatch(level, lift);
    }

    void rescan(ServerLevel level, @Nullable CargoLiftPlatformEntity lift) {
        Direction facing = getBlockState().getValue(CargoLiftControllerBlock.FACING);
        CargoLiftAssembly.Result result = CargoLiftAssembly.scan(
            new CargoLiftAssembly.LevelView(level), worldPosition, facing);

        if (result instanceof CargoLiftAssembly.Ready ready) {
            CargoLiftAssembly found = ready.assembly();
            boolean changed = !found.equals(assembly);
            assembly = found;
            refused = null;
            refusedAt = null;

            // The tower reshaped around the platform: a still, empty one is discarded so that
            // keepPlatform() can place one that fits; otherwise it is taken out of service.
            if (lift != null && reshaped(lift, found)) {
                // Calls above the new top landing are dropped before the reshaped platform is
                // replaced or parked.
                calls = calls.within(found.floors());
                // Only a still platform with no riders and nothing aboard is discarded, so nothing
                // is lost with it; any other stays put but out of service.
                if (!lift.moving() && !lift.hasRiders() && lift.loadAboard(level).isEmpty()) {
                    CherryMod.LOGGER.info(
                        "Cherry transit: cargo platform {} no longer fits controller {}'s {}x{} pit; placing a new one",
                        lift.getUUID(), worldPosition, found.size(), found.size());
                    lift.discard();
                    // Clearing the UUID makes keepPlatform() treat the tower as never owning a
                    // platform and spawn a fitting one at landing 1 straight away.
                    platform = null;
                    platformMissingTicks = 0;
                } else {
                    lift.setOutOfService(true);
                }
                showCalls(level, null);
                setChanged();
                // Returning here keeps the out-of-service flag set below from being cleared on the
                // same scan.
                return;
            }

            if (changed) {
                // Keep only the calls within the new tower's landings.
                calls = calls.within(found.floors());
                if (lift != null) lift.adoptAssembly(found);
                showCalls(level, lift);
                setChanged();
            }
            // A Ready scan with an unchanged shape puts a platform taken out by an earlier refusal
            // back in service.
            if (lift != null) lift.setOutOfService(false);
        } else if (result instanceof CargoLiftAssembly.Refused why) {
            // The old assembly is kept on refusal, but status() and tick() both test refused
            // first.
            refused = why.reason();
            refusedAt = why.at();
            if (lift != null) lift.setOutOfService(true);
        }
    }

    /**
     * Whether the geometry baked into {@code lift} no longer describes {@code found}'s tower. That
     * includes the facing.
     */
    static boolean reshaped(CargoLiftPlatformEntity lift, CargoLiftAssembly found) {
        // The interior corner is compared at the frame's height, so a tower raised or lowered in
        // place counts as reshaped too.
        return lift.size() != found.size()
            || !lift.interior().equals(new BlockPos(found.minX(), found.frameY(), found.minZ()))
            || lift.facing() != found.facing();
    }

    /**
     * Keep one platform: spawn it once the controller knows a tower exists, and respawn it if it
     * stays missing while its chunk is ticking.
     */
    private void keepPlatform(ServerLevel level, @Nullable CargoLiftPlatformEntity lift) {
        CargoLiftAssembly current = assembly;
        // A live platform, or no known tower, resets the missing counter so a later loss starts a
        // full wait.
        if (lift != null || current == null) {
            platformMissingTicks = 0;
            return;
        }
        if (platform == null) {
            // Never owned one: spawn it now.
            if (refused == null) {
                CargoLiftPlatformEntity placed = CargoLiftPlatformEntity.spawn(level, worldPosition, current, 1, null);
                // A failed spawn leaves platform null, so the next tick tries again.
                if (placed != null) {
                    platform = placed.getUUID();
                    heading = TransitDispatch.Heading.IDLE;
                    showCalls(level, placed);
                    setChanged();
                }
            }
            return;
        }

        // Owned one, and it is gone. If its chunk is not ticking it may only be unloaded, so wait
        // for it to come back.
        if (!level.areEntitiesActuallyLoadedAndTicking(ChunkPos.containing(BlockPos.containing(current.platformOrigin(1))))) {
            // An unloaded chunk restarts the wait, so a platform only has to be absent for
            // RESPAWN_AFTER_TICKS straight ticking ticks.
            platformMissingTicks = 0;
            return;
        }
        // With RESPAWN_AFTER_TICKS at 40, the replacement is spawned on the 40th straight missing
        // tick.
        if (++platformMissingTicks < RESPAWN_AFTER_TICKS) return;
        platformMissingTicks = 0;

        // Nothing came back: close every barrier and spawn a replacement under the old UUID.
        for (List<BlockPos> barriers : current.barriers()) {
            for (BlockPos barrier : barriers) CargoLandingBarrierBlock.setOpen(level, barrier, false);
        }
        // Reusing the old UUID keeps the saved tag pointing at the replacement.
        CargoLiftPlatformEntity back = CargoLiftPlatformEntity.spawn(level, worldPosition, current, 1, platform);
        if (back != null) {
            CherryMod.LOGGER.info("Cherry transit: respawned cargo platform {} for controller {}", platform, worldPosition);
            // The replacement takes over the standing car calls on its panel lamps.
            back.setLit(calls.car());
        }
    }

    private void awaitingPower(ServerLevel level, CargoLiftPlatformEntity lift, long ticks) {
        pendingTripTicks = ticks;
        // Zero ticks means not waiting; any positive pending trip length shows the platform as
        // awaiting power.
        lift.setAwaitingPower(ticks > 0L);
    }

    private void dispatch(ServerLevel level, CargoLiftPlatformEntity lift) {
        CargoLiftAssembly current = assembly;
        if (current == null) return;

        int landing = lift.floor();
        // nextStop() answers 0 when no call is standing, or a 1-based landing number.
        int next = TransitDispatch.nextStop(landing, heading, calls, current.floors());
        if (next == 0) {
            heading = TransitDispatch.Heading.IDLE;
            awaitingPower(level, lift, 0L);
            return;
        }
        if (next == landing) {
            // On a call already: clear it and open up here.
            calls = TransitDispatch.cleared(calls, landing, TransitDispatch.Heading.IDLE, current.floors());
            showCalls(level, lift);
            awaitingPower(level, lift, 0L);
            lift.reopen();
            return;
        }

        // An underpowered tower waits where it sits; the pending trip length feeds the status readout.
        long ticks = TravelProfile.CARGO.plan(Math.abs(current.landings().get(next - 1) - current.landings().get(landing - 1))).totalTicks();
        if (!power.mayStartTrip(level, worldPosition, TransitPower.Kind.CARGO, ticks)) {
            awaitingPower(level, lift, ticks);
            return;
        }
        awaitingPower(level, lift, 0L);

        // The power check comes first, so a blocked path is only found once the trip could be paid
        // for.
        if (!lift.pathClear(next)) {
            // The way is not clear: force a fresh scan on the next tick.
            lastScan = Long.MIN_VALUE;
            return;
        }

        TransitDispatch.Heading going = TransitDispatch.headingFor(landing, next);
        // Power is charged and the heading set only when the platform accepts the trip.
        if (lift.startTrip(next)) {
            power.tripStarted(level, worldPosition, TransitPower.Kind.CARGO, ticks);
            awaitingPower(level, lift, 0L);
            heading = going;
            setChanged();
        }
    }

    /** Called by the platform for each landing it docks at. */
    void arrived(CargoLiftPlatformEntity lift, int landing) {
        CargoLiftAssembly current = assembly;
        if (current == null || !(level instanceof ServerLevel server)) return;
        // Only calls that match the heading are cleared, so an opposite hall call at this landing
        // keeps waiting.
        calls = TransitDispatch.cleared(calls, landing, heading, current.floors());
        if (!calls.any()) heading = TransitDispatch.Heading.IDLE;
        showCalls(server, lift);
        setChanged();
    }

    /** A call from the platform's own panel. */
    public boolean carCall(int landing) {
        // Landings outside 1..floors() and calls before a tower is known are refused, and the
        // caller gets false.
        if (assembly == null || landing < 1 || landing > assembly.floors() || !(level instanceof ServerLevel server)) return false;
        calls = calls.withCar(landing);
        showCalls(server, platformEntity(server));
        setChanged();
        return true;
    }

    /** A call from a landing button. */
    public boolean hallCall(int landing, boolean up) {
        if (assembly == null || landing < 1 || landing > assembly.floors() || !(level instanceof ServerLevel server)) return false;
        calls = calls.withHall(landing, up);
        showCalls(server, platformEntity(server));
        setChanged();
        return true;
    }

    /** Light exactly the calls that are still standing: the lamp is the acknowledgement. */
    private void showCalls(ServerLevel level, @Nullable CargoLiftPlatformEntity lift) {
        CargoLiftAssembly current = assembly;
        if (current != null) {
            for (int landing = 1; landing <= current.floors(); landing++) {
                // One bit per landing; the same mask is tested against both hall masks.
                long bit = TransitDispatch.Calls.bit(landing);
                for (BlockPos button : current.buttons().get(landing - 1)) {
                    TransitCallButtonBlock.setLamps(level, button, (calls.hallUp() & bit) != 0, (calls.hallDown() & bit) != 0);
                }
            }
        }
        if (lift != null) lift.setLit(calls.car());
    }

    /** Whether the platform is carrying riders, moving, or busy outside service 1. */
    public boolean busy(Level level) {
        if (!(level instanceof ServerLevel server)) return false;
        CargoLiftPlatformEntity lift = platformEntity(server);
        // An idle platform in service 1 counts as free even while not moving.
        return lift != null && (lift.hasRiders() || lift.moving() || (!lift.isIdle() && lift.service() != CargoLiftPlatformEntity.SERVICE_OUT));
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (!(level instanceof ServerLevel server)) return;

        // The platform goes with its controller.
        CargoLiftPlatformEntity lift = platformEntity(server);
        // The platform is discarded before the tower's barriers and lamps are reset.
        if (lift != null) lift.discard();

        CargoLiftAssembly current = assembly;
        if (current != null) {
            // Close every barrier and switch off every lamp.
            for (int landing = 1; landing <= current.floors(); landing++) {
                for (BlockPos barrier : current.barriers().get(landing - 1)) CargoLandingBarrierBlock.setOpen(server, barrier, false);
                for (BlockPos button : current.buttons().get(landing - 1)) TransitCallButtonBlock.setLamps(server, button, false, false);
            }
        }
        platform = null;
    }

    @Nullable
    public CargoLiftPlatformEntity platformEntity(ServerLevel level) {
        if (platform == null) return null;
        return level.getEntity(platform) instanceof CargoLiftPlatformEntity lift && !lift.isRemoved() ? lift : null;
    }

    @Nullable
    public UUID platformUuid() {
        return platform;
    }

    @Nullable
    public CargoLiftAssembly assembly() {
        return assembly;
    }

    public CargoLiftAssembly.@Nullable Reason refused() {
        return refused;
    }

    @Nullable
    public BlockPos refusedAt() {
        return refusedAt;
    }

    public TransitDispatch.Calls calls() {
        return calls;
    }

    public void usePowerForTests(TransitPower power) {
        this.power = power;
    }

    public TransitPower powerForTests() {
        return power;
    }

    /** Prioritised: the reason the tower does not validate beats a stale notion of it. */
    public Component status() {
        if (assembly != null && refused == null) {
            return Component.translatable("message.cherry.transit.ready", assembly.floors()).append(power.describe(pendingTripTicks));
        }
        // With no assembly and no recorded refusal, FRAME_GAP is reported.
        CargoLiftAssembly.Reason reason = refused == null ? CargoLiftAssembly.Reason.FRAME_GAP : refused;
        // Point at the block that failed when we know it, falling back to the block in front of
        // the controller.
        String at =
            (refusedAt == null ? worldPosition.relative(getBlockState().getValue(CargoLiftControllerBlock.FACING)) : refusedAt).toShortString();
        return switch (reason) {
            case NOT_SQUARE -> Component.translatable("message.cherry.transit.refused.not_square", at);
            case SIZE_OUT_OF_RANGE -> Component.translatable("message.cherry.transit.refused.size_out_of_range", at);
            case FRAME_GAP -> Component.translatable("message.cherry.transit.refused.frame_gap", at);
            case PIT_BLOCKED -> Component.translatable("message.cherry.transit.refused.pit_blocked", at);
            case NO_PIT_FLOOR -> Component.translatable("message.cherry.transit.refused.no_pit_floor", at);
            case TOO_FEW_LANDINGS -> Component.translatable("message.cherry.transit.refused.too_few_landings_cargo", at);
            case TOO_TALL -> Component.translatable("message.cherry.transit.refused.too_tall_cargo", at);
            case BLOCKED -> Component.translatable("message.cherry.transit.refused.blocked", at);
            case TWO_ACCESS_SIDES -> Component.translatable("message.cherry.transit.refused.two_access_sides", at);
        };
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // With no platform owned, no tag is written, and loading reads that back as null.
        if (platform != null) output.store(TAG_PLATFORM, UUIDUtil.CODEC, platform);
        output.putLong(TAG_HALL_UP, calls.hallUp());
        output.putLong(TAG_HALL_DOWN, calls.hallDown());
        output.putLong(TAG_CAR_CALLS, calls.car());
        output.putString(TAG_HEADING, heading.name());
        power.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        platform = input.read(TAG_PLATFORM, UUIDUtil.CODEC).orElse(null);
        // Calls are built car, hall up, hall down, unlike the order they are saved in; missing
        // tags load as no calls.
        calls = new TransitDispatch.Calls(input.getLongOr(TAG_CAR_CALLS, 0L), input.getLongOr(TAG_HALL_UP, 0L), input.getLongOr(TAG_HALL_DOWN, 0L));
        try {
            heading = TransitDispatch.Heading.valueOf(input.getStringOr(TAG_HEADING, TransitDispatch.Heading.IDLE.name()));
        } catch (IllegalArgumentException ex) {
            // An unknown stored heading name falls back to IDLE instead of failing the load.
            heading = TransitDispatch.Heading.IDLE;
        }
        power.load(input);
        // Derived; recompute lazily rather than trust stale shape.
        assembly = null;
        // Resetting the scan clock makes the first tick after loading rescan at once.
        lastScan = Long.MIN_VALUE;
    }

    public List<Integer> landings() {
        return assembly == null ? List.of() : assembly.landings();
    }
}
