package com.drarivel.v1.common.transit.elevator;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.component.CherryDefenseAndTransitComponents;
import com.drarivel.v1.common.component.ElevatorStateComponent;
import com.drarivel.v1.common.deck.AbsentRider;
import com.drarivel.v1.common.deck.DeckContact;
import com.drarivel.v1.common.deck.DeckKinematics;
import com.drarivel.v1.common.deck.DeckPhysics;
import com.drarivel.v1.common.deck.DeckRegistry;
import com.drarivel.v1.common.deck.DeckShape;
import com.drarivel.v1.common.deck.DeckSweep;
import com.drarivel.v1.common.deck.VehiclePose;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.registry.CherrySounds;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * An elevator cabin that travels between the landings of its shaft. The owning
 * controller sends it trips; the cabin moves, stops when its path is blocked,
 * cycles its doors on arrival and opens the landing door it stands at.
 *
 * <p>Riders are carried through the deck frame ({@link #deckPose}); the shape
 * they are clipped against ({@link #deckShape}) is open while the doors are
 * passable and closed otherwise.
 */
public class ElevatorCabinEntity extends Entity implements TransitDeck, GeoEntity {

    public static final int OBSTRUCTION_HOLD_TICKS = 20;
    public static final int ORPHAN_EMPTY_TICKS = 200;
    static final int CONTROLLER_CHECK_INTERVAL = 20;
    public static final int CLIENT_REST_TICKS = 2;
    static final double REST_STEP = 0.0001;
    static final double REST_LANDING = 0.004;
    static final double BLOCK_SENSE_INSET = 0.001;

    public static final byte SERVICE_READY = 0;
    public static final byte SERVICE_OUT = 1;
    public static final byte SERVICE_OBSTRUCTED = 2;

    public static final AABB FLOOR = ElevatorCabinGeometry.FLOOR;
    public static final AABB ROOF = ElevatorCabinGeometry.ROOF;
    public static final AABB BACK_WALL = ElevatorCabinGeometry.BACK_WALL;
    public static final AABB LEFT_WALL = ElevatorCabinGeometry.LEFT_WALL;
    public static final AABB RIGHT_WALL = ElevatorCabinGeometry.RIGHT_WALL;
    public static final AABB LEFT_PIER = ElevatorCabinGeometry.LEFT_PIER;
    public static final AABB RIGHT_PIER = ElevatorCabinGeometry.RIGHT_PIER;
    public static final AABB LINTEL = ElevatorCabinGeometry.LINTEL;
    public static final AABB DOOR_PANELS = ElevatorCabinGeometry.DOOR_PANELS;
    public static final AABB DOORWAY_SENSOR = ElevatorCabinGeometry.DOORWAY_SENSOR;
    public static final AABB INNER = ElevatorCabinGeometry.INNER;

    /** The hull with the doorway open: everything but the door panels. */
    public static final DeckShape CABIN_OPEN = DeckShape.of(List.of(FLOOR, ROOF,
            BACK_WALL, LEFT_WALL, RIGHT_WALL, LEFT_PIER, RIGHT_PIER, LINTEL));
    /** The hull with the door panels shut. */
    public static final DeckShape CABIN_CLOSED = DeckShape.of(List.of(FLOOR, ROOF,
            BACK_WALL, LEFT_WALL, RIGHT_WALL, LEFT_PIER, RIGHT_PIER, LINTEL, DOOR_PANELS));

    // ------------------------------------------------------------------ Sync
    /** The shaft axis the cabin faces. */
    private static final EntityDataAccessor<Direction> DATA_FACING =
            SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.DIRECTION);
    /**
     * Every landing Y, comma-separated, so the client knows which floor the
     * cabin stands at.
     */
    private static final EntityDataAccessor<String> DATA_LANDINGS =
            SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_FLOOR =
            SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_TARGET =
            SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> DATA_DOOR =
            SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> DATA_DOOR_PROGRESS =
            SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.FLOAT);
    /** Rider-visible speed, blocks per second. */
    private static final EntityDataAccessor<Float> DATA_VELOCITY =
            SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.FLOAT);
    /** The lit in-cabin calls. */
    private static final EntityDataAccessor<Long> DATA_LIT =
            SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Byte> DATA_SERVICE =
            SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> DATA_AWAITING_POWER =
            SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * The controller this cabin is bound to, published so the client can
     * answer {@link #anchor()}.
     */
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_CONTROLLER =
            SynchedEntityData.defineId(ElevatorCabinEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);

    // ---------------------------------------------------------------- State
    static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.elevator_cabin.idle");
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    private final DoorCycle doors = DoorCycle.cabin();
    /**
     * Riders the cabin has lost sight of, mapped to their records. Saved with
     * the entity.
     */
    private final Map<UUID, AbsentRider> absentRiders = new HashMap<>();
    /** The controller this cabin serves; its anchor in {@link #anchor()}. */
    private @Nullable BlockPos controller;
    /** Landing Ys in world coordinates, index zero is the ground floor. */
    private List<Integer> landings = List.of();
    /** The floor it last stood at. */
    private int floor = 1;
    /** In-flight motion — {@code null} exactly when the cabin is parked. */
    private @Nullable TripState trip;
    /** The same trip, mapped to ticks. Rebuilt from {@link #trip} on load. */
    private TravelProfile.@Nullable Trip plan;
    /** Why the cabin will not take orders — the riders and the indicator both read it. */
    private byte service = SERVICE_READY;
    /** Ticks left before a jammed cabin retries. */
    private int hold;
    /** The floor a jammed cabin returns to. */
    private int returnFloor;
    /** Blocks per tick, measured over the last step. */
    private double velocity;
    /** The landing whose door this cabin holds open, {@code 0} when none is open. */
    private int openLanding;
    /** The cabin has lost the controller that drove it. */
    private boolean orphan;
    /** Ticks spent orphaned and empty since the deck last held a rider. */
    private int orphanEmptyTicks;

    // Game times of the latest arrival and door transitions.
    private long arrivedAt = Long.MIN_VALUE;
    private long openingAt = Long.MIN_VALUE;
    private long openedAt = Long.MIN_VALUE;
    private long closingAt = Long.MIN_VALUE;
    /** Consecutive client ticks the cabin has stood still at a landing. */
    private int atRestTicks;
    private double lastClientY = Double.NaN;

    private static final String TAG_STATE = "elevator_state";
    private static final String TAG_CONTROLLER = "controller";
    private static final String TAG_FACING = "facing";
    private static final String TAG_LANDINGS = "landings";
    private static final String TAG_TRIP = "trip";
    private static final String TAG_DOORS = "doors";
    private static final String TAG_ABSENT = "absent_riders";
    private static final String TAG_FLOOR = "floor";
    private static final String TAG_SERVICE = "service";
    private static final String TAG_HOLD = "hold";
    private static final String TAG_RETURN = "return_floor";
    private static final String TAG_LIT = "lit";
    private static final String TAG_OPEN_LANDING = "open_landing";

    public ElevatorCabinEntity(EntityType<? extends ElevatorCabinEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    // -------------------------------------------------------------- Decks

    /** Fails fast if either deck shape is empty. */
    public static void buildDecks() {
        if (CABIN_OPEN.boxes().isEmpty() || CABIN_CLOSED.boxes().isEmpty()) {
            throw new IllegalStateException("the elevator cabin's deck shapes are empty");
        }
    }

    /**
     * Raises a cabin at a controller, at the floor it names, facing its shaft.
     *
     * @param cabinId an existing identity to reuse; {@code null} keeps the
     *     fresh one
     */
    public static @Nullable ElevatorCabinEntity spawn(
            ServerLevel level, BlockPos controller, ElevatorShaft shaft, int floor, @Nullable UUID cabinId) {
        ElevatorCabinEntity cabin = TransitEntities.ELEVATOR_CABIN.create(level, EntitySpawnReason.TRIGGERED);
        if (cabin == null) {
            return null;
        }
        if (cabinId != null) {
            cabin.setUUID(cabinId);
        }
        cabin.controller = controller.immutable();
        cabin.entityData.set(DATA_CONTROLLER, Optional.of(cabin.controller));
        cabin.adoptShaft(shaft);
        cabin.floor = Math.clamp(floor, 1, shaft.floors());

        Vec3 origin = shaft.cabinOrigin(cabin.floor);
        cabin.snapTo(origin.x, origin.y, origin.z, shaft.facing().toYRot(), 0.0F);
        cabin.publish();
        return level.addFreshEntity(cabin) ? cabin : null;
    }

    /**
     * (Re)points the cabin at a shaft and keeps its floor within the shaft's
     * landings.
     */
    void adoptShaft(ElevatorShaft shaft) {
        entityData.set(DATA_FACING, shaft.facing());
        setYRot(shaft.facing().toYRot());
        landings = List.copyOf(shaft.landings());
        entityData.set(DATA_LANDINGS, encodeLandings(landings));
        // When parked exactly at a landing, take that landing as the floor.
        int here = trip == null ? shaft.floorAt((int) Math.round(getY())) : 0;
        if (here != 0 && Math.abs(getY() - shaft.landingY(here)) < 1e-9) {
            floor = here;
        }
        // Clamp current floor to the new landing range.
        floor = Math.clamp(floor, 1, Math.max(1, landings.size()));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_FACING, Direction.NORTH);
        builder.define(DATA_LANDINGS, "");
        builder.define(DATA_FLOOR, 1);
        builder.define(DATA_TARGET, 0);
        builder.define(DATA_DOOR, (byte) DoorCycle.State.CLOSED.ordinal());
        builder.define(DATA_DOOR_PROGRESS, 0.0F);
        builder.define(DATA_VELOCITY, 0.0F);
        builder.define(DATA_LIT, 0L);
        builder.define(DATA_SERVICE, SERVICE_READY);
        builder.define(DATA_AWAITING_POWER, false);
        builder.define(DATA_CONTROLLER, Optional.empty());
    }

    @Override
    protected InterpolationHandler createInterpolationHandler() {
        return LinearInterpolationHandler.create(this, 3);
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel level) {
            checkController(level);
            stepMotion(level);
            stepDoors(level);
            publish();
        } else {
            trackClientRest();
        }
        // Report the pose the deck settled on this tick.
        DeckPhysics.poseChanged(this, deckPose());
    }

    // --------------------------------------------------------------- Motion

    /**
     * Advances the current trip by one tick, stopping the cabin if an entity
     * or a block is in its way, and sweeps the riders along.
     */
    private void stepMotion(ServerLevel level) {
        double before = getY();

        // A jammed cabin waits OBSTRUCTION_HOLD_TICKS (20 ticks, one second) with no trip, then
        // heads back to the floor it left. If it already stands at that landing's height,
        // beginTrip only records the floor and no trip starts.
        if (service == SERVICE_OBSTRUCTED && trip == null) {
            // Once the hold runs out, a jammed cabin heads back to the floor it left.
            if (--hold <= 0) {
                service = SERVICE_READY;
                beginTrip(returnFloor, TripState.Kind.RETURN);
            }
        }

        TripState current = trip;
        TravelProfile.Trip travel = plan;
        if (current == null || travel == null) {
            velocity = 0.0;
            return;
        }

        TripState next = current.advanced();
        // Position is measured from the trip's start along its sign, so with a start at 64, sign
        // -1 and a profile position of 2.5, the cabin stands at 61.5.
        double y = next.startY() + next.sign() * tripPosition(travel, next.elapsed());
        boolean arriving = next.elapsed() >= travel.totalTicks();
        if (arriving) {
            // Land exactly on the target landing's Y.
            y = next.targetY();
        }

        // Check the move between the current pose and the next one.
        VehiclePose from = deckPose();
        VehiclePose to = TransitFrames.frame(new Vec3(getX(), y, getZ()), facing());
        Entity blocker = DeckSweep.obstruction(level, this, this, from, to);
        if (blocker != null) {
            obstructed(level, current, blocker);
            return;
        }
        // Checks blocks only after the entity sweep passes, and before the move is committed, so a
        // blocked tick leaves position, trip and velocity untouched. The slab tested runs from the
        // current height to y, so a move of 0.05 downwards probes a 0.05-tall slab under the
        // floor.
        if (pathBlocked(level, before, y)) {
            obstructed(level, current, "a block in the shaft");
            return;
        }

        // The trip is advanced only when the move succeeds; an obstructed tick keeps the old
        // TripState so its departure floor can seed returnFloor.
        trip = next;
        setPos(getX(), y, getZ());
        // Velocity is in blocks per tick; publish multiplies by 20 for blocks per second, so a
        // step of 0.1 shows as 2.0.
        velocity = y - before;

        // Carry the riders from the old pose to the new one.
        DeckSweep.sweep(this, this, from, to);

        if (arriving) {
            arrive(level, next);
        }
    }

    private double tripPosition(TravelProfile.Trip travel, long elapsed) {
        return travel.positionAt(elapsed);
    }

    private TravelProfile profile() {
        return TravelProfile.ELEVATOR;
    }

    /**
     * Whether any block collides with the slab the closed hull would sweep
     * moving from {@code fromY} to {@code toY}: below the hull when descending,
     * above it when climbing.
     */
    private boolean pathBlocked(ServerLevel level, double fromY, double toY) {
        // A zero move sweeps nothing and would give an empty slab.
        if (toY == fromY) {
            return false;
        }
        net.minecraft.world.phys.AABB bounds = CABIN_CLOSED.bounds();
        double dy = toY - fromY;
        net.minecraft.world.phys.AABB slab = dy < 0
                ? new net.minecraft.world.phys.AABB(
                        bounds.minX, bounds.minY + dy, bounds.minZ, bounds.maxX, bounds.minY, bounds.maxZ)
                : new net.minecraft.world.phys.AABB(
                        bounds.minX, bounds.maxY, bounds.minZ, bounds.maxX, bounds.maxY + dy, bounds.maxZ);
        // The frame at the starting height, inset slightly so the shaft walls are not touched.
        slab = TransitFrames.worldBox(TransitFrames.frame(new Vec3(getX(), fromY, getZ()), facing()), slab)
                .deflate(BLOCK_SENSE_INSET, 0.0, BLOCK_SENSE_INSET);
        return !level.noBlockCollision(this, slab);
    }

    /**
     * Whether the path from the cabin's current height to landing
     * {@code target} is free of blocks. Always false on the client or for an
     * unknown landing.
     */
    public boolean pathClear(int target) {
        if (!(level() instanceof ServerLevel level) || target < 1 || target > landings.size()) {
            return false;
        }
        // Landing Ys are integers, so the target height is a whole block.
        return !pathBlocked(level, getY(), landings.get(target - 1));
    }

    private void obstructed(ServerLevel level, TripState current, Object blocker) {
        trip = null;
        plan = null;
        velocity = 0.0;
        service = SERVICE_OBSTRUCTED;
        hold = OBSTRUCTION_HOLD_TICKS;
        // A return trip goes back to where the interrupted trip departed, not to the floor it was
        // heading for.
        returnFloor = current.departureFloor();
        // The occupants are copied before the loop so it does not iterate the registry's
        // collection directly while messaging riders.
        for (Entity rider : List.copyOf(DeckRegistry.occupants(this))) {
            if (rider instanceof ServerPlayer player) {
                player.sendOverlayMessage(Component.translatable("message.cherry.transit.obstructed"));
            }
        }
        CherryMod.LOGGER.debug("Cherry transit: cabin {} stopped for {}", getUUID(), blocker);
    }

    /** Starts a trip to a floor. No-op (returns false) if not idle or target invalid. */
    public boolean startTrip(int target) {
        // Only an idle cabin takes orders; idle rules out open landing doors, a cabin out of
        // service, an obstructed or orphaned cabin, and doors not ready to move.
        if (!isIdle() || target < 1
                || target > landings.size() || target == floor) {
            return false;
        }
        beginTrip(target, TripState.Kind.MOVE);
        // Even with a different floor number the target may share the current height, for example
        // two landings at the same Y; then no trip starts.
        return trip != null; // null if the cabin already stands at the target's height
    }

    /**
     * Begins a trip to a floor. If the cabin already stands at the target's
     * height, just records the floor.
     */
    private void beginTrip(int target, TripState.Kind kind) {
        if (target < 1 || target > landings.size()) {
            return;
        }
        double targetY = landings.get(target - 1);
        double startY = getY();
        // The same tolerance of 1e-9 as atLanding. This keeps a zero-length trip out, which would
        // give the profile a distance of zero.
        if (Math.abs(targetY - startY) < 1.0e-9) {
            floor = target;
            return;
        }
        trip = new TripState(startY, targetY, target,
                kind == TripState.Kind.RETURN ? returnFloor : floor, 0L, kind);
        // The tick plan is derived from the distance alone, which is why readAdditionalSaveData
        // can rebuild it without saving it.
        plan = profile().plan(trip.distance());
    }

    /** The cabin has settled at {@code done}'s landing. */
    private void arrive(ServerLevel level, TripState done) {
        arrivedAt = level.getGameTime();
        // The floor is taken from the trip before it is cleared; the controller is then told about
        // the new floor.
        floor = done.targetFloor();
        trip = null;
        plan = null;
        velocity = 0.0;
        playArrivalChime(level);
        beginDoorCycle();
        ElevatorControllerBlockEntity owner = controllerEntity(level);
        if (owner != null) {
            owner.arrived(this, floor);
        }
    }

    /**
     * Re-cycles the doors in place at the current floor — the open button. Does
     * nothing while moving.
     */
    public void reopen() {
        if (!(level() instanceof ServerLevel level) || trip != null) {
            return;
        }
        playArrivalChime(level);
        beginDoorCycle();
    }

    private void beginDoorCycle() {
        doors.arrive();
    }

    /** The arrival chime, played one block above the doorway. */
    private void playArrivalChime(ServerLevel level) {
        Vec3 door = doorPoint();
        level.playSound(null, door.x, door.y + 1.0, door.z, CherrySounds.ELEVATOR_ARRIVAL_DING,
                SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /** The doorway point, 1.5 blocks forward of the cabin origin in its facing. */
    public Vec3 doorPoint() {
        return deckPose().toWorld(new Vec3(0.0, 0.0, 1.5));
    }

    /**
     * Runs the doors, opens or closes the landing door the cabin stands at,
     * and retires an orphaned cabin that has stayed empty long enough.
     */
    private void stepDoors(ServerLevel level) {
        // The doors only cycle while the cabin is parked.
        if (trip == null) {
            boolean occupied = doorwayOccupied(level);
            DoorCycle.State was = doors.state();
            doors.tick(occupied);
            DoorCycle.State now = doors.state();
            if (now != was) {
                long time = level.getGameTime();
                switch (now) {
                    // The opening time is restarted only from CLOSED. A reopen from CLOSING keeps
                    // the original opening time.
                    case OPENING -> openingAt = was == DoorCycle.State.CLOSED ? time : openingAt;
                    case OPEN -> openedAt = time;
                    case CLOSING -> closingAt = time;
                    default -> {}
                }
            }
        }

        // Runs before landingToOpen so that an orphan's forced door cycle can open its landing
        // door on this same tick.
        if (orphan) {
            keepOpenAsOrphan();
        }

        int wanted = landingToOpen();
        // At most one landing door is held open: the old one is closed before the new one opens,
        // and openLanding always names the door actually opened.
        if (wanted != openLanding) {
            if (openLanding != 0) {
                setLandingDoor(level, openLanding, false);
            }
            if (wanted != 0) {
                setLandingDoor(level, wanted, true);
            }
            openLanding = wanted;
        }

        if (orphan) {
            // The count resets whenever anyone is aboard or the cabin moves. Only 200 consecutive
            // empty, parked ticks (ten seconds) retire it.
            orphanEmptyTicks = DeckRegistry.occupants(this).isEmpty() && trip == null ? orphanEmptyTicks + 1 : 0;
            if (orphanEmptyTicks >= ORPHAN_EMPTY_TICKS) {
                // The landing door is closed before discard, so a retired cabin never leaves one
                // standing open.
                if (openLanding != 0) {
                    setLandingDoor(level, openLanding, false);
                    openLanding = 0;
                }
                // An orphan that is retired drops its item at its block position.
                Block.popResource(level, blockPosition(), new ItemStack(CherryItems.ELEVATOR_CABIN));
                discard();
            }
        }
    }

    /** Whether any non-spectator entity stands in the doorway. */
    private boolean doorwayOccupied(ServerLevel level) {
        AABB sensor = TransitFrames.worldBox(deckPose(), ElevatorCabinGeometry.DOORWAY_SENSOR);
        return !level.getEntities(this, sensor, entity -> !entity.isSpectator()).isEmpty();
    }

    // ----------------------------------------------------------- Doorways

    /**
     * The landing whose door should be open, or {@code 0}: the current floor
     * while parked at it with passable doors.
     */
    private int landingToOpen() {
        return trip == null && doors.serverPassable() && atLanding() ? floor : 0;
    }

    /**
     * Keeps an orphaned cabin's doors open at its landing and marks it out of
     * service, so riders can leave.
     */
    private void keepOpenAsOrphan() {
        // An obstructed orphan is left to its hold-and-return cycle first; it is taken out of
        // service once it settles at a landing.
        if (trip != null || service == SERVICE_OBSTRUCTED || !atLanding()) {
            return;
        }
        if (service == SERVICE_READY) {
            service = SERVICE_OUT;
        }
        DoorCycle.State state = doors.state();
        // Re-arms the doors whenever they would otherwise end shut, unless an opening is already
        // pending, so an orphan's doors keep cycling open.
        if ((state == DoorCycle.State.CLOSED && !doors.pendingOpen())
                || state == DoorCycle.State.OPEN
                || state == DoorCycle.State.CLOSING) {
            doors.arrive();
        }
    }

    private boolean atLanding() {
        return floor >= 1 && floor <= landings.size()
                && Math.abs(getY() - landings.get(floor - 1)) < 1.0e-9;
    }

    /** Opens or closes one landing's doors. */
    private void setLandingDoor(ServerLevel level, int landing, boolean open) {
        if (controller == null || landing < 1 || landing > landings.size()) {
            return;
        }
        // The landing door sits four blocks out from the controller along the facing.
        BlockPos lower = controller.relative(facing(), 4)
                .atY(landings.get(landing - 1));
        ElevatorLandingDoorBlock.setOpen(level, lower, open);
    }

    // ----------------------------------------------------------- Controller

    /**
     * Periodically checks the bond to the controller: a cabin the controller
     * does not own is removed, and one whose controller is gone becomes an
     * orphan.
     */
    private void checkController(ServerLevel level) {
        // Checked once a second (every 20 ticks, using tickCount). An unloaded controller is
        // neither confirmed nor treated as lost.
        if (controller == null || tickCount % CONTROLLER_CHECK_INTERVAL != 0 || !level.isLoaded(controller)) {
            return;
        }
        if (level.getBlockEntity(controller) instanceof ElevatorControllerBlockEntity owner) {
            UUID owned = owner.cabinUuid();
            // A controller with no recorded cabin does not remove this one; only a different
            // recorded UUID does.
            if (owned != null && !owned.equals(getUUID())) {
                CherryMod.LOGGER.info("Cherry transit: cabin {} is not controller {}'s cabin {}; removing it",
                        getUUID(), controller, owned);
                discard();
            }
        } else if (!orphan) {
            // Orphan status is never cleared in the code shown; an orphaned cabin runs until it is
            // retired.
            orphan = true;
            if (service == SERVICE_READY) {
                service = SERVICE_OUT;
            }
        }
        // An unloaded controller is simply left alone.
    }

    /** The controller's block entity, if it is loaded and still a controller. */
    private @Nullable ElevatorControllerBlockEntity controllerEntity(ServerLevel level) {
        if (controller == null || !level.isLoaded(controller)) {
            return null;
        }
        return level.getBlockEntity(controller) instanceof ElevatorControllerBlockEntity owner ? owner : null;
    }

    //----------------------------------------------------------- Sync to client

    private void publish() {
        // The floor is synced as the passed floor, so during a trip the client shows the landings
        // passed, not the departure floor.
        entityData.set(DATA_FLOOR, passedFloor());
        entityData.set(DATA_TARGET, trip == null ? 0 : trip.targetFloor());
        entityData.set(DATA_DOOR, (byte) doors.state().ordinal());
        entityData.set(DATA_DOOR_PROGRESS, doors.progress());
        entityData.set(DATA_VELOCITY, (float) (velocity * 20.0));
        entityData.set(DATA_SERVICE, service);
    }

    /**
     * The last landing the cabin has reached in its direction of travel, or
     * the current floor when parked.
     */
    private int passedFloor() {
        TripState current = trip;
        if (current == null || landings.isEmpty()) {
            return floor;
        }
        double y = getY();
        int passed = current.departureFloor();
        // Climbing: the highest landing at or below y, plus a 1e-6 tolerance, and never below the
        // departure floor. For example landings [64,68,72] at y=70 while climbing from 1 give 2.
        if (current.sign() > 0) {
            for (int i = 0; i < landings.size(); i++) {
                if (landings.get(i).doubleValue() <= y + 1.0e-6) {
                    passed = Math.max(passed, i + 1);
                }
            }
        } else {
            // Descending is the mirror: the lowest landing at or above y, and never above the
            // departure floor.
            for (int i = landings.size() - 1; i >= 0; i--) {
                if (landings.get(i).doubleValue() >= y - 1.0e-6) {
                    passed = Math.min(passed, i + 1);
                }
            }
        }
        return passed;
    }

    /**
     * Tracks how long the client has continuously held still at a landing,
     * which {@link #clientDoorwayOpen} needs before it will answer yes.
     */
    private void trackClientRest() {
        double y = getY();
        // Still means the client's Y moved less than REST_STEP (0.0001) since the last tick. The
        // NaN start value makes the first client tick never count as still.
        boolean still = !Double.isNaN(lastClientY) && Math.abs(y - lastClientY) < REST_STEP;
        int landing = entityData.get(DATA_FLOOR);
        List<Integer> known = clientLandings();
        boolean atLanding = landing >= 1 && landing <= known.size()
                && Math.abs(y - known.get(landing - 1)) < REST_LANDING;
        atRestTicks = still && atLanding ? atRestTicks + 1 : 0;
        lastClientY = y;
    }

    // ------------------------------------------------------------- Contract

    /** The open hull while the doorway is passable, the closed one otherwise. */
    @Override
    public DeckShape deckShape() {
        // The server reads its door cycle directly; the client waits for rest so it does not open
        // the hull while interpolation is still moving the cabin.
        if (!level().isClientSide()) {
            return doors.serverPassable() ? CABIN_OPEN : CABIN_CLOSED;
        }
        return clientDoorwayOpen() ? CABIN_OPEN : CABIN_CLOSED;
    }

    /**
     * Whether the client lets riders through the doorway: once the doors are
     * passable and the cabin has rested for {@link #CLIENT_REST_TICKS}, or while
     * the doors close on a local player still overlapping the door panels.
     */
    public boolean clientDoorwayOpen() {
        DoorCycle.State door = doorState();
        if (DoorCycle.clientPassable(door) && atRestTicks >= CLIENT_REST_TICKS) {
            return true;
        }
        // While the doors close, a local player still overlapping the panels keeps the open hull,
        // so the panels do not clip him mid-doorway.
        if (door == DoorCycle.State.CLOSING) {
            Entity local = TransitClientGate.localPlayer();
            if (local != null && local.level() == level()) {
                AABB box = DeckKinematics.localBox(
                        deckPose(), local.position(), local.getBbWidth(), local.getBbHeight());
                return box.intersects(DOOR_PANELS);
            }
        }
        return false;
    }

    /** The cabin's own frame: its position and facing. */
    @Override
    public VehiclePose deckPose() {
        return TransitFrames.frame(position(), facing());
    }

    @Override
    public BlockPos anchor() {
        if (controller != null) {
            return controller;
        }
        // On the client controller is null, so the synced position is used; the block position is
        // the last fallback.
        BlockPos synced = entityData.get(DATA_CONTROLLER).orElse(null);
        return synced != null ? synced : blockPosition();
    }

    @Override
    public void rememberAbsentRider(UUID rider, AbsentRider record) {
        absentRiders.put(rider, record);
    }

    @Override
    public @Nullable AbsentRider takeAbsentRider(UUID rider) {
        return absentRiders.remove(rider);
    }

    // --------------------------------------------------------- Rider-facing

    /** The shaft axis this cabin runs along. */
    public Direction facing() {
        return entityData.get(DATA_FACING);
    }

    /** The floor the cabin last stood at; on the client, the synced floor. */
    public int floor() {
        return level().isClientSide() ? entityData.get(DATA_FLOOR) : floor;
    }

    /** The floor to display, which follows the landings passed during a trip. */
    public int shownFloor() {
        return level().isClientSide() ? entityData.get(DATA_FLOOR) : passedFloor();
    }

    /** Every landing this cabin may stop at, in index order. */
    public List<Integer> landingYs() {
        return level().isClientSide() ? clientLandings() : landings;
    }

    public int floors() {
        return landingYs().size();
    }

    public DoorCycle.State doorState() {
        return level().isClientSide() ? DoorCycle.State.byOrdinal(entityData.get(DATA_DOOR)) : doors.state();
    }

    public float doorProgress() {
        if (!level().isClientSide()) {
            return doors.progress();
        }
        // On the client the doors stay shut until the cabin has rested.
        return atRestTicks >= CLIENT_REST_TICKS ? entityData.get(DATA_DOOR_PROGRESS) : 0.0F;
    }

    /** Consecutive client ticks the cabin has rested at a landing. */
    public int atRestTicks() {
        return atRestTicks;
    }

    /** Speed in blocks per second, from the last position delta. */
    public double velocityPerSecond() {
        return level().isClientSide() ? entityData.get(DATA_VELOCITY) : velocity * 20.0;
    }

    public int targetFloor() {
        return level().isClientSide()
                ? entityData.get(DATA_TARGET)
                : trip == null ? 0 : trip.targetFloor();
    }

    public long litCalls() {
        return entityData.get(DATA_LIT);
    }

    /** Records which cabin buttons are lit. */
    public void setLit(long calls) {
        entityData.set(DATA_LIT, calls);
    }

    /** Marks whether the cabin is waiting for power. */
    public void setAwaitingPower(boolean awaiting) {
        entityData.set(DATA_AWAITING_POWER, awaiting);
    }

    public boolean awaitingPower() {
        return entityData.get(DATA_AWAITING_POWER);
    }

    public byte service() {
        return level().isClientSide() ? entityData.get(DATA_SERVICE) : service;
    }

    /**
     * Takes the cabin in or out of service by hand. Only the ready/out boundary
     * is reachable: a jammed or orphaned cabin stays as it is.
     */
    public void setOutOfService(boolean out) {
        if (out && service == SERVICE_READY && trip == null) {
            service = SERVICE_OUT;
        } else if (!out && service == SERVICE_OUT && !orphan) {
            service = SERVICE_READY;
        }
    }

    /**
     * The cabin is parked with its doors ready to move, no landing door open,
     * in service and not orphaned: it may be sent anywhere.
     */
    public boolean isIdle() {
        return trip == null && doors.mayMove() && openLanding == 0 && service == SERVICE_READY && !orphan;
    }

    public boolean moving() {
        return trip != null;
    }

    public boolean hasRiders() {
        return !DeckRegistry.occupants(this).isEmpty();
    }

    /** A snapshot of the cabin for the elevator state component. */
    public ElevatorStateComponent state() {
        // Any state but CLOSED counts as open, so opening and closing doors both report open.
        boolean open = doorState() != DoorCycle.State.CLOSED;
        return new ElevatorStateComponent(shownFloor(), targetFloor(), velocityPerSecond(), open);
    }

    @Override
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        if (type == CherryDefenseAndTransitComponents.ELEVATOR_STATE) {
            // Answers the elevator state component from live state; other types fall through to
            // the base entity.
            return castComponentValue(type, state());
        }
        return super.get(type);
    }

    /** Whether the closed cabin seals the given eye position inside its hull. */
    public boolean sealsEye(Vec3 eye) {
        return doors.state() == DoorCycle.State.CLOSED && INNER.contains(deckPose().toLocal(eye));
    }

    // ------------------------------------------------------ Cabin floor panel

    /**
     * A floor-select button was pressed. The cabin is resolved by the id the
     * packet carries; a request with no living cabin is dropped.
     */
    public static void receiveFloorRequest(ServerPlayer player, int cabinId, int floor) {
        Entity entity = player.level().getEntity(cabinId);
        // The cabin is looked up by the network id in the player's own level; a removed or foreign
        // entity is refused.
        if (!(entity instanceof ElevatorCabinEntity cabin) || cabin.isRemoved()) {
            CherryMod.LOGGER.warn("Cherry transit: refused {} on {} (NO_CABIN)", player.getPlainTextName(), cabinId);
            return;
        }
        // The request is validated against this cabin's floor count before the controller is
        // asked.
        if (!TransitRequests.accept(player, cabin, floor, cabin.floors())) {
            return;
        }
        ElevatorControllerBlockEntity owner = cabin.controllerEntity(player.level());
        if (owner != null) {
            owner.carCall(floor);
        }
    }

    @Override
    public void onRemoval(Entity.RemovalReason reason) {
        super.onRemoval(reason);
        // Only removals that destroy the cabin release its landing door; unloading keeps the door
        // state for the next load.
        if (reason.shouldDestroy() && level() instanceof ServerLevel level) {
            closeLandingDoorOnRemoval(level);
        }
    }

    private void closeLandingDoorOnRemoval(ServerLevel level) {
        int open = openLanding;
        if (open == 0) {
            return;
        }
        // Cleared first, so a later tick on this cabin cannot close the door again.
        openLanding = 0;
        ElevatorControllerBlockEntity owner = controllerEntity(level);
        ElevatorCabinEntity current = owner == null ? null : owner.cabinEntity(level);
        // Leave the door alone if the controller's current cabin holds it open.
        if (current == null || current == this || current.openLanding != open) {
            setLandingDoor(level, open, false);
        }
    }

    // -------------------------------------------- Entity: riders, not bullets

    /** The deck's own clip keeps riders out of the hull, not vanilla collision. */
    @Override
    public boolean canBeCollidedWith(@Nullable Entity other) {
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

    /** It cannot be damaged. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 128.0 * 128.0;
    }

    // --------------------------------------------------------------- Geckolib

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Only the idle loop exists.
        controllers.add(new AnimationController<>("idle", 0, test -> test.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    // ------------------------------------------------------------- Persistence

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // The state snapshot is stored for readers of the save; readAdditionalSaveData does not
        // read it back.
        output.store(TAG_STATE, ElevatorStateComponent.CODEC, state());
        if (controller != null) {
            output.store(TAG_CONTROLLER, BlockPos.CODEC, controller);
        }
        output.store(TAG_FACING, Direction.CODEC, facing());
        output.store(TAG_LANDINGS, Codec.INT.listOf(), landings);
        if (trip != null) {
            output.store(TAG_TRIP, TripState.CODEC, trip);
        }
        output.store(TAG_DOORS, DoorCycle.Saved.CODEC, doors.save());
        output.putInt(TAG_FLOOR, floor);
        output.putInt(TAG_SERVICE, service);
        output.putInt(TAG_HOLD, hold);
        output.putInt(TAG_RETURN, returnFloor);
        output.putLong(TAG_LIT, litCalls());
        // Which landing door this cabin holds open.
        output.putInt(TAG_OPEN_LANDING, openLanding);
        // The absence records plus everyone currently aboard; an existing
        // absence record for a rider takes precedence over his aboard entry.
        List<AbsentRider.Entry> riders = new ArrayList<>();
        // Absence records come first, so for a rider who is both absent and aboard, the absence
        // record is the one saved.
        absentRiders.forEach((rider, record) -> riders.add(new AbsentRider.Entry(rider, record)));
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
        entityData.set(DATA_CONTROLLER, Optional.ofNullable(controller));
        entityData.set(DATA_FACING, input.read(TAG_FACING, Direction.CODEC)
                .filter(d -> d.getAxis().isHorizontal())
                .orElse(Direction.NORTH));
        setYRot(facing().toYRot());

        landings = List.copyOf(input.read(TAG_LANDINGS, Codec.INT.listOf()).orElse(List.of()));
        entityData.set(DATA_LANDINGS, encodeLandings(landings));

        // The floor is kept at 1 or above but not capped to the landing count here; atLanding and
        // adoptShaft guard the range.
        floor = Math.max(1, input.getIntOr(TAG_FLOOR, 1));
        trip = input.read(TAG_TRIP, TripState.CODEC).orElse(null);
        // The plan is rebuilt from the saved trip's distance; it is not saved itself.
        plan = trip == null ? null : profile().plan(trip.distance());
        input.read(TAG_DOORS, DoorCycle.Saved.CODEC).ifPresent(doors::load);

        // A stored service value outside 0..2 is clamped into the known codes.
        service = (byte) Math.clamp(input.getIntOr(TAG_SERVICE, SERVICE_READY), SERVICE_READY, SERVICE_OBSTRUCTED);
        hold = Math.max(0, input.getIntOr(TAG_HOLD, 0));
        // Without a saved return floor, the loaded floor serves as the return floor.
        returnFloor = input.getIntOr(TAG_RETURN, floor);
        entityData.set(DATA_LIT, input.getLongOr(TAG_LIT, 0L));
        openLanding = input.getIntOr(TAG_OPEN_LANDING, 0);

        // Cleared before loading, so a reload replaces any records rather than merging with them.
        absentRiders.clear();
        input.read(TAG_ABSENT, AbsentRider.ENTRY_CODEC.listOf()).ifPresent(entries -> {
            for (AbsentRider.Entry entry : entries) {
                absentRiders.put(entry.rider(), entry.record());
            }
        });
    }

    // ---------------------------------------------------------------- Clocks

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

    // ------------------------------------------------------------- Encoding

    private List<Integer> clientLandings() {
        return decodeLandings(entityData.get(DATA_LANDINGS));
    }

    static String encodeLandings(List<Integer> landings) {
        StringBuilder text = new StringBuilder();
        for (int y : landings) {
            if (!text.isEmpty()) {
                text.append(',');
            }
            text.append(y);
        }
        return text.toString();
    }

    static List<Integer> decodeLandings(String text) {
        // An empty string means no landings, so the client's floor checks fail until landings are
        // synced.
        if (text.isEmpty()) {
            return List.of();
        }
        List<Integer> out = new ArrayList<>();
        // For example "64,68,72" decodes to [64, 68, 72]; a single entry such as "6x" yields an
        // empty list.
        for (String part : text.split(",")) {
            try {
                out.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
                // A malformed entry discards the whole list.
                return List.of();
            }
        }
        return List.copyOf(out);
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "ElevatorCabin[%s floor %d target %d doors %s y %.3f]",
                getUUID(), floor(), targetFloor(), doorState(), getY());
    }

    /** Whether {@code entity} is riding <em>this</em> cabin. */
    public boolean carries(Entity entity) {
        DeckContact contact = DeckRegistry.contact(entity);
        return contact != null && contact.vehicle() == this;
    }

    /** Whether the player's eye is inside the hull's inner volume. */
    public boolean eyeInside(Player player) {
        return INNER.contains(deckPose().toLocal(player.getEyePosition()));
    }
}
