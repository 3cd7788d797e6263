package com.drarivel.v1.common.transit.escalator;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.client.transit.ClientBeltPhase;
import com.drarivel.v1.common.deck.AbsentRider;
import com.drarivel.v1.common.deck.BeltDeck;
import com.drarivel.v1.common.deck.BeltTreads;
import com.drarivel.v1.common.deck.DeckContact;
import com.drarivel.v1.common.deck.DeckPhysics;
import com.drarivel.v1.common.deck.DeckRegistry;
import com.drarivel.v1.common.deck.DeckShape;
import com.drarivel.v1.common.deck.DeckSweep;
import com.drarivel.v1.common.deck.VehiclePose;
import com.drarivel.v1.common.transit.TransitDeck;
import com.drarivel.v1.common.transit.TransitEntities;
import com.drarivel.v1.common.transit.TransitFrames;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The moving deck of one escalator: a single {@link BeltTreads} ring driven by one phase.
 *
 * <p>The controller sends drive commands; the entity integrates them toward a target velocity, advances the
 * phase, and syncs velocity and phase to a client-side {@link ClientBeltPhase} follower.
 */
public class EscalatorBeltEntity extends Entity implements BeltDeck, TransitDeck, GeoEntity {

    /** Largest velocity change per tick. */
    public static final double REVERSAL_STEP = 0.04;
    /** Ticks an orphaned belt must stay empty and still before it removes itself. */
    public static final int ORPHAN_EMPTY_TICKS = 200;
    /** Ticks between checks of the controller. */
    static final int CONTROLLER_CHECK_INTERVAL = 20;

    /**
     * Fallback path spec, used as the synced default and whenever a stored or synced spec fails to
     * parse, so a belt always has a buildable path.
     */
    static final String DEFAULT_SPEC = "0;1;0";

    /** Idle loop animation. */
    static final RawAnimation IDLE = RawAnimation.begin()
        .thenLoop("animation.escalator_belt.idle");

    private static final EntityDataAccessor<BlockPos> DATA_LANDING =
        SynchedEntityData.defineId(EscalatorBeltEntity.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<Direction> DATA_FACING =
        SynchedEntityData.defineId(EscalatorBeltEntity.class, EntityDataSerializers.DIRECTION);
    private static final EntityDataAccessor<String> DATA_PATH =
        SynchedEntityData.defineId(EscalatorBeltEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> DATA_MODULES =
        SynchedEntityData.defineId(EscalatorBeltEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> DATA_RUNNING =
        SynchedEntityData.defineId(EscalatorBeltEntity.class, EntityDataSerializers.BOOLEAN);
    /** Ring units per tick, for the client follower. */
    private static final EntityDataAccessor<Float> DATA_VELOCITY =
        SynchedEntityData.defineId(EscalatorBeltEntity.class, EntityDataSerializers.FLOAT);
    /** The ring phase as of the last server tick. */
    private static final EntityDataAccessor<Float> DATA_PHASE =
        SynchedEntityData.defineId(EscalatorBeltEntity.class, EntityDataSerializers.FLOAT);

    private static final String TAG_CONTROLLER = "controller";
    private static final String TAG_PATH = "path";
    private static final String TAG_LANDING = "landing";
    private static final String TAG_FACING = "facing";
    private static final String TAG_MODULES = "modules";
    private static final String TAG_PHASE = "phase";
    private static final String TAG_VELOCITY = "velocity";
    private static final String TAG_DIRECTION = "direction";
    private static final String TAG_ABSENT = "absent_riders";

    /** Paths of the same shape share one wall shell. */
    private static final Map<EscalatorPath, DeckShape> WALLS = new ConcurrentHashMap<>();

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /** Riders this deck remembers carrying while they are absent, keyed by UUID. */
    private final Map<UUID, AbsentRider> absentRiders = new HashMap<>();

    private @Nullable BlockPos controller;
    private String pathSpec = "";
    /**
     * Field initialisers run in order: treads is built from path and handrail from both, so these
     * three lines must keep this order.
     */
    private EscalatorPath path = EscalatorPath.parse(DEFAULT_SPEC);
    private BeltTreads treads = BeltTreads.of(path);
    /** Derived from {@code path}; rebuilt with it. */
    private EscalatorHandrail handrail = EscalatorHandrail.of(path, treads);
    private @Nullable DeckShape walls;

    /** The belt's clock. Authoritative on the server; mirrored from {@link #DATA_PHASE} on the client. */
    private double phase;
    private double velocity;
    private int direction = 1;
    private int driveDirection = 1;
    private double driveSpeed;
    /** Summed step magnitude. */
    private double travelled;
    private boolean orphan;
    private int orphanEmptyTicks;

    /** The derived shape, rebuilt only when the phase actually moved. */
    private @Nullable DeckShape shape;
    /** The phase {@link #shape} was built at. */
    private double shapePhase = Double.NaN;
    /** The cached frame, cleared when landing or facing change. */
    private @Nullable VehiclePose frame;

    /** The client's follower; null on the server. */
    private @Nullable ClientBeltPhase follower;
    /** The module top heights, decoded once per change from {@link #DATA_MODULES}. */
    private String topsText = "";
    private List<Double> tops = List.of();

    public EscalatorBeltEntity(EntityType<? extends EscalatorBeltEntity> type, Level level) {
        super(type, level);
        // The belt is positioned only by snapTo and the deck frame, never by vanilla movement or
        // collision.
        this.noPhysics = true;
    }

    /**
     * Raise one belt for {@code assembly}, owned by {@code controller}.
     *
     * @param uuid the UUID to give the belt, or null for a fresh one
     */
    public static @Nullable EscalatorBeltEntity spawn(ServerLevel level, BlockPos controller,
                                                      EscalatorAssembly assembly, @Nullable UUID uuid) {
        EscalatorBeltEntity belt = TransitEntities.ESCALATOR_BELT.create(level, EntitySpawnReason.TRIGGERED);
        if (belt == null) return null;
        // The UUID must be set before addFreshEntity, so that a controller recording a known UUID
        // sees the same one in checkController and does not discard this belt.
        if (uuid != null) belt.setUUID(uuid);
        belt.controller = controller.immutable();
        belt.entityData.set(DATA_LANDING, assembly.lowerLanding().immutable());
        belt.entityData.set(DATA_FACING, assembly.facing());
        belt.entityData.set(DATA_PATH, assembly.path().spec());
        belt.entityData.set(DATA_MODULES, encodeTops(assembly.moduleTops()));
        // Parses the path just written; the pathSpec guard makes any second adoptPath for the same
        // spec a no-op.
        belt.adoptPath();
        Vec3 beltPos = assembly.beltPosition();
        belt.snapTo(beltPos.x, beltPos.y, beltPos.z, assembly.facing().toYRot(), 0.0F);
        return level.addFreshEntity(belt) ? belt : null;
    }

    /**
     * Accept a drive command from the controller. Commands from any other position are ignored; the entity
     * integrates toward the resulting target velocity.
     */
    public void drive(BlockPos from, int direction, double speed) {
        // A belt with no recorded controller accepts commands from any position.
        if (controller != null && !controller.equals(from)) return;
        // Any negative direction counts as reverse and zero counts as forward; a negative speed is
        // treated as zero.
        this.driveDirection = direction >= 0 ? 1 : -1;
        this.driveSpeed = Math.max(0.0, speed);
        // A drive command clears orphan state, so a belt whose controller comes back resumes
        // normally.
        this.orphan = false;
    }

    /** The controller is gone. Stop, and leave once nobody rides. */
    public void orphan() {
        this.orphan = true;
        this.driveSpeed = 0.0;
    }

    /** Whether {@code assembly} has the same path, lower landing and facing as this belt. */
    public boolean fits(EscalatorAssembly assembly) {
        return assembly.path().spec().equals(this.entityData.get(DATA_PATH))
            && assembly.lowerLanding().equals(this.entityData.get(DATA_LANDING))
            && assembly.facing() == this.entityData.get(DATA_FACING);
    }

    /** A decorative module came or went without the geometry moving. */
    public void refreshModules(EscalatorAssembly assembly) {
        String tops = encodeTops(assembly.moduleTops());
        if (!tops.equals(this.entityData.get(DATA_MODULES))) {
            this.entityData.set(DATA_MODULES, tops);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_LANDING, BlockPos.ZERO);
        builder.define(DATA_FACING, Direction.NORTH);
        builder.define(DATA_PATH, DEFAULT_SPEC);
        builder.define(DATA_MODULES, "");
        builder.define(DATA_RUNNING, false);
        builder.define(DATA_VELOCITY, 0.0F);
        builder.define(DATA_PHASE, 0.0F);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Landing or facing moved, so the cached frame is stale; deckPose rebuilds it on next use.
        if (DATA_LANDING.equals(key) || DATA_FACING.equals(key)) this.frame = null;
        if (DATA_PATH.equals(key)) adoptPath();
        // Only the client owns a follower; the server's phase and velocity are authoritative and
        // are not overwritten here.
        if (!level().isClientSide()) return;
        ClientBeltPhase fll = follower();
        if (DATA_VELOCITY.equals(key)) {
            // The follower takes the synced value first, and the entity then mirrors the
            // follower's view, so both agree.
            fll.syncedVelocity(entityData.get(DATA_VELOCITY));
            this.velocity = fll.velocity();
        } else if (DATA_PHASE.equals(key)) {
            fll.syncedPhase(entityData.get(DATA_PHASE));
            this.phase = fll.phase();
        }
        // Keep the direction in step with whichever velocity is currently known.
        if (this.velocity != 0.0) this.direction = this.velocity > 0 ? 1 : -1;
    }

    /** Rebuild everything keyed on the path spec. */
    private void adoptPath() {
        String spec = entityData.get(DATA_PATH);
        // Unchanged spec: keep the cached path, treads and shapes. This also makes repeat calls
        // from sync and load cheap.
        if (spec.equals(pathSpec)) return;
        EscalatorPath parsed;
        try {
            parsed = EscalatorPath.parse(spec);
        } catch (IllegalArgumentException bad) {
            // Fall back to the default path rather than failing, and say so.
            CherryMod.LOGGER.warn("Cherry transit: escalator belt {} has an unbuildable path {}; using {}",
                getUUID(), spec, DEFAULT_SPEC);
            parsed = EscalatorPath.parse(DEFAULT_SPEC);
        }
        this.pathSpec = spec;
        this.path = parsed;
        this.treads = BeltTreads.of(parsed);
        this.handrail = EscalatorHandrail.of(parsed, treads);
        // Walls and shape belong to the old path; clearing them forces deckShape to rebuild for
        // the new one.
        this.walls = null;
        this.shape = null;
        // A zero step re-normalises the current phase onto the new ring, whose length may differ
        // from the old one.
        this.phase = treads.advance(phase, 0.0);
        if (follower != null) follower.setRing(treads.ring());
    }

    private ClientBeltPhase follower() {
        ClientBeltPhase fll = follower;
        if (fll == null) {
            fll = new ClientBeltPhase(treads.ring());
            follower = fll;
        }
        return fll;
    }

    @Override
    public void tick() {
        super.tick();
        // The pose is taken before any movement, so sweep and poseChanged compare against this
        // tick's starting pose.
        VehiclePose before = deckPose();

        if (level() instanceof ServerLevel level) {
            checkController(level);

            double target = targetVelocity();
            if (velocity != target) {
                // Velocity changes by at most REVERSAL_STEP per tick. Going from 0.1 to -0.1 is a
                // 0.2 change, so it takes 5 ticks and passes through zero on the way.
                velocity += Mth.clamp(target - velocity, -REVERSAL_STEP, REVERSAL_STEP);
            }
            // At exactly zero velocity the previous direction is kept, so exit checks stay stable
            // while stopped.
            if (velocity != 0.0) this.direction = velocity > 0 ? 1 : -1;
            this.phase = treads.advance(phase, velocity);
            travelled += Math.abs(velocity);

            // Lift budget sized by the belt's speed.
            DeckSweep.sweep(this, this, before, before, DeckSweep.beltMaxLift(velocity));

            // These values are written every tick, but vanilla synced data only sends entries
            // whose value changed.
            entityData.set(DATA_RUNNING, driveSpeed > 0.0 && !orphan);
            entityData.set(DATA_VELOCITY, (float) velocity);
            entityData.set(DATA_PHASE, (float) phase);
            tickOrphan();
        } else {
            // Client: advance the follower and mirror its phase and velocity.
            ClientBeltPhase fll = follower();
            fll.tick();
            this.phase = fll.phase();
            // Physics on the client reads the follower's velocity, so speed() and exit checks
            // match the client's phase.
            this.velocity = fll.velocity();
            if (velocity != 0.0) this.direction = velocity > 0 ? 1 : -1;
        }

        DeckPhysics.poseChanged(this, before);
    }

    private double targetVelocity() {
        // The sign comes from driveDirection and the magnitude from driveSpeed, which is never
        // negative. An orphan always aims for rest.
        return orphan ? 0.0 : driveDirection * driveSpeed;
    }

    /**
     * Periodically check the controller. If it is no longer a controller, this belt is orphaned; if it names a
     * different belt, this one removes itself.
     */
    private void checkController(ServerLevel level) {
        // A belt with no controller is never checked and never orphaned here. Otherwise the check
        // runs once every 20 ticks, spread by tickCount.
        if (controller == null || tickCount % CONTROLLER_CHECK_INTERVAL != 0) return;
        if (!level.isLoaded(controller)) return; // unloaded is not orphaned
        // A controller that still exists keeps this belt even when it records no belt UUID; only a
        // different, non-null UUID discards it.
        if (level.getBlockEntity(controller) instanceof EscalatorControllerBlockEntity owner) {
            UUID owned = owner.beltUuid();
            if (owned != null && !owned.equals(getUUID())) {
                // Another belt belongs to this controller: remove this one.
                CherryMod.LOGGER.info("Cherry transit: escalator belt {} is not control panel {}'s belt {}; removing it",
                    getUUID(), controller, owned);
                discard();
            }
            return;
        }
        // The position is loaded but holds no escalator controller, so the belt winds down.
        orphan();
    }

    private void tickOrphan() {
        if (!orphan) {
            orphanEmptyTicks = 0;
            return;
        }
        // The count restarts whenever someone rides or the belt still moves, so removal needs 200
        // consecutive empty, stopped ticks. Orphaning sets the target to zero, so velocity reaches
        // zero first.
        orphanEmptyTicks = !hasRiders() && velocity == 0.0 ? orphanEmptyTicks + 1 : 0;
        if (orphanEmptyTicks >= ORPHAN_EMPTY_TICKS) discard();
    }

    // ── BeltDeck — the collision contract ──────────────────────────────────────

    @Override
    public DeckShape deckShape() {
        DeckShape cached = shape;
        // shapePhase starts as NaN, and NaN never equals a phase, so the first call always builds
        // the shape.
        if (cached == null || shapePhase != phase) {
            DeckShape w = walls;
            if (w == null) {
                // One shell per path shape, shared by every belt that has it.
                w = WALLS.computeIfAbsent(path, EscalatorPath::staticWalls);
                walls = w;
            }
            cached = DeckShape.ofParts(w, treads.exposedBoxes(phase));
            shape = cached;
            shapePhase = phase;
        }
        return cached;
    }

    /** The deck frame, computed from the lower landing and facing and cached until either changes. */
    @Override
    public VehiclePose deckPose() {
        VehiclePose fixed = frame;
        if (fixed == null) {
            BlockPos low = entityData.get(DATA_LANDING);
            Direction facing = entityData.get(DATA_FACING);
            // Centre of the landing block's edge on the facing side, on top of the block.
            Vec3 comb = new Vec3(low.getX() + 0.5 + facing.getStepX() * 0.5, low.getY() + 1.0,
                low.getZ() + 0.5 + facing.getStepZ() * 0.5);
            fixed = TransitFrames.frame(comb, facing);
            frame = fixed;
        }
        return fixed;
    }

    // ── TransitDeck ────────────────────────────────────────────────────────────

    @Override
    public int treadCount() {
        return treads.count();
    }

    @Override
    public VehiclePose treadPose(int tread) {
        return treads.pose(deckPose(), tread, phase);
    }

    @Override
    public int supportingTread(AABB localBox) {
        return treads.supporting(localBox, phase);
    }

    @Override
    public boolean exited(int tread) {
        return treads.exited(tread, phase, direction);
    }

    @Override
    public boolean exposed(int tread) {
        return treads.exposed(tread, phase);
    }

    @Override
    public double pastExit(int tread) {
        return treads.pastExit(tread, phase, direction);
    }

    @Override
    public double speed() {
        return Math.abs(velocity);
    }

    @Override
    public AABB leaveFootprint() {
        return path.exposedFootprint();
    }

    @Override
    public DeckSweep.Policy sweepPolicy() {
        return DeckSweep.Policy.LIFT_AND_BOARD;
    }

    @Override
    public BlockPos anchor() {
        // A belt without a controller anchors on its lower landing instead.
        return controller != null ? controller : entityData.get(DATA_LANDING);
    }

    @Override
    public void rememberAbsentRider(UUID rider, AbsentRider record) {
        absentRiders.put(rider, record);
    }

    @Override
    public @Nullable AbsentRider takeAbsentRider(UUID rider) {
        return absentRiders.remove(rider);
    }

    // ── accessors ──────────────────────────────────────────────────────────────

    public EscalatorPath path() {
        return path;
    }

    public BeltTreads treads() {
        return treads;
    }

    /** The handrail, derived with {@link #path}. */
    public EscalatorHandrail handrail() {
        return handrail;
    }

    /** The current running phase. */
    public double phase() {
        return phase;
    }

    /** The running phase as last synced over the wire. */
    public double syncedPhase() {
        return entityData.get(DATA_PHASE);
    }

    /** The phase to render at. Never drives physics. */
    public double renderPhase(float partialTick) {
        // The server never creates a follower, so it renders at the plain physics phase.
        ClientBeltPhase fll = follower;
        return fll == null ? phase : fll.rendered(partialTick);
    }

    public double velocity() {
        return velocity;
    }

    /** The travel direction: {@code +1} forward, {@code -1} reversed; kept while at rest. */
    public int direction() {
        return direction;
    }

    /** The summed step magnitude. */
    public double travelled() {
        return travelled;
    }

    public boolean runningFlag() {
        return entityData.get(DATA_RUNNING);
    }

    public Direction facing() {
        return entityData.get(DATA_FACING);
    }

    public BlockPos lowerLanding() {
        return entityData.get(DATA_LANDING);
    }

    /** The module top heights, decoded lazily. Empty when there are none. */
    public List<Double> moduleTops() {
        String encoded = entityData.get(DATA_MODULES);
        if (!encoded.equals(topsText)) {
            tops = decodeTops(encoded);
            topsText = encoded;
        }
        return tops;
    }

    /** Whether anything is still counted as a carried occupant. */
    public boolean hasRiders() {
        // The loop iterates a copy, so the registry's collection is not read directly while it is
        // walked.
        for (Entity e : List.copyOf(DeckRegistry.occupants(this))) {
            DeckContact c = DeckRegistry.contact(e);
            // Remote contacts and removed entities do not count as riders, so they cannot keep an
            // orphan alive.
            if (c != null && c.vehicle() == this && !c.remote() && !e.isRemoved()) return true;
        }
        return false;
    }

    /** Whether {@code rider} is on the absent-passenger list. */
    public boolean remembers(UUID rider) {
        return absentRiders.containsKey(rider);
    }

    /** Whether {@code entity} is registered as a carried occupant of this deck. */
    public boolean carries(Entity entity) {
        DeckContact c = DeckRegistry.contact(entity);
        return c != null && c.vehicle() == this;
    }

    /** The deck's world bounds, grown by one block. */
    public AABB runBounds() {
        return DeckRegistry.worldBounds(this).inflate(1.0);
    }

    // ── standard Entity plumbing ───────────────────────────────────────────────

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

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // 128 blocks.
        return distance < 16384.0;
    }

    // ── GeckoLib ───────────────────────────────────────────────────────────────

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The transition length is 0, so the idle loop starts without blending.
        controllers.add(new AnimationController<>("idle", 0, test -> test.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    // ── persistence ────────────────────────────────────────────────────────────

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (controller != null) output.store(TAG_CONTROLLER, BlockPos.CODEC, controller);
        output.putString(TAG_PATH, entityData.get(DATA_PATH));
        output.store(TAG_LANDING, BlockPos.CODEC, entityData.get(DATA_LANDING));
        output.store(TAG_FACING, Direction.CODEC, entityData.get(DATA_FACING));
        output.putString(TAG_MODULES, entityData.get(DATA_MODULES));
        output.putDouble(TAG_PHASE, phase);
        output.putDouble(TAG_VELOCITY, velocity);
        output.putInt(TAG_DIRECTION, direction);
        List<AbsentRider.Entry> riders = new ArrayList<>();
        absentRiders.forEach((id, record) -> riders.add(new AbsentRider.Entry(id, record)));
        // Riders carried right now are saved as absent too.
        for (AbsentRider.Entry present : DeckRegistry.presentRiders(this)) {
            // A rider already in the absent list keeps its stored record and is not added twice.
            if (!absentRiders.containsKey(present.rider())) riders.add(present);
        }
        output.store(TAG_ABSENT, AbsentRider.ENTRY_CODEC.listOf(), riders);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing controller tag leaves the belt without an owner: it takes drive commands from
        // anywhere and skips the controller check.
        this.controller = input.read(TAG_CONTROLLER, BlockPos.CODEC).orElse(null);
        entityData.set(DATA_LANDING, input.read(TAG_LANDING, BlockPos.CODEC).orElse(BlockPos.ZERO));
        // Only horizontal facings are accepted; up, down or a missing value fall back to north.
        entityData.set(DATA_FACING, input.read(TAG_FACING, Direction.CODEC)
            .filter(d -> d.getAxis().isHorizontal()).orElse(Direction.NORTH));
        entityData.set(DATA_PATH, input.getStringOr(TAG_PATH, DEFAULT_SPEC));
        entityData.set(DATA_MODULES, input.getStringOr(TAG_MODULES, ""));
        this.frame = null;
        // Runs after DATA_PATH is set, so treads match the saved path before the phase is
        // normalised onto them.
        adoptPath();
        double restored = input.getDoubleOr(TAG_PHASE, 0.0);
        // Normalise the loaded phase onto the ring.
        this.phase = treads.advance(Double.isFinite(restored) ? restored : 0.0, 0.0);
        double v = input.getDoubleOr(TAG_VELOCITY, 0.0);
        // Non-finite values read as 0, and anything else is clamped to [-1, 1].
        this.velocity = Double.isFinite(v) ? Mth.clamp(v, -1.0, 1.0) : 0.0;
        // Only the sign of the stored direction is kept; zero counts as forward.
        this.direction = input.getIntOr(TAG_DIRECTION, 1) >= 0 ? 1 : -1;
        // The loaded state is pushed to synced data so clients start from it, not from the
        // defaults.
        entityData.set(DATA_VELOCITY, (float) velocity);
        entityData.set(DATA_PHASE, (float) phase);

        // Replace, not merge, the remembered riders.
        this.absentRiders.clear();
        input.read(TAG_ABSENT, AbsentRider.ENTRY_CODEC.listOf()).ifPresent(list -> {
            for (AbsentRider.Entry entry : list) this.absentRiders.put(entry.rider(), entry.record());
        });
    }

    /**
     * The output is comma-separated Double.toString values; [1.5, 2.0] becomes "1.5,2.0" and an
     * empty list becomes "".
     */
    static String encodeTops(List<Double> tops) {
        StringBuilder out = new StringBuilder();
        for (double top : tops) {
            if (!out.isEmpty()) out.append(',');
            out.append(top);
        }
        return out.toString();
    }

    static List<Double> decodeTops(String encoded) {
        // An empty string means no modules. Splitting it would yield one blank part that fails to
        // parse.
        if (encoded.isEmpty()) return List.of();
        List<Double> result = new ArrayList<>();
        for (String part : encoded.split(",")) {
            try {
                // One bad part, such as the blank part in "1.5,,2.0", makes the whole result empty
                // instead of partial.
                result.add(Double.parseDouble(part.trim()));
            } catch (NumberFormatException bad) {
                // Corrupt module data reads as no modules rather than a crash.
                return List.of();
            }
        }
        // The returned list is immutable, because callers share the cached tops.
        return List.copyOf(result);
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps the decimal separator a dot whatever the default locale is.
        return String.format(Locale.ROOT, "EscalatorBelt[%s %s phase %.4f v %.4f dir %d]",
            getUUID(), entityData.get(DATA_PATH), phase, velocity, direction);
    }
}
