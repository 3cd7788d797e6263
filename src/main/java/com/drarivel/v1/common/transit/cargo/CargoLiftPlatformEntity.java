package com.drarivel.v1.common.transit.cargo;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.deck.AbsentRider;
import com.drarivel.v1.common.deck.DeckContact;
import com.drarivel.v1.common.deck.DeckGround;
import com.drarivel.v1.common.deck.DeckKinematics;
import com.drarivel.v1.common.deck.DeckPhysics;
import com.drarivel.v1.common.deck.DeckRegistry;
import com.drarivel.v1.common.deck.DeckShape;
import com.drarivel.v1.common.deck.DeckSweep;
import com.drarivel.v1.common.deck.DeckVehicle;
import com.drarivel.v1.common.deck.VehiclePose;
import com.drarivel.v1.common.transit.DoorCycle;
import com.drarivel.v1.common.transit.TransitClientGate;
import com.drarivel.v1.common.transit.TransitDeck;
import com.drarivel.v1.common.transit.TransitEntities;
import com.drarivel.v1.common.transit.TransitFrames;
import com.drarivel.v1.common.transit.TransitRequests;
import com.drarivel.v1.common.transit.TravelProfile;
import com.drarivel.v1.common.transit.TripState;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The cargo lift's moving platform.
 *
 * <p>It rides between the landings of a {@link CargoLiftAssembly} and is driven by its
 * {@link CargoLiftControllerBlockEntity}: the controller starts trips with {@link #startTrip}
 * and hears of arrivals through {@link CargoLiftControllerBlockEntity#arrived}. Motion runs on
 * the server only; the client mirrors floor, gate, service and motion state through synced
 * entity data.
 */
public class CargoLiftPlatformEntity extends Entity implements TransitDeck, DeckGround.Surface, GeoEntity {

    /** Ticks an obstructed platform holds before returning to its departure floor. */
    public static final int OBSTRUCTION_HOLD_TICKS = 20;

    /** Empty ticks before an orphaned platform removes itself (10 seconds). */
    public static final int ORPHAN_EMPTY_TICKS = 200;

    /** Ticks between controller revalidations (1 second). */
    static final int CONTROLLER_CHECK_INTERVAL = 20;

    /** Ticks the client must see the platform resting at its landing before trusting the gate state. */
    public static final int CLIENT_REST_TICKS = 2;

    /** Client movement below this per tick counts as at rest. */
    static final double REST_STEP = 0.0001;

    /** How close the client position must be to the landing level to count as at the landing. */
    static final double REST_LANDING = 0.004;

    /** Horizontal inset of the shaft probe, so blocks merely touching its sides do not count. */
    static final double BLOCK_SENSE_INSET = 0.001;

    /** Beacon spin in degrees per tick — 120 deg/s at 20 TPS. */
    public static final float BEACON_DEGREES_PER_TICK = 6.0F;

    /** How far above the deck the load search reaches. */
    static final double RIDER_SEARCH_UP = 6.0;

    static final RawAnimation[] IDLE = idleClips();

    public static final byte SERVICE_READY = 0;
    public static final byte SERVICE_OUT = 1;
    public static final byte SERVICE_OBSTRUCTED = 2;

    /** A trip refused because a rider would hit an overhang — retryable. */
    public static final byte SERVICE_OVERHANG = 3;

    private static final EntityDataAccessor<Direction> DATA_FACING =
            SynchedEntityData.defineId(CargoLiftPlatformEntity.class, EntityDataSerializers.DIRECTION);
    private static final EntityDataAccessor<Integer> DATA_SIZE =
            SynchedEntityData.defineId(CargoLiftPlatformEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<BlockPos> DATA_INTERIOR =
            SynchedEntityData.defineId(CargoLiftPlatformEntity.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<String> DATA_LANDINGS =
            SynchedEntityData.defineId(CargoLiftPlatformEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> DATA_SIDES =
            SynchedEntityData.defineId(CargoLiftPlatformEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_FLOOR =
            SynchedEntityData.defineId(CargoLiftPlatformEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_TARGET =
            SynchedEntityData.defineId(CargoLiftPlatformEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> DATA_GATE =
            SynchedEntityData.defineId(CargoLiftPlatformEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> DATA_GATE_PROGRESS =
            SynchedEntityData.defineId(CargoLiftPlatformEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_VELOCITY =
            SynchedEntityData.defineId(CargoLiftPlatformEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Long> DATA_LIT =
            SynchedEntityData.defineId(CargoLiftPlatformEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Byte> DATA_SERVICE =
            SynchedEntityData.defineId(CargoLiftPlatformEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> DATA_AWAITING_POWER =
            SynchedEntityData.defineId(CargoLiftPlatformEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_MOVING =
            SynchedEntityData.defineId(CargoLiftPlatformEntity.class, EntityDataSerializers.BOOLEAN);

    private static final String TAG_CONTROLLER = "controller";
    private static final String TAG_FACING = "facing";
    private static final String TAG_SIZE = "size";
    private static final String TAG_INTERIOR = "interior";
    private static final String TAG_LANDINGS = "landings";
    private static final String TAG_SIDES = "sides";
    private static final String TAG_TRIP = "trip";
    private static final String TAG_GATES = "gates";
    private static final String TAG_ABSENT = "absent_riders";
    private static final String TAG_FLOOR = "floor";
    private static final String TAG_SERVICE = "service";
    private static final String TAG_HOLD = "hold";
    private static final String TAG_RETURN = "return_floor";
    private static final String TAG_LIT = "lit";
    private static final String TAG_OPEN_LANDING = "open_landing";

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    private final DoorCycle gates = DoorCycle.cargoGates();
    private final Map<UUID, AbsentRider> absentRiders = new HashMap<>();

    // Identity.
    @Nullable
    private BlockPos controller;
    private List<Integer> landings = List.of();
    private List<Direction> sides = List.of();

    // State.
    private int floor = 1;
    @Nullable
    private TripState trip;
    private TravelProfile.@Nullable Trip plan;
    private byte service = SERVICE_READY;
    private int hold;
    private int returnFloor;
    private double velocity;
    private boolean movedThisTick;
    private int openLanding; // 0 = none
    private boolean orphan;
    private int orphanEmptyTicks;
    private long lastTickTime = Long.MIN_VALUE;
    @Nullable
    private BlockPos overhangAt; // the offending overhang cell, while the call is refused over it
    // Diagnostics counter, not saved.
    private int obstructions;

    // Game times of the last arrival and gate transitions, for observers.
    private long arrivedAt = Long.MIN_VALUE;
    private long openingAt = Long.MIN_VALUE;
    private long openedAt = Long.MIN_VALUE;
    private long closingAt = Long.MIN_VALUE;

    // Client-local.
    private int atRestTicks;
    private double lastClientY = Double.NaN;
    private float beaconAngle;
    private float beaconAngleO;

    public CargoLiftPlatformEntity(EntityType<? extends CargoLiftPlatformEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Spawns and registers a platform for a completed frame, resting at {@code floor}.
     *
     * @param id the UUID to give the platform, or {@code null} to let the entity allocate its own
     */
    @Nullable
    public static CargoLiftPlatformEntity spawn(ServerLevel level, BlockPos controller,
                                                CargoLiftAssembly assembly, int floor, @Nullable UUID id) {
        CargoLiftPlatformEntity platform = TransitEntities.CARGO_LIFT_PLATFORM
                .create(level, EntitySpawnReason.TRIGGERED);
        if (platform == null) {
            return null;
        }
        if (id != null) {
            platform.setUUID(id);
        }
        platform.controller = controller.immutable();
        // Identity up front, so even the first synced tick reads a sized platform.
        platform.entityData.set(DATA_SIZE, assembly.size());
        platform.entityData.set(DATA_INTERIOR, new BlockPos(assembly.minX(), assembly.frameY(), assembly.minZ()));
        platform.adoptAssembly(assembly);
        // A requested floor outside 1..floors is clamped to the nearest end.
        platform.floor = Math.clamp(floor, 1, assembly.floors());
        Vec3 position = assembly.platformOrigin(platform.floor);
        // The position is set before publish and addFreshEntity, so the first sync shows the
        // platform at its landing.
        platform.snapTo(position.x, position.y, position.z, assembly.facing().toYRot(), 0.0F);
        platform.publish();
        // Returns null when the level refuses the entity, as it does when create fails.
        return level.addFreshEntity(platform) ? platform : null;
    }

    /**
     * Rebinds the platform to a (re-validated) assembly — facing, landing levels and access
     * sides all come from the new frame. A resting platform takes the landing it sits exactly
     * on as its floor, or else the nearest one; a platform in flight keeps its floor.
     */
    void adoptAssembly(CargoLiftAssembly assembly) {
        entityData.set(DATA_FACING, assembly.facing());
        setYRot(assembly.facing().toYRot());
        landings = List.copyOf(assembly.landings());
        sides = List.copyOf(assembly.accessSides());
        entityData.set(DATA_LANDINGS, encodeInts(landings));
        entityData.set(DATA_SIDES, encodeSides(sides));
        if (trip == null && !landings.isEmpty()) {
            // Keep a landing only when resting exactly on it; otherwise take the nearest one.
            int kept = assembly.landingAt((int) Math.round(getY()));
            floor = kept != 0 && Math.abs(getY() - assembly.landingY(kept)) < 1.0e-9
                    ? kept
                    : nearestLanding(getY());
        }
        // With no landings the floor becomes 1; otherwise it is clamped to 1..landings.size().
        floor = Math.clamp(floor, 1, Math.max(1, landings.size()));
    }

    /** The landing nearest a level — ties go to the lower index. */
    private int nearestLanding(double y) {
        int best = 1;
        for (int f = 2; f <= landings.size(); f++) {
            // A strict comparison, so on an equal distance the lower landing keeps its place.
            if (Math.abs(landings.get(f - 1) - y) < Math.abs(landings.get(best - 1) - y)) {
                best = f;
            }
        }
        return best;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_FACING, Direction.NORTH);
        builder.define(DATA_SIZE, CargoPlatformGeometry.MIN_SIZE);
        builder.define(DATA_INTERIOR, BlockPos.ZERO);
        builder.define(DATA_LANDINGS, "");
        builder.define(DATA_SIDES, "");
        builder.define(DATA_FLOOR, 1);
        builder.define(DATA_TARGET, 0);
        builder.define(DATA_GATE, (byte) DoorCycle.State.CLOSED.ordinal());
        builder.define(DATA_GATE_PROGRESS, 0.0F);
        builder.define(DATA_VELOCITY, 0.0F);
        builder.define(DATA_LIT, 0L);
        builder.define(DATA_SERVICE, SERVICE_READY);
        builder.define(DATA_AWAITING_POWER, false);
        builder.define(DATA_MOVING, false);
    }

    @Override
    protected InterpolationHandler createInterpolationHandler() {
        // Client positions are interpolated over 3 ticks.
        return LinearInterpolationHandler.create(this, 3);
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel level) {
            // The controller check runs first, so a stray or orphaned platform is handled before moving.
            checkController(level);
            stepMotion(level);
            stepGates(level);
            publish();
            lastTickTime = level.getGameTime();
        } else {
            trackClientRest();
            beaconAngleO = beaconAngle;
            if (entityData.get(DATA_MOVING)) {
                // Only spins while the server reported movement for the last tick.
                beaconAngle = (beaconAngle + BEACON_DEGREES_PER_TICK) % 360.0F;
                // The previous angle is set one step back, even across the wrap at 360, so
                // partial-tick interpolation spins smoothly.
                beaconAngleO = beaconAngle - BEACON_DEGREES_PER_TICK;
            }
        }
        DeckPhysics.poseChanged(this, this.deckPose());
    }

    private void stepMotion(ServerLevel level) {
        double start = getY();
        movedThisTick = false;

        // The hold counts down only while no trip is active; when it reaches zero the platform
        // returns to the departure floor recorded by obstructed.
        if (service == SERVICE_OBSTRUCTED && trip == null) {
            if (--hold <= 0) {
                // Hold elapsed: head back to the floor the obstructed trip departed from.
                service = SERVICE_READY;
                beginTrip(returnFloor, TripState.Kind.RETURN);
            }
        } else if (strandedBetweenLandings()) {
            // A platform resting between landings returns to its recorded floor.
            returnFloor = floor;
            beginTrip(floor, TripState.Kind.RETURN);
        }

        TripState active = trip;
        TravelProfile.Trip tripPlan = plan;
        if (active != null && tripPlan != null) {
            // The advanced state is only committed after both obstruction tests pass, so a refused
            // step leaves trip untouched.
            TripState after = active.advanced();
            double y = after.startY() + after.sign() * tripPlan.positionAt(after.elapsed());
            boolean arrived = after.elapsed() >= tripPlan.totalTicks();
            if (arrived) {
                // Land exactly on the target level rather than on the profile's rounded end value.
                y = after.targetY();
            }
            // Test the candidate motion against entities and blocks before committing it.
            VehiclePose before = deckPose();
            VehiclePose candidatePose = TransitFrames.frame(new Vec3(getX(), y, getZ()), facing());
            // Entities are checked first; a hit stops the trip before the block probe runs, and
            // nothing moves this tick.
            Entity obstruction = DeckSweep.obstruction(level, this, this, before, candidatePose);
            if (obstruction != null) {
                obstructed(level, active, obstruction);
                return;
            }
            // start is the position at the top of this tick, so the probe covers exactly the span
            // this tick would travel.
            if (pathBlocked(level, start, y)) {
                obstructed(level, active, "a block in the shaft");
                return;
            }
            trip = after;
            setPos(getX(), y, getZ());
            // Blocks per tick; publish and velocityPerSecond multiply by 20 to report blocks per
            // second.
            velocity = y - start;
            movedThisTick = y != start;
            // Riders are carried only after setPos, using the same before and candidate poses that
            // were tested.
            DeckSweep.sweep(this, this, before, candidatePose);
            if (arrived) {
                arrive(level, after);
            }
        } else {
            velocity = 0.0;
        }
    }

    /** Resting away from every landing while in service and free to move — a recovery case. */
    private boolean strandedBetweenLandings() {
        // Only a free, ready, non-orphaned platform with landings is recovered; an obstructed one
        // waits for its hold.
        return trip == null && service == SERVICE_READY && !orphan && gates.mayMove()
                && !atLanding() && !landings.isEmpty();
    }

    /**
     * Whether any block collides with the slab the platform would sweep between {@code startY}
     * and {@code targetY}: below its shape when descending, above it when ascending.
     */
    private boolean pathBlocked(ServerLevel level, double startY, double targetY) {
        // A zero-length move sweeps nothing; without this the probe would be a flat box.
        if (targetY == startY) {
            return false;
        }
        AABB local = CargoPlatformGeometry.shape(size(), null).bounds();
        double deltaY = targetY - startY;
        // The travelled span across the footprint: below the shape for descent, above it for ascent.
        AABB sweep = deltaY < 0.0
                ? new AABB(local.minX, local.minY + deltaY, local.minZ, local.maxX, local.minY, local.maxZ)
                : new AABB(local.minX, local.maxY, local.minZ, local.maxX, local.maxY + deltaY, local.maxZ);
        AABB probe = TransitFrames.worldBox(
                        TransitFrames.frame(new Vec3(getX(), startY, getZ()), facing()), sweep)
                .deflate(BLOCK_SENSE_INSET, 0.0, BLOCK_SENSE_INSET);
        return !level.noBlockCollision(this, probe);
    }

    /** Whether the shaft is free of blocks between here and {@code targetFloor}. */
    public boolean pathClear(int targetFloor) {
        if (!(level() instanceof ServerLevel level)
                || targetFloor < 1 || targetFloor > landings.size()) {
            return false;
        }
        return !pathBlocked(level, getY(), landings.get(targetFloor - 1));
    }

    /**
     * Stops the trip and holds for {@link #OBSTRUCTION_HOLD_TICKS} before returning to the
     * departure floor. {@code blocker} names whatever stopped the lift: the obstructing entity,
     * or a phrase for a block in the shaft.
     */
    private void obstructed(ServerLevel level, TripState active, Object blocker) {
        trip = null;
        plan = null;
        velocity = 0.0;
        service = SERVICE_OBSTRUCTED;
        hold = OBSTRUCTION_HOLD_TICKS;
        // The departure floor of the stopped trip, so a stopped RETURN trip comes back to the same
        // floor again.
        returnFloor = active.departureFloor();
        obstructions++;
        for (ServerPlayer player : ridingPlayers(level)) {
            player.sendOverlayMessage(Component.translatable("message.cherry.transit.obstructed"));
        }
        CherryMod.LOGGER.debug("Cherry transit: cargo platform {} stopped for {}", getUUID(), blocker);
    }

    /** Starts a call's trip to {@code targetFloor}; {@code false} when refused. */
    public boolean startTrip(int targetFloor) {
        if (!isIdle() || targetFloor < 1 || targetFloor > landings.size() || targetFloor == floor
                || !(level() instanceof ServerLevel level)) {
            return false;
        }
        BlockPos overhang = overhangCheck(level, landings.get(targetFloor - 1));
        if (overhang != null) {
            // One warning per offending cell, so repeated refusals over the same overhang stay quiet.
            if (service != SERVICE_OVERHANG || !overhang.equals(overhangAt)) {
                var message = Component.translatable("message.cherry.transit.refused.overhang",
                        overhang.toShortString());
                for (ServerPlayer player : ridingPlayers(level)) {
                    player.sendOverlayMessage(message);
                }
                CherryMod.LOGGER.debug("Cherry transit: cargo platform {} refused a trip to landing {}: "
                        + "overhang blocked at {}", getUUID(), targetFloor, overhang);
            }
            service = SERVICE_OVERHANG;
            overhangAt = overhang;
            return false;
        }
        // A successful check clears a previous overhang refusal; any other service value is left
        // as it is.
        if (service == SERVICE_OVERHANG) {
            service = SERVICE_READY;
        }
        overhangAt = null;
        beginTrip(targetFloor, TripState.Kind.MOVE);
        // beginTrip returns without a trip when already level with the target, so this reports
        // false in that case.
        return trip != null;
    }

    /**
     * Checks each rider's outline against blocks overhanging the route to {@code targetY}.
     * Returns the first blocking cell, or {@code null}.
     */
    @Nullable
    private BlockPos overhangCheck(ServerLevel level, double targetY) {
        BlockPos interior = entityData.get(DATA_INTERIOR);
        var view = new CargoLiftAssembly.LevelView(level);
        for (Entity rider : loadAboard(level)) {
            // Vehicles are checked with their plan outline, other entities with their bounding
            // box.
            var candidate = rider instanceof DeckVehicle vehicle
                    ? vehicle.planOutline()
                    : rider.getBoundingBox();
            BlockPos cell = CargoLiftAssembly.overhangBlocked(
                    view,
                    candidate,
                    interior.getX(), interior.getZ(),
                    size(),
                    getY(),
                    targetY);
            if (cell != null) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Entities resting on this platform: non-spectator, non-passenger entities near the deck
     * that {@link DeckSweep#ridesOn} places on it.
     */
    public List<Entity> loadAboard(ServerLevel level) {
        // The search box reaches RIDER_SEARCH_UP above the deck and 1 block out on every side;
        // ridesOn then decides who is actually aboard.
        AABB reach = DeckRegistry.worldBounds(this).expandTowards(0.0, RIDER_SEARCH_UP, 0.0).inflate(1.0);
        List<Entity> aboard = new ArrayList<>();
        for (Entity candidate : level.getEntities((Entity) null, reach, entity ->
                entity != this && !entity.isSpectator() && !entity.isPassenger())) {
            if (DeckSweep.ridesOn(candidate, this, this)) {
                aboard.add(candidate);
            }
        }
        return aboard;
    }

    /**
     * A LinkedHashSet, so a player who is both an occupant and on the load gets one message.
     */
    private Set<ServerPlayer> ridingPlayers(ServerLevel level) {
        var players = new LinkedHashSet<ServerPlayer>();
        // The occupants are copied before walking them, so the loop does not iterate the
        // registry's live collection.
        for (Entity rider : List.copyOf(DeckRegistry.occupants(this))) {
            addPlayers(rider, players);
        }
        for (Entity rider : loadAboard(level)) {
            addPlayers(rider, players);
        }
        return players;
    }

    /**
     * Walks passengers recursively, so a player riding a mount, even one nested several levels
     * deep, is reached.
     */
    private static void addPlayers(Entity entity, Set<ServerPlayer> players) {
        if (entity instanceof ServerPlayer player) {
            players.add(player);
        }
        for (Entity passenger : entity.getPassengers()) {
            addPlayers(passenger, players);
        }
    }

    private void beginTrip(int toFloor, TripState.Kind kind) {
        if (toFloor < 1 || toFloor > landings.size()) {
            return;
        }
        double target = landings.get(toFloor - 1);
        double start = getY();
        // Same 1e-9 tolerance as atLanding: no trip is made for a sub-nanoblock gap, and the floor
        // is updated only.
        if (Math.abs(target - start) < 1.0e-9) {
            // Already level with the target.
            floor = toFloor;
            return;
        }
        trip = new TripState(start, target, toFloor,
                kind == TripState.Kind.RETURN ? returnFloor : floor,
                0L, kind);
        plan = profile().plan(trip.distance());
    }

    private TravelProfile profile() {
        return TravelProfile.CARGO;
    }

    private void arrive(ServerLevel level, TripState arrived) {
        arrivedAt = level.getGameTime();
        floor = arrived.targetFloor();
        trip = null;
        plan = null;
        velocity = 0.0;
        // Gates open only when the platform sits exactly on the landing; arrival set y to targetY,
        // so this normally holds.
        beginGateCycle();
        CargoLiftControllerBlockEntity owner = controllerEntity(level);
        if (owner != null) {
            owner.arrived(this, floor);
        }
    }

    /** Cycles the gates open again while the platform is not travelling. */
    public void reopen() {
        if (trip == null) {
            beginGateCycle();
        }
    }

    /** Opens the gates, but only when resting exactly at a landing. */
    private void beginGateCycle() {
        if (!atLanding()) {
            return;
        }
        gates.arrive();
    }

    private void stepGates(ServerLevel level) {
        if (trip == null) {
            boolean occupied = gateLineOccupied(level);
            DoorCycle.State was = gates.state();
            gates.tick(occupied);
            DoorCycle.State now = gates.state();
            if (now != was) {
                long time = level.getGameTime();
                switch (now) {
                    // The opening time is refreshed only for an opening from fully closed, not for
                    // a reopening during closing.
                    case OPENING -> openingAt = was == DoorCycle.State.CLOSED ? time : openingAt;
                    case OPEN -> openedAt = time;
                    case CLOSING -> closingAt = time;
                    default -> {
                    }
                }
            }
        }
        // Runs before landingToOpen so a forced reopen is already reflected in this tick's
        // barriers.
        if (orphan) {
            // Without a controller the platform stays out of service with its gates held open.
            keepOpenAsOrphan();
        }

        int wanted = landingToOpen();
        // The old landing's barriers are closed before the new one opens, so at most one landing
        // is open.
        if (wanted != openLanding) {
            if (openLanding != 0) {
                setLandingBarriers(level, openLanding, false);
            }
            if (wanted != 0) {
                setLandingBarriers(level, wanted, true);
            }
            openLanding = wanted;
        }

        if (orphan) {
            // An orphan with nobody aboard removes itself after ORPHAN_EMPTY_TICKS.
            orphanEmptyTicks = DeckRegistry.occupants(this).isEmpty() && trip == null
                    ? orphanEmptyTicks + 1 : 0;
            if (orphanEmptyTicks >= ORPHAN_EMPTY_TICKS) {
                // Barriers are closed here before discard, since onRemoval would find openLanding
                // already zero.
                if (openLanding != 0) {
                    setLandingBarriers(level, openLanding, false);
                    openLanding = 0;
                }
                discard();
            }
        }
    }

    /** Whether any non-spectator entity stands in the gate sensor of the current floor's access side. */
    private boolean gateLineOccupied(ServerLevel level) {
        CargoPlatformGeometry.Side side = accessSide(floor);
        if (side == null) {
            return false;
        }
        AABB sensor = TransitFrames.worldBox(deckPose(), CargoPlatformGeometry.sensor(size(), side));
        return !level.getEntities(this, sensor, entity -> !entity.isSpectator()).isEmpty();
    }

    /** The landing whose barriers should be open — only while parked there with passable gates. */
    private int landingToOpen() {
        // Barriers open only while parked exactly at the floor with a passable gate, never during
        // a trip.
        return trip == null && gates.serverPassable() && atLanding() ? floor : 0;
    }

    /** Keeps an orphaned platform out of service and its gates open while parked at a landing. */
    private void keepOpenAsOrphan() {
        // An obstructed orphan is left alone so its hold and return trip still run.
        if (trip != null || service == SERVICE_OBSTRUCTED || !atLanding()) {
            return;
        }
        if (service == SERVICE_READY || service == SERVICE_OVERHANG) {
            service = SERVICE_OUT;
        }
        DoorCycle.State state = gates.state();
        // Re-arms the gates from closed, open or closing so an orphan does not settle shut;
        // opening is left to finish, and a pending open is not duplicated.
        if ((state == DoorCycle.State.CLOSED && !gates.pendingOpen())
                || state == DoorCycle.State.OPEN || state == DoorCycle.State.CLOSING) {
            gates.arrive();
        }
    }

    private boolean atLanding() {
        // The floor must lie within 1..landings.size() and the height must match its level to
        // 1e-9.
        return floor >= 1 && floor <= landings.size()
                && Math.abs(getY() - landings.get(floor - 1)) < 1.0e-9;
    }

    /** Opens or closes every barrier cell of {@code landing}. */
    private void setLandingBarriers(ServerLevel level, int landing, boolean open) {
        for (BlockPos cell : barrierCells(landing)) {
            CargoLandingBarrierBlock.setOpen(level, cell, open);
        }
    }

    /** The world cells {@code landing}'s barriers occupy, or none when it has no access side. */
    public List<BlockPos> barrierCells(int landing) {
        List<Integer> ys = landingYs();
        List<Direction> out = accessSides();
        // Barrier cells need both a level and a non-null side for the landing; otherwise the
        // landing has none.
        if (landing < 1 || landing > ys.size() || landing > out.size() || out.get(landing - 1) == null) {
            return List.of();
        }
        BlockPos interior = entityData.get(DATA_INTERIOR);
        return CargoLiftAssembly.outline(interior.getX(), interior.getZ(), size(), ys.get(landing - 1), out.get(landing - 1), 1);
    }

    /** Which landing a barrier cell at {@code pos} belongs to, or 0 when none. */
    public int landingOfBarrier(BlockPos pos) {
        List<Integer> ys = landingYs();
        for (int landing = 1; landing <= ys.size(); landing++) {
            // Matching Y first skips building the outline of landings at other heights.
            if (ys.get(landing - 1) == pos.getY() && barrierCells(landing).contains(pos)) {
                return landing;
            }
        }
        return 0;
    }

    /**
     * Periodically checks the controller: a platform the controller does not own is removed,
     * and a missing controller makes this platform an orphan.
     */
    private void checkController(ServerLevel level) {
        // Checks run only every CONTROLLER_CHECK_INTERVAL ticks, e.g. on ticks 0, 20, 40.
        if (controller == null || tickCount % CONTROLLER_CHECK_INTERVAL != 0
                || !level.isLoaded(controller)) {
            // An unloaded controller proves nothing either way.
            return;
        }
        // A loaded position without the controller block entity marks the platform orphaned; a
        // later check never clears that flag.
        if (!(level.getBlockEntity(controller) instanceof CargoLiftControllerBlockEntity owner)) {
            if (!orphan) {
                orphan = true;
                if (service == SERVICE_READY || service == SERVICE_OVERHANG) {
                    service = SERVICE_OUT;
                }
            }
            return;
        }
        UUID assigned = owner.platformUuid();
        // A controller with no assigned UUID keeps this platform; only a different UUID removes
        // it.
        if (assigned != null && !assigned.equals(getUUID())) {
            CherryMod.LOGGER.info("Cherry transit: cargo platform {} is not controller {}'s "
                    + "platform {}; removing it", getUUID(), controller, assigned);
            discard();
            return;
        }
    }

    @Nullable
    private CargoLiftControllerBlockEntity controllerEntity(ServerLevel level) {
        if (controller == null || !level.isLoaded(controller)) {
            return null;
        }
        return level.getBlockEntity(controller) instanceof CargoLiftControllerBlockEntity owner ? owner : null;
    }

    private void publish() {
        entityData.set(DATA_FLOOR, passedFloor());
        entityData.set(DATA_TARGET, trip == null ? 0 : trip.targetFloor());
        entityData.set(DATA_GATE, (byte) gates.state().ordinal());
        entityData.set(DATA_GATE_PROGRESS, gates.progress());
        // Blocks per tick times 20 gives blocks per second, e.g. 0.1 per tick syncs as 2.0.
        entityData.set(DATA_VELOCITY, (float) (velocity * 20.0));
        entityData.set(DATA_SERVICE, service);
        entityData.set(DATA_MOVING, beaconOn());
    }

    /** Whether the beacon spins: the platform actually moved this tick. */
    private boolean beaconOn() {
        return movedThisTick;
    }

    /**
     * The last landing the platform has reached or passed on its current trip, starting from
     * the departure floor; the resting floor when not travelling.
     */
    private int passedFloor() {
        TripState active = trip;
        if (active == null || landings.isEmpty()) {
            return floor;
        }
        double y = getY();
        // Starts from the departure floor, so a trip shows that floor until the next landing is
        // reached.
        int passed = active.departureFloor();
        if (active.sign() > 0) {
            for (int i = 0; i < landings.size(); i++) {
                // The 1e-6 tolerance counts a landing as passed when the platform is level with it
                // despite rounding. Going up, the highest passed index wins; going down, the
                // lowest.
                if (landings.get(i) <= y + 1.0E-6) {
                    passed = Math.max(passed, i + 1);
                }
            }
        } else {
            for (int i = landings.size() - 1; i >= 0; i--) {
                if (landings.get(i) >= y - 1.0E-6) {
                    passed = Math.min(passed, i + 1);
                }
            }
        }
        return passed;
    }

    private void trackClientRest() {
        double y = getY();
        // The first client tick has no previous Y, so it never counts as still.
        boolean tickStill = !Double.isNaN(lastClientY) && Math.abs(y - lastClientY) < REST_STEP;
        int floorShown = entityData.get(DATA_FLOOR);
        List<Integer> levels = landingYs();
        boolean alignedClient = floorShown >= 1 && floorShown <= levels.size()
                && Math.abs(y - levels.get(floorShown - 1)) < REST_LANDING;
        // Any movement or misalignment resets the count; CLIENT_REST_TICKS consecutive still,
        // aligned ticks are needed.
        atRestTicks = tickStill && alignedClient ? atRestTicks + 1 : 0;
        lastClientY = y;
    }

    @Override
    public DeckShape deckShape() {
        if (!level().isClientSide()) {
            // The server opens the shape's access side only while the gate is passable and no trip
            // runs.
            return CargoPlatformGeometry.shape(size(), gates.serverPassable() && trip == null ? accessSide(floor) : null);
        }
        // The client opens the shape from its own gate test, not from the gate's open fraction.
        return CargoPlatformGeometry.shape(size(), clientGateOpen() ? accessSide(floor()) : null);
    }

    /**
     * Whether the client treats the gate as open: a passable gate state at a confirmed rest,
     * or a closing gate whose plane the local player already stands in.
     */
    public boolean clientGateOpen() {
        DoorCycle.State state = gateState();
        // A passable gate counts only after a confirmed rest, so in-flight or just-arrived
        // interpolation does not open the shape early.
        if (DoorCycle.clientPassable(state) && atRestTicks >= CLIENT_REST_TICKS) {
            return true;
        }
        CargoPlatformGeometry.Side side = accessSide(floor());
        if (state == DoorCycle.State.CLOSING && side != null) {
            Entity local = TransitClientGate.localPlayer();
            // The player in the closing gate plane keeps the gate open on this client, so they are
            // not pushed out or trapped as it shuts.
            if (local != null && local.level() == level()) {
                AABB body = DeckKinematics.localBox(deckPose(), local.position(),
                        local.getBbWidth(), local.getBbHeight());
                return body.intersects(CargoPlatformGeometry.gate(size(), side));
            }
        }
        return false;
    }

    @Override
    public VehiclePose deckPose() {
        return TransitFrames.frame(position(), facing());
    }

    @Override
    public AABB leaveFootprint() {
        return CargoPlatformGeometry.footprint(size());
    }

    @Override
    public BlockPos anchor() {
        return controller != null ? controller : blockPosition();
    }

    @Override
    public void rememberAbsentRider(UUID rider, AbsentRider record) {
        absentRiders.put(rider, record);
    }

    @Nullable
    @Override
    public AbsentRider takeAbsentRider(UUID rider) {
        return absentRiders.remove(rider);
    }

    @Override
    public boolean parksVehicles() {
        return true;
    }

    @Override
    public boolean gatesOpen() {
        return gateState() == DoorCycle.State.OPEN;
    }

    @Override
    public VehiclePose surfacePoseAt(double seconds) {
        VehiclePose previous = deckPose();
        TripState movement = trip;
        TravelProfile.Trip curve = plan;
        // Only the server has a trip and plan, and before the first server tick lastTickTime has
        // no meaning, so those cases report the current pose.
        if (level().isClientSide() || movement == null || curve == null || lastTickTime == Long.MIN_VALUE) {
            return previous;
        }
        // Game time at which the trip's elapsed count was zero; the first step of the trip
        // happened on the tick after this.
        long tickStart = lastTickTime - movement.elapsed();
        // Convert the time to ticks since the trip's first step.
        double movementTick = seconds / 0.05 - (tickStart + 1L);
        // Past the profile's end the target level is used, matching how stepMotion lands exactly
        // on it.
        double y = movementTick >= curve.totalTicks()
                ? movement.targetY()
                : movement.startY() + movement.sign() * curve.positionAt(movementTick);
        return new VehiclePose(new Vec3(previous.origin().x, y, previous.origin().z), previous.attitude());
    }

    @Override
    public DeckShape surfaceShape() {
        return deckShape();
    }

    public Direction facing() {
        return entityData.get(DATA_FACING);
    }

    public int size() {
        return entityData.get(DATA_SIZE);
    }

    public BlockPos interior() {
        return entityData.get(DATA_INTERIOR);
    }

    public int floor() {
        return level().isClientSide() ? entityData.get(DATA_FLOOR) : floor;
    }

    /** The floor to show: the last landing the platform has passed, not its target. */
    public int shownFloor() {
        return level().isClientSide() ? entityData.get(DATA_FLOOR) : passedFloor();
    }

    public List<Integer> landingYs() {
        return level().isClientSide() ? decodeInts(entityData.get(DATA_LANDINGS)) : landings;
    }

    public List<Direction> accessSides() {
        return level().isClientSide() ? decodeSides(entityData.get(DATA_SIDES)) : sides;
    }

    /** 1-based; {@code null} when out of range or the landing has no access side. */
    public CargoPlatformGeometry.@Nullable Side accessSide(int landing) {
        List<Direction> out = accessSides();
        if (landing < 1 || landing > out.size() || out.get(landing - 1) == null) {
            return null;
        }
        return CargoPlatformGeometry.Side.of(facing(), out.get(landing - 1));
    }

    public int floors() {
        return landingYs().size();
    }

    public DoorCycle.State gateState() {
        return level().isClientSide() ? DoorCycle.State.byOrdinal(entityData.get(DATA_GATE)) : gates.state();
    }

    public float gateProgress() {
        if (!level().isClientSide()) {
            return gates.progress();
        }
        // The client shows the synced progress only once the platform has rested long enough.
        return atRestTicks >= CLIENT_REST_TICKS ? entityData.get(DATA_GATE_PROGRESS) : 0.0F;
    }

    /** Client ticks the platform has rested at its landing. */
    public int atRestTicks() {
        return atRestTicks;
    }

    /** Signed travel speed in blocks/s, measured on the server and synced to the client. */
    public double velocityPerSecond() {
        return level().isClientSide() ? entityData.get(DATA_VELOCITY) : velocity * 20.0;
    }

    public int targetFloor() {
        return level().isClientSide() ? entityData.get(DATA_TARGET) : trip == null ? 0 : trip.targetFloor();
    }

    public boolean movingFlag() {
        return entityData.get(DATA_MOVING);
    }

    /** The beacon's angle at {@code partialTick}. */
    public float beaconAngle(float partialTick) {
        return beaconAngleO + (beaconAngle - beaconAngleO) * partialTick;
    }

    public long litCalls() {
        return entityData.get(DATA_LIT);
    }

    public void setLit(long calls) {
        entityData.set(DATA_LIT, calls);
    }

    public void setAwaitingPower(boolean awaiting) {
        entityData.set(DATA_AWAITING_POWER, awaiting);
    }

    public boolean awaitingPower() {
        return entityData.get(DATA_AWAITING_POWER);
    }

    public byte service() {
        return level().isClientSide() ? entityData.get(DATA_SERVICE) : service;
    }

    /** The cell behind the last overhang refusal. */
    @Nullable
    public BlockPos overhangAt() {
        return overhangAt;
    }

    /** Obstructed-trip stops since this entity was created — diagnostics only, not saved. */
    public int obstructions() {
        return obstructions;
    }

    /** Takes a ready, resting platform out of service, or returns it to service when it has a controller. */
    public void setOutOfService(boolean outOfService) {
        // Only a resting platform in READY or OVERHANG goes out; an obstructed or travelling one
        // is left alone.
        if (outOfService && (service == SERVICE_READY || service == SERVICE_OVERHANG) && trip == null) {
            service = SERVICE_OUT;
        } else if (!outOfService && service == SERVICE_OUT && !orphan) {
            service = SERVICE_READY;
        }
    }

    public boolean isIdle() {
        // A platform with an open landing or a moving gate is not idle, so calls are refused until
        // the barriers close.
        return trip == null && gates.mayMove() && openLanding == 0
                && (service == SERVICE_READY || service == SERVICE_OVERHANG) && !orphan;
    }

    public boolean moving() {
        return trip != null;
    }

    public boolean hasRiders() {
        return !DeckRegistry.occupants(this).isEmpty();
    }

    // ---- Network ----------------------------------------------------------------------

    /** Handles a player's request to send the platform {@code entityId} to {@code floor}. */
    public static void receiveLandingRequest(ServerPlayer player, int entityId, int floor) {
        if (!(player.level().getEntity(entityId) instanceof CargoLiftPlatformEntity platform)
                || platform.isRemoved()) {
            CherryMod.LOGGER.warn("Cherry transit: refused {} on {} (NO_PLATFORM)",
                    player.getPlainTextName(), entityId);
            return;
        }
        // TransitRequests decides on the floor range and the player's right to ask; the controller
        // then queues the call.
        if (!TransitRequests.accept(player, platform, floor, platform.floors())) {
            return;
        }
        CargoLiftControllerBlockEntity owner = platform.controllerEntity(player.level());
        if (owner != null) {
            owner.carCall(floor);
        }
    }

    // ---- Lifecycle --------------------------------------------------------------------

    @Override
    public void onRemoval(RemovalReason reason) {
        super.onRemoval(reason);
        // Unloading and other non-destroying removals leave the barriers, since openLanding is
        // saved and restored.
        if (!reason.shouldDestroy() || !(level() instanceof ServerLevel level)) {
            // Only a destroying removal closes the open landing's barriers.
            return;
        }
        int landing = openLanding;
        if (landing == 0) {
            return;
        }
        openLanding = 0;
        // Leave the barriers alone when the controller's current platform holds the same landing open.
        CargoLiftControllerBlockEntity owner = controllerEntity(level);
        CargoLiftPlatformEntity current = owner == null ? null : owner.platformEntity(level);
        // Another platform of the same controller holding this landing open keeps its barriers
        // open.
        if (current == null || current == this || current.openLanding != landing) {
            setLandingBarriers(level, landing, false);
        }
    }

    // ---- Entity plumbing --------------------------------------------------------------

    @Override
    public boolean canBeCollidedWith(@Nullable Entity source) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false; // Invulnerable.
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSq) {
        return distanceSq < 128.0 * 128.0;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("idle", 0, test -> test.setAndContinue(IDLE[size()])));
    }

    /**
     * Clips are indexed directly by size, so the array spans 0..7; sizes below 3 reuse the size-3
     * clip. Size is clamped to 3..7 on load, so only 3..7 are normally looked up, e.g. a size-5
     * platform plays "animation.cargo_lift_platform_5.idle".
     */
    private static RawAnimation[] idleClips() {
        RawAnimation[] clips = new RawAnimation[CargoPlatformGeometry.MAX_SIZE + 1];
        for (int size = 0; size < clips.length; size++) {
            int clipSize = Math.clamp(size, CargoPlatformGeometry.MIN_SIZE, CargoPlatformGeometry.MAX_SIZE);
            clips[size] = RawAnimation.begin()
                    .thenLoop("animation.cargo_lift_platform_" + clipSize + ".idle");
        }
        return clips;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    // ---- Persistence ------------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (controller != null) {
            output.store(TAG_CONTROLLER, BlockPos.CODEC, controller);
        }
        output.store(TAG_FACING, Direction.CODEC, facing());
        output.putInt(TAG_SIZE, size());
        output.store(TAG_INTERIOR, BlockPos.CODEC, interior());
        output.store(TAG_LANDINGS, Codec.INT.listOf(), landings);
        output.store(TAG_SIDES, Direction.CODEC.listOf(), sides);
        if (trip != null) {
            output.store(TAG_TRIP, TripState.CODEC, trip);
        }
        output.store(TAG_GATES, DoorCycle.Saved.CODEC, gates.save());
        output.putInt(TAG_FLOOR, floor);
        output.putInt(TAG_SERVICE, service);
        output.putInt(TAG_HOLD, hold);
        output.putInt(TAG_RETURN, returnFloor);
        output.putLong(TAG_LIT, litCalls());
        output.putInt(TAG_OPEN_LANDING, openLanding);

        List<AbsentRider.Entry> riders = new ArrayList<>();
        absentRiders.forEach((rider, record) -> riders.add(new AbsentRider.Entry(rider, record)));
        // Present riders are saved too, unless already recorded as absent, so they can be matched
        // after a reload.
        for (AbsentRider.Entry present : DeckRegistry.presentRiders(this)) {
            if (!absentRiders.containsKey(present.rider())) {
                riders.add(present);
            }
        }
        output.store(TAG_ABSENT, AbsentRider.ENTRY_CODEC.listOf(), riders);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        controller = input.read(TAG_CONTROLLER, BlockPos.CODEC).orElse(null);
        entityData.set(DATA_FACING, input.read(TAG_FACING, Direction.CODEC)
                .filter(side -> side.getAxis().isHorizontal()).orElse(Direction.NORTH));
        setYRot(facing().toYRot());
        // Size is kept within 3..7, the range the idle clips and geometry cover; a missing size
        // reads as 3.
        entityData.set(DATA_SIZE, Math.clamp(input.getIntOr(TAG_SIZE, CargoPlatformGeometry.MIN_SIZE), CargoPlatformGeometry.MIN_SIZE, CargoPlatformGeometry.MAX_SIZE));
        entityData.set(DATA_INTERIOR, input.read(TAG_INTERIOR, BlockPos.CODEC).orElse(BlockPos.ZERO));
        landings = List.copyOf(input.read(TAG_LANDINGS, Codec.INT.listOf()).orElse(List.of()));
        List<Direction> savedSides = new ArrayList<>(input.read(TAG_SIDES, Direction.CODEC.listOf()).orElse(List.of()));
        // A non-horizontal saved side is replaced by NORTH, matching the facing's fallback.
        savedSides.replaceAll(side -> side.getAxis().isHorizontal() ? side : Direction.NORTH);
        sides = List.copyOf(savedSides);
        entityData.set(DATA_LANDINGS, encodeInts(landings));
        entityData.set(DATA_SIDES, encodeSides(sides));
        // A missing or invalid floor falls back to the bottom landing.
        floor = Math.max(1, input.getIntOr(TAG_FLOOR, 1));
        trip = input.read(TAG_TRIP, TripState.CODEC).orElse(null);
        // The plan is not saved; it is rebuilt from the trip's distance, so the curve must depend
        // only on that.
        plan = trip == null ? null : profile().plan(trip.distance());
        // Gate phase and progress continue from the save.
        input.read(TAG_GATES, DoorCycle.Saved.CODEC).ifPresent(gates::load);
        // Unknown service codes are clamped into SERVICE_READY..SERVICE_OVERHANG.
        service = (byte) Math.clamp(input.getIntOr(TAG_SERVICE, SERVICE_READY), SERVICE_READY, SERVICE_OVERHANG);
        hold = Math.max(0, input.getIntOr(TAG_HOLD, 0));
        returnFloor = input.getIntOr(TAG_RETURN, floor);
        entityData.set(DATA_LIT, input.getLongOr(TAG_LIT, 0L));
        // The saved open landing is kept so the next tick closes those barriers if they should no
        // longer be open.
        openLanding = input.getIntOr(TAG_OPEN_LANDING, 0);
        absentRiders.clear();
        input.read(TAG_ABSENT, AbsentRider.ENTRY_CODEC.listOf()).ifPresent(records -> {
            for (AbsentRider.Entry record : records) {
                absentRiders.put(record.rider(), record.record());
            }
        });
    }

    // ---- Party observation --------------------------------------------------------------

    public long arrivedAt() {
        return arrivedAt;
    }

    public long openingAt() {
        return openingAt;
    }

    public long openedAt() {
        return openedAt;
    }

    public long closingAt() {
        return closingAt;
    }

    public boolean remembers(UUID rider) {
        return absentRiders.containsKey(rider);
    }

    /** Whether {@code entity}'s deck contact is this platform. */
    public boolean carries(Entity entity) {
        DeckContact contact = DeckRegistry.contact(entity);
        return contact != null && contact.vehicle() == this;
    }

    // ---- List codecs ------------------------------------------------------------------

    /** Comma-separated, for syncing lists through string entity data. */
    static String encodeInts(List<Integer> values) {
        StringBuilder text = new StringBuilder();
        for (int value : values) {
            if (!text.isEmpty()) {
                text.append(',');
            }
            text.append(value);
        }
        return text.toString();
    }

    static List<Integer> decodeInts(String text) {
        if (text.isEmpty()) {
            return List.of();
        }
        List<Integer> values = new ArrayList<>();
        for (String part : text.split(",")) {
            try {
                values.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
                // One bad entry makes the whole list empty rather than partly decoded, so indices
                // never shift.
                return List.of(); // Malformed text decodes as empty.
            }
        }
        return List.copyOf(values);
    }

    static String encodeSides(List<Direction> sides) {
        List<Integer> values = new ArrayList<>(sides.size());
        for (Direction side : sides) {
            // A null side is sent as NORTH, so the client cannot tell a landing without an access
            // side from one facing north.
            values.add(side == null ? Direction.NORTH.get2DDataValue() : side.get2DDataValue());
        }
        return encodeInts(values);
    }

    static List<Direction> decodeSides(String text) {
        List<Direction> values = new ArrayList<>();
        for (int value : decodeInts(text)) {
            values.add(Direction.from2DDataValue(value));
        }
        return List.copyOf(values);
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT,
                "CargoLiftPlatform[%s %dx%d landing %d target %d gates %s y %.3f]",
                getUUID(), size(), size(), floor(), targetFloor(), gateState(), getY());
    }
}
