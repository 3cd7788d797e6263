package com.drarivel.v1.common.naval;

import com.drarivel.v1.common.airport.AtcTracked;
import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.NavalVesselComponent;
import com.drarivel.v1.common.deck.DeckContact;
import com.drarivel.v1.common.deck.DeckPhysics;
import com.drarivel.v1.common.deck.DeckRegistry;
import com.drarivel.v1.common.deck.DeckShape;
import com.drarivel.v1.common.deck.DeckVehicle;
import com.drarivel.v1.common.deck.VehiclePose;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.physics.BodyState;
import com.drarivel.v1.common.physics.Quat;
import com.drarivel.v1.common.physics.SeaState;
import com.drarivel.v1.common.registry.CherryDamageTypes;
import com.drarivel.v1.common.registry.CherryParticles;
import com.drarivel.v1.common.weapon.GuidedMissileEntity;
import com.drarivel.v1.common.weapon.RailgunShell;
import com.drarivel.v1.common.weapon.WeaponPlatform;
import com.drarivel.v1.network.NavalTurretSyncPayload;
import com.drarivel.v1.network.VesselChartPayload;
import com.drarivel.v1.network.VesselHelmPayload;
import com.drarivel.v1.network.VesselTrackC2SPayload;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A large vessel. Its hull and deck are a {@link DeckShape} that players walk
 * on; stations aboard give the helm, gunnery, sonar and chart. {@link VesselType}
 * owns the mass, thrust, rudder and hull strength.
 */
public class LargeVesselEntity extends Entity implements DeckVehicle, AtcTracked, WeaponPlatform, GeoEntity {

    // --- Synchronized simulation state -------------------------------------

    private static final EntityDataAccessor<Float> DATA_ATTITUDE_W =
            SynchedEntityData.defineId(LargeVesselEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_ATTITUDE_X =
            SynchedEntityData.defineId(LargeVesselEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_ATTITUDE_Y =
            SynchedEntityData.defineId(LargeVesselEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_ATTITUDE_Z =
            SynchedEntityData.defineId(LargeVesselEntity.class, EntityDataSerializers.FLOAT);

    /**
     * The helm and throttle orders, echoed to clients for the instruments. The
     * throttle is the order, not the engine's current output.
     */
    private static final EntityDataAccessor<Float> DATA_HELM =
            SynchedEntityData.defineId(LargeVesselEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_THROTTLE =
            SynchedEntityData.defineId(LargeVesselEntity.class, EntityDataSerializers.FLOAT);

    /** Turret count a vessel may carry; both turret slots are always synced. */
    public static final int MAX_TURRETS = 2;

    private static final EntityDataAccessor<Float> DATA_AZIMUTH_A =
            SynchedEntityData.defineId(LargeVesselEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_ELEVATION_A =
            SynchedEntityData.defineId(LargeVesselEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_AZIMUTH_B =
            SynchedEntityData.defineId(LargeVesselEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_ELEVATION_B =
            SynchedEntityData.defineId(LargeVesselEntity.class, EntityDataSerializers.FLOAT);
    /** Bumped on every salvo. */
    private static final EntityDataAccessor<Integer> DATA_SALVO =
            SynchedEntityData.defineId(LargeVesselEntity.class, EntityDataSerializers.INT);

    /** The index of the open VLS cell, or {@code -1} while the hatch is closed. */
    private static final EntityDataAccessor<Integer> DATA_VLS_CELL =
            SynchedEntityData.defineId(LargeVesselEntity.class, EntityDataSerializers.INT);
    /** Open-ness of that hatch, 0…1. */
    private static final EntityDataAccessor<Float> DATA_HATCH =
            SynchedEntityData.defineId(LargeVesselEntity.class, EntityDataSerializers.FLOAT);

    /**
     * How far the bow doors are open, 0…2: the visor over 0…1, then the ramp
     * over 1…2 — see {@link #doorOpening}.
     */
    private static final EntityDataAccessor<Float> DATA_BOW_DOORS =
            SynchedEntityData.defineId(LargeVesselEntity.class, EntityDataSerializers.FLOAT);
    /** How far the stern ramp is open, 0…1. */
    private static final EntityDataAccessor<Float> DATA_STERN_DOORS =
            SynchedEntityData.defineId(LargeVesselEntity.class, EntityDataSerializers.FLOAT);

    // --- Server-side authoritative state -----------------------------------

    private static final String TAG_ATTITUDE = "attitude_";
    private static final String TAG_VELOCITY = "velocity_";
    private static final String TAG_SPIN = "spin_";
    private static final String TAG_HELM = "helm";
    private static final String TAG_THROTTLE = "throttle";
    /** Present on saves that may carry a negative (astern) throttle; older saves
     *  have theirs clamped to zero on load. */
    private static final String TAG_ASTERN_ORDERS = "asternOrders";

    private final VesselType type;
    /** The closed-door deck shape; its bounds give the hull points. */
    private final DeckShape deck;

    private Quat attitude = Quat.IDENTITY;
    private Vec3 velocity = Vec3.ZERO;
    private Vec3 angularVelocity = Vec3.ZERO;
    private VesselControls controls = VesselControls.NEUTRAL;

    /**
     * The player at the helm; released after {@link #INPUT_TIMEOUT_TICKS} ticks
     * without control input.
     */
    @Nullable
    private UUID helmsman;
    /** Ticks since the helmsman's last control input. */
    private int inputAge;
    /** Whether the heading hold is engaged. */
    private boolean holdEngaged;

    /** The chartroom's course and whether the autopilot follows it. Not saved. */
    private final VesselTrack track = new VesselTrack();
    private boolean autopilotEngaged;

    // --- Gunnery state ------------------------------------------------------

    /** Current azimuth / elevation of each gun, degrees. */
    private final double[] azimuth;
    private final double[] elevation;
    /** Where each turret is being <em>ordered</em> to point; see {@link TurretAim}. */
    private final double[] demandedAzimuth;
    private final double[] demandedElevation;
    /** Where the fire controller is trained — one order for the whole battery. */
    private double lookAzimuth;
    private double lookElevation;
    /** The point the guns were last trained on, world space, for the gunnery screen. */
    @Nullable
    private Vec3 gunneryAim;
    private int reload;
    private List<Shot> lastSalvo = List.of();
    private int salvos;

    /** The cell the next vertical launch leaves from, cycled through the hatches. */
    private int vlsCell;
    /** The crew of the vessel — its gunner, its stations, and the bridge chart. */
    private final VesselCrew crew = new VesselCrew();

    /** The cell left ajar ({@link #DATA_VLS_CELL}); {@code -1} once the door shuts. */
    private int launchedCell = -1;
    /** The hatch, 0…{@link #HATCH_TICKS} ticks open. */
    private int hatchTicks;
    private boolean hatchOpening;
    private int vlsReload;
    /** The launch in progress, waiting on the hatch. Not saved. */
    private int vlsTarget = -1;
    /** The last missile launched from this hull; see {@link #lastLaunch}. */
    @Nullable
    private GuidedMissileEntity lastLaunch;
    /** What the last burst met; see {@link #lastBurst}. */
    private RailgunShell.Result lastBurst = new RailgunShell.Result(0, 0);
    private double hullHealth = -1;
    /** The heading the hold steers to, in degrees. */
    private double heldHeading;
    /** The rudder the heading hold last ordered, exposed so it can be tested. */
    private double holdCommand;
    /** The rudder the helmsman last ordered; the hold steers only while it is centred. */
    private double wheel;

    /**
     * The attitude the client draws. It eases toward each synced value over a
     * few ticks instead of snapping to it.
     */
    private Quat clientAttitude = Quat.IDENTITY;
    private Quat previousClientAttitude = Quat.IDENTITY;
    /** The attitude the synced data last delivered. */
    private Quat targetAttitude = Quat.IDENTITY;
    /** Ticks of easing left to the target; see {@link #interpolate}. */
    private int attitudeSteps;

    /** Deck and gun jointed and animated where the hull is drawn; see {@link VesselPose}. */
    private final VesselPose pose;

    /** The last position the wake was drawn at, to take its velocity from; see {@link #wake}. */
    @Nullable private Vec3 wakeFrom;
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    // --- The bow doors --------------------------------------------------------

    private double bowDoors;
    private double sternDoors;
    private boolean doorsWanted;
    /** Ticks left of the refused-doors indicator. */
    private int doorsRefused;

    public static final int VISOR_TICKS = 60;
    public static final int BOW_RAMP_TICKS = 50;
    public static final int STERN_RAMP_TICKS = 60;

    /** Doors only start opening below this horizontal speed. */
    public static final double DOOR_SPEED_LIMIT = 0.3;
    static final int DOORS_REFUSED_TICKS = 40;

    private static final String TAG_BOW_DOORS = "bowDoors";
    private static final String TAG_STERN_DOORS = "sternDoors";
    private static final String TAG_DOORS_WANTED = "doorsWanted";

    // --- Construction -------------------------------------------------------

    public LargeVesselEntity(EntityType<? extends LargeVesselEntity> entityType, Level level, VesselType type) {
        super(entityType, level);
        this.type = type;
        // The fixed deck is the closed-door shape; deckShape() picks the one for
        // the current door state.
        this.deck = deckOf(type, VesselLayout.DoorState.CLOSED);
        this.hullHealth = hullStrength(type);
        // At most MAX_TURRETS are simulated because only two turret slots exist in the synced
        // data. Extra layout turrets are ignored.
        int turrets = Math.min(MAX_TURRETS, VesselLayout.of(type).turrets().size());
        this.azimuth = new double[turrets];
        this.elevation = new double[turrets];
        this.demandedAzimuth = new double[turrets];
        this.demandedElevation = new double[turrets];
        this.pose = new VesselPose(VesselVisuals.of(type));
    }

    /** Deck shapes per class and door state, built once. */
    private static final Map<String, DeckShape> DECKS = new ConcurrentHashMap<>();
    public static final int INPUT_TIMEOUT_TICKS = 10;

    /** Fill the deck cache for every vessel class and door state. */
    public static void buildDecks() {
        for (VesselType type : List.of(VesselTypes.LEVIATHAN, VesselTypes.DREADNOUGHT)) {
            for (VesselLayout.DoorState state : VesselLayout.DoorState.values()) {
                deckOf(type, state);
            }
        }
    }

    /**
     * The deck for a class with its doors in the given state. A class without
     * doors always uses its closed shape.
     */
    static DeckShape deckOf(VesselType type, VesselLayout.DoorState state) {
        VesselLayout layout = VesselLayout.of(type);
        VesselLayout.DoorState used = layout.doors().isEmpty() ? VesselLayout.DoorState.CLOSED : state;
        // The closed shape is keyed by the bare type id and the others by "id#STATE". A class
        // without doors therefore shares one entry for all states.
        return DECKS.computeIfAbsent(used == VesselLayout.DoorState.CLOSED ? type.id() : type.id() + "#" + used.name(),
                id -> shapeOf(layout.deck(used)));
    }

    private static DeckShape shapeOf(List<AABB> boxes) {
        return DeckShape.of(boxes);
    }

    public static @Nullable LargeVesselEntity spawn(EntityType<LargeVesselEntity> entityType, ServerLevel level, BodyState state) {
        LargeVesselEntity vessel = entityType.create(level, EntitySpawnReason.COMMAND);
        if (vessel == null) {
            return null;
        }
        vessel.setBodyState(state);
        level.addFreshEntity(vessel);
        return vessel;
    }

    public VesselType type() {
        return type;
    }

    public BodyState bodyState() {
        return new BodyState(position(), attitude, velocity, angularVelocity);
    }

    public void setBodyState(BodyState state) {
        this.attitude = state.attitude();
        this.velocity = state.velocity();
        this.angularVelocity = state.angularVelocity();

        double[] angles = attitude.toMinecraftAngles();
        Vec3 position = state.position();
        // On the first tick the old position is snapped as well, so the entity doesn't interpolate
        // in from the origin. After that only the current position is set.
        if (tickCount == 0) {
            snapTo(position.x, position.y, position.z, (float) angles[0], (float) angles[1]);
        } else {
            setPos(position);
            setYRot((float) angles[0]);
            setXRot((float) angles[1]);
        }
        // Velocity is stored per second. Scaling by 0.05 (one 20 Hz tick) gives the per-tick delta
        // movement the game expects.
        setDeltaMovement(velocity.scale(VesselType.TICK_SECONDS));

        entityData.set(DATA_ATTITUDE_W, (float) attitude.w());
        entityData.set(DATA_ATTITUDE_X, (float) attitude.x());
        entityData.set(DATA_ATTITUDE_Y, (float) attitude.y());
        entityData.set(DATA_ATTITUDE_Z, (float) attitude.z());
    }

    /** The resolved hull attitude — used by the renderer for roll and pitch. */
    public Quat attitude() {
        // The server truth is stepped once per tick; the client draws the eased one.
        return level().isClientSide() ? clientAttitude : attitude;
    }

    public VesselControls controls() {
        return controls;
    }

    /** Where the helm is <em>showing</em>: live on the server, echoed on the client. */
    public double shownHelm() {
        return level().isClientSide() ? entityData.get(DATA_HELM) : controls.helm();
    }

    /** Where the throttle is <em>showing</em>: live on the server, echoed on the client. */
    public double shownThrottle() {
        return level().isClientSide() ? entityData.get(DATA_THROTTLE) : controls.throttle();
    }

    public double bowDoors() {
        return level().isClientSide() ? entityData.get(DATA_BOW_DOORS) : bowDoors;
    }

    public double sternDoors() {
        return level().isClientSide() ? entityData.get(DATA_STERN_DOORS) : sternDoors;
    }

    public boolean doorsWanted() {
        return doorsWanted;
    }

    /**
     * What the doors as a whole are doing, derived from the bow and stern
     * values: closed when both are shut, open when both are fully open,
     * otherwise moving.
     */
    public VesselLayout.DoorState doorState() {
        double bow = bowDoors();
        double stern = sternDoors();
        if (bow <= 0.0 && stern <= 0.0) {
            return VesselLayout.DoorState.CLOSED;
        }
        return bow >= 2.0 && stern >= 1.0 ? VesselLayout.DoorState.OPEN : VesselLayout.DoorState.MOVING;
    }

    /**
     * The opening of one movable door of the layout, 0…1, derived from the bow
     * and stern values; {@code 0} for an unknown index or bone.
     */
    public double doorOpening(int d) {
        List<VesselLayout.MovingDoor> doors = VesselLayout.of(type).doors();
        if (d < 0 || d >= doors.size()) {
            return 0.0;
        }
        return switch (doors.get(d).bone()) {
            // The visor lifts over the first half of the bow travel.
            case "bow_visor" -> Math.clamp(bowDoors(), 0.0, 1.0);
            // The ramp waits for the visor, then opens over the second half.
            case "bow_ramp" -> Math.clamp(bowDoors() - 1.0, 0.0, 1.0);
            case "stern_ramp" -> Math.clamp(sternDoors(), 0.0, 1.0);
            default -> 0.0;
        };
    }

    private void tickDoors() {
        if (VesselLayout.of(type).doors().isEmpty()) {
            return;
        }
        if (doorsRefused > 0) {
            doorsRefused--;
        }
        // Shut doors only start opening at a near stop; otherwise the order is
        // dropped and the refusal shown for a while.
        if (doorsWanted && bowDoors <= 0 && sternDoors <= 0 && !stoppedForDoors()) {
            doorsWanted = false;
            doorsRefused = DOORS_REFUSED_TICKS;
        }
        if (doorsWanted) {
            // Bow travel runs 0…2. Below 1 it advances at the visor rate, 60 ticks for the visor,
            // and above 1 at the ramp rate, 50 ticks for the ramp, so a full bow opening takes 110
            // ticks while the stern takes 60.
            bowDoors = bowDoors < 1 ? Math.min(1, bowDoors + 1.0 / VISOR_TICKS) : Math.min(2, bowDoors + 1.0 / BOW_RAMP_TICKS);
            sternDoors = Math.min(1, sternDoors + 1.0 / STERN_RAMP_TICKS);
        } else {
            // The ramp comes in before the visor goes down.
            bowDoors = bowDoors > 1 ? Math.max(1, bowDoors - 1.0 / BOW_RAMP_TICKS) : Math.max(0, bowDoors - 1.0 / VISOR_TICKS);
            sternDoors = Math.max(0, sternDoors - 1.0 / STERN_RAMP_TICKS);
        }
        entityData.set(DATA_BOW_DOORS, (float) bowDoors);
        entityData.set(DATA_STERN_DOORS, (float) sternDoors);
    }

    /** Whether the vessel is slow enough, with the engines stopped, to open its doors. */
    private boolean stoppedForDoors() {
        return Math.hypot(velocity.x, velocity.z) < DOOR_SPEED_LIMIT
                && Math.abs(controls.throttle()) < 0.001;
    }

    /**
     * The controls the hull is actually driven by: the ordered ones while the
     * doors are closed, otherwise the helm with no thrust. The throttle order
     * itself is kept and applies again once the doors shut.
     */
    VesselControls effectiveControls() {
        // Thrust is cut whenever the doors are not fully closed, including while they are moving.
        // The stored throttle order itself is left untouched.
        return doorState() == VesselLayout.DoorState.CLOSED ? controls : new VesselControls(controls.helm(), 0);
    }

    /** Emit the wake particles on the client, foam and bubbles. */
    private void wake() {
        Vec3 now = position();
        // The position delta per tick times 20 gives blocks per second. On the first call there is
        // no previous position, so the velocity is zero.
        Vec3 velocity = wakeFrom == null ? Vec3.ZERO : now.subtract(wakeFrom).scale(20);
        wakeFrom = now;
        Level level = level();
        VesselWake.emit(type, VesselLayout.of(type), now, clientAttitude, velocity, shownThrottle(), random,
                (kind, at, move) -> level.addParticle(
                        kind == VesselWake.Kind.BUBBLE ? ParticleTypes.BUBBLE : CherryParticles.WAKE_FOAM,
                        at.x, at.y, at.z, move.x, move.y, move.z));
    }

    /**
     * The attitude to draw, slerped between the last two client attitudes so
     * the per-tick steps do not read as judder.
     */
    public Quat renderAttitude(float partialTick) {
        return Quat.slerp(previousClientAttitude, clientAttitude, Math.clamp(partialTick, 0f, 1f));
    }

    /** The current float values of the deck, gun and door parts, for the renderer. */
    public float[] renderPartValues(float partialTick) {
        return pose.values(partialTick);
    }

    /** The hull is drawn out to {@link #RENDER_DISTANCE} blocks, scaled by the view scale. */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        double reach = RENDER_DISTANCE * Entity.getViewScale();
        return distance < reach * reach;
    }

    static final double RENDER_DISTANCE = 512.0;

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        RawAnimation idle = RawAnimation.begin().thenLoop("animation." + VesselVisuals.of(type).model() + ".idle");
        controllers.add(new AnimationController("idle", 0, test -> test.setAndContinue(idle)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    // --- Helm ---------------------------------------------------------------

    public void acceptControls(VesselControls input) {
        this.controls = new VesselControls(type.clampHelm(input.helm()), input.throttle());
        // Publish the orders for the clients' instruments.
        this.entityData.set(DATA_HELM, (float) controls.helm());
        this.entityData.set(DATA_THROTTLE, (float) controls.throttle());
    }

    /** The heading hold steers only while the wheel is within this much of centre. */
    public static final double HOLD_DEADBAND = Math.toRadians(1);
    /** Corrective rudder per radian of heading error. */
    public static final double HOLD_GAIN = 1.5;

    public static final double MUZZLE_SPEED = 1100.0;
    public static final double SHELL_MASS = 1225.0;
    public static final int RELOAD_TICKS = 200;
    public static final double RANGE = RENDER_DISTANCE;
    public static final int HATCH_TICKS = 40;
    public static final int VLS_RELOAD_TICKS = 120;
    public static final double VLS_RISE_SPEED = 40.0;

    public static final double HULL_STRENGTH_PER_MASS = 1.0e-4;

    /** A vessel can only be picked up below this speed. */
    public static final double PICKUP_SPEED = 0.2;

    // --- Helm and instruments ----------------------------------------------

    /** The player at the helm, or {@code null} between watches. */
    public @Nullable UUID helmsman() {
        return helmsman;
    }

    /** Whether a player is stationed here at all — helm, gunnery, sonar or chart. */
    public boolean mans(UUID who) {
        return who.equals(helmsman) || who.equals(crew.gunner()) || who.equals(crew.helmGunner())
                || who.equals(crew.sonarOperator()) || crew.viewingChart(who);
    }

    public boolean holdEngaged() {
        return holdEngaged;
    }

    public double heldHeading() {
        return heldHeading;
    }

    /** Whether the walker is anywhere on this vessel's deck or in its hull. */
    public boolean aboard(Entity who) {
        DeckContact contact = DeckRegistry.contact(who);
        return contact != null && contact.vehicle() == this;
    }

    /**
     * Answer a client's request to take or relinquish a station. Which station
     * is decided server-side from where the player actually stands.
     *
     * @return whether a station changed hands
     */
    public static boolean receiveStationRequest(ServerPlayer player, boolean take) {
        DeckContact contact = DeckRegistry.contact(player);
        if (!(contact != null && contact.vehicle() instanceof LargeVesselEntity vessel)) {
            return false;
        }
        UUID who = player.getUUID();
        if (!take) {
            vessel.releaseHelm(who);
            vessel.crew.releaseAll(vessel, who);
            return true;
        }
        // Taking the helm first frees any other station the player holds. Any other take releases
        // the helm first, so one player mans at most one station.
        if (VesselStations.atHelm(vessel, player)) {
            vessel.crew.releaseAll(vessel, who);
            return vessel.takeHelm(player);
        }
        vessel.releaseHelm(who);
        vessel.crew.releaseAll(vessel, who);
        if (VesselStations.atGunnery(vessel, player)) {
            return vessel.crew.takeGunnery(vessel, player);
        }
        if (VesselStations.atSonar(vessel, player)) {
            return vessel.crew.takeSonar(vessel, player);
        }
        if (VesselStations.atChart(vessel, player)) {
            return vessel.crew.openChart(vessel, player);
        }
        return false;
    }

    public VesselCrew crew() {
        return crew;
    }

    /**
     * Take the helm, if the player is aboard and standing at the helm station.
     * Taking it from someone else displaces them.
     */
    public boolean takeHelm(ServerPlayer player) {
        if (isRemoved() || !aboard(player) || !VesselStations.atHelm(this, player)) {
            return false;
        }
        // A helmsman already set is told to leave before being replaced. A player re-taking their
        // own helm is not sent a leave message.
        if (helmsman != null && !helmsman.equals(player.getUUID())) {
            releaseHelm(helmsman);
        }
        helmsman = player.getUUID();
        this.inputAge = 0;
        return true;
    }

    public void releaseHelm(UUID who) {
        if (who.equals(helmsman)) {
            // The leave message goes out before helmsman is cleared, because tellHelmsman looks
            // the player up through that field.
            tellHelmsman(VesselHelmPayload.left());
            helmsman = null;
            holdEngaged = false;
            wheel = 0;
            // Centre the rudder; the engines keep their order.
            acceptControls(new VesselControls(0, controls.throttle()));
        }
    }

    /** Engage or release the heading hold — see {@link #holdEngaged}. */
    public void setHold(boolean engaged) {
        if (engaged && !holdEngaged) {
            // Capture on the rising edge only.
            heldHeading = deckPose().headingDegrees();
        }
        holdEngaged = engaged;
    }

    /**
     * Accept the helmsman's controls. Rejected from anyone but the helmsman,
     * and the helm is clamped again here.
     */
    public static boolean receiveControls(ServerPlayer player, UUID vesselId, double helmFraction,
                                          double throttle, boolean hold, int doors) {
        if (player.level() instanceof ServerLevel level
                && level.getEntityInAnyDimension(vesselId) instanceof LargeVesselEntity vessel
                && !vessel.isRemoved() && vessel.level() == level) {
            if (!vessel.ordersFrom(player)) {
                return false;
            }
            if (!Double.isFinite(helmFraction) || !Double.isFinite(throttle)) {
                return false;
            }
            vessel.inputAge = 0;
            vessel.setHold(hold);
            // 1 asks for the doors open, 0 shut; a negative value leaves them alone.
            if (doors >= 0 && !VesselLayout.of(vessel.type).doors().isEmpty()) {
                vessel.doorsWanted = doors == 1;
            }
            // The client's clamp is not trusted.
            double helm = Math.max(-1.0, Math.min(1.0, helmFraction)) * vessel.type.rudderLimit();
            vessel.wheel = helm;
            vessel.acceptControls(new VesselControls(helm, Math.max(-1.0, Math.min(1.0, throttle))));
            return true;
        }
        return false;
    }

    /**
     * Apply a chartroom action to this vessel, only for a player standing at
     * the chart station ({@link VesselStations#atChart}).
     */
    public static boolean receiveTrackRequest(ServerPlayer player, byte action, double x, double z) {
        DeckContact contact = DeckRegistry.contact(player);
        if (!(contact != null && contact.vehicle() instanceof LargeVesselEntity vessel)
                || !(player.level() instanceof ServerLevel level) || vessel.level() != level
                || !VesselStations.atChart(vessel, player)) {
            return false;
        }
        boolean accepted = vessel.applyTrackRequest(level, action, x, z);
        vessel.crew.chartChanged(vessel, accepted ? VesselChartPayload.ACCEPTED : VesselChartPayload.REFUSED);
        return accepted;
    }

    /** How far a waypoint may be from the vessel; from the last waypoint it may
     *  be twice this. */
    static final double MAX_WAYPOINT_DISTANCE = 1400.0;

    /** Whether {@code x,z} is finite, within {@link #MAX_WAYPOINT_DISTANCE} of the
     *  vessel and within twice that of the last waypoint (or the vessel, if the
     *  track is empty). */
    boolean waypointInReach(double x, double z) {
        if (!Double.isFinite(x) || !Double.isFinite(z)) {
            return false;
        }
        // Both limits must hold: 1400 blocks from the vessel, and 2800 from the last waypoint, or
        // from the vessel when the track is empty.
        return Math.hypot(x - getX(), z - getZ()) <= MAX_WAYPOINT_DISTANCE
                && Math.hypot(x - (track.points().isEmpty() ? position() : track.points().getLast()).x,
                        z - (track.points().isEmpty() ? position() : track.points().getLast()).z) <= 2 * MAX_WAYPOINT_DISTANCE;
    }

    private boolean applyTrackRequest(ServerLevel level, byte action, double x, double z) {
        switch (action) {
            case VesselTrackC2SPayload.ADD:
                // Out-of-reach waypoints are refused rather than clamped.
                if (!waypointInReach(x, z)) {
                    return false;
                }
                return track.add(position(), new Vec3(x, getY(), z), type.draft(), sounding(level));
            case VesselTrackC2SPayload.CLEAR:
                track.clear();
                autopilotEngaged = false;
                return true;
            case VesselTrackC2SPayload.ENGAGE:
                return setAutopilot(true);
            case VesselTrackC2SPayload.DISENGAGE:
                return setAutopilot(false);
            default:
                return false;
        }
    }

    public boolean autopilotEngaged() {
        return autopilotEngaged;
    }

    public VesselTrack track() {
        return track;
    }

    /**
     * Engage or disengage the autopilot. Engaging is refused when the track is
     * already finished.
     */
    public boolean setAutopilot(boolean engaged) {
        if (engaged && track.finished()) {
            return false;
        }
        autopilotEngaged = engaged;
        if (engaged) {
            // Centre the wheel so the hold steers.
            this.wheel = 0;
            setHold(true);
        }
        return true;
    }

    /**
     * Follow the track: claim waypoints as they are reached and hold the heading
     * to the next one. When the track is finished the autopilot disengages and
     * the engines are stopped.
     */
    private void navigate() {
        if (!autopilotEngaged) {
            return;
        }
        Vec3 here = position();
        track.advanceIfArrived(here, VesselTrack.arrivalRadius(type));
        if (track.finished()) {
            // The hold stays on the last heading; the engines stop.
            autopilotEngaged = false;
            // The helm is kept and the throttle is set to zero. The hold stays engaged on the last
            // heading.
            acceptControls(new VesselControls(controls.helm(), 0));
            return;
        }
        commandHeading(track.headingTo(here));
    }

    /** Steer to {@code heading} through the heading hold. */
    private void commandHeading(double heading) {
        setHold(true);
        heldHeading = heading;
    }

    /**
     * Water depth under one column, from the topmost water surface down to the
     * first non-water block; {@code 0} in a dry column. Walked from the top.
     */
    private double depthAt(ServerLevel level, double x, double z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(Mth.floor(x), 0, Mth.floor(z));
        double surface = Double.NaN;
        for (int y = level.getMaxY(); y >= level.getMinY(); y--) {
            cursor.setY(y);
            FluidState fluid = level.getFluidState(cursor);
            boolean water = fluid.is(FluidTags.WATER);
            // The first water block met from the top fixes the surface, using the fluid height
            // within that block. Depth is then measured down to the top of the first non-water
            // block below it.
            if (water && Double.isNaN(surface)) {
                surface = y + fluid.getHeight(level, cursor);
            } else if (!water && !Double.isNaN(surface)) {
                return surface - (y + 1);
            }
        }
        // Water that runs all the way to the world floor counts as deep down to the minimum Y.
        return Double.isNaN(surface) ? 0 : surface - level.getMinY();
    }

    /** The water depth as the track sees it. */
    public VesselTrack.Sounding sounding(ServerLevel level) {
        return (x, z) -> depthAt(level, x, z);
    }

    /** Whether this player is the helmsman and aboard, and so may give orders. */
    private boolean ordersFrom(ServerPlayer player) {
        return player.getUUID().equals(helmsman) && aboard(player);
    }

    private double headingError() {
        // Measured from the hull's heading, not the velocity vector.
        return Math.toRadians(Mth.wrapDegrees(heldHeading - deckPose().headingDegrees()));
    }

    /** The rudder the heading hold last ordered. */
    public double holdCommand() {
        return holdCommand;
    }

    /** Send a packet to the helmsman, if online and able to receive it. A
     *  helm payload is only sent to a helmsman in the vessel's level. */
    private void tellHelmsman(VesselHelmPayload payload) {
        if (helmsman == null || !(level() instanceof ServerLevel level)
                || level.getServer() == null) {
            return;
        }
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(helmsman);
        if (player == null
                || (player.level() != level && payload.atTheHelm())
                || !ServerPlayNetworking.canSend(player, VesselHelmPayload.TYPE)) {
            return;
        }
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * Send the helm instruments — heading, speed over ground, helm, throttle
     * order, rate of turn, hold and doors — to the helmsman.
     */
    private void sendInstruments() {
        tellHelmsman(new VesselHelmPayload(
                getId(),
                (float) deckPose().headingDegrees(),
                (float) Math.hypot(velocity.x, velocity.z),
                (float) Math.toDegrees(controls.helm()),
                (float) controls.throttle(),
                (float) rateOfTurnDegrees(angularVelocity.y),
                holdEngaged,
                doorsInstrument(),
                doorsRefused > 0));
    }

    /** Rate of turn in degrees, sign flipped from the yaw rate. */
    static double rateOfTurnDegrees(double yawRate) {
        return -Math.toDegrees(yawRate);
    }

    private byte doorsInstrument() {
        if (VesselLayout.of(type).doors().isEmpty()) {
            return VesselHelmPayload.DOORS_NONE;
        }
        return switch (doorState()) {
            case CLOSED -> doorsWanted ? VesselHelmPayload.DOORS_OPENING : VesselHelmPayload.DOORS_CLOSED;
            case OPEN -> doorsWanted ? VesselHelmPayload.DOORS_OPEN : VesselHelmPayload.DOORS_CLOSING;
            case MOVING -> doorsWanted ? VesselHelmPayload.DOORS_OPENING : VesselHelmPayload.DOORS_CLOSING;
        };
    }

    // --- Gunnery ------------------------------------------------------------

    /** One shell's flight, in world space, for the client renderer to draw. */
    public record Shot(Vec3 muzzle, Vec3 impact) {}

    public int turretCount() {
        return azimuth.length;
    }

    public double azimuth(int t) {
        // Only index 0 maps to the A slot. Any other index reads the B slot on the client, while
        // the server indexes the array and throws if the index is out of range.
        return level().isClientSide() ? entityData.get(t == 0 ? DATA_AZIMUTH_A : DATA_AZIMUTH_B) : azimuth[t];
    }

    public double elevation(int t) {
        return level().isClientSide() ? entityData.get(t == 0 ? DATA_ELEVATION_A : DATA_ELEVATION_B) : elevation[t];
    }

    public double demandedAzimuth(int t) {
        return demandedAzimuth[t];
    }

    public double demandedElevation(int t) {
        return demandedElevation[t];
    }

    public int reload() {
        return reload;
    }

    /** The last salvo fired; empty until the first shot. */
    public List<Shot> lastSalvo() {
        return lastSalvo;
    }

    public int salvos() {
        return level().isClientSide() ? entityData.get(DATA_SALVO) : salvos;
    }

    /** Where a turret's barrel points, world space. */
    public Vec3 barrelDirection(int t) {
        return attitude().rotate(TurretAim.barrelDirection(azimuth(t), elevation(t)));
    }

    /** The guns as laid — where their breeches and muzzles now are. */
    public List<TurretBattery.Gun> guns() {
        List<VesselLayout.Turret> turrets = VesselLayout.of(type).turrets();
        return TurretBattery.guns(turrets.subList(0, turretCount()), azimuth, elevation);
    }

    public double lookAzimuth() {
        return lookAzimuth;
    }

    public double lookElevation() {
        return lookElevation;
    }

    /** Where the last traverse put the guns, for the gunnery screen's marker. */
    public @Nullable Vec3 gunneryAimPoint() {
        return gunneryAim;
    }

    public int vlsReload() {
        return vlsReload;
    }

    /** Whether any turret's demanded aim lies outside its traverse or elevation limits. */
    public boolean aimOutOfArc() {
        for (int t = 0; t < turretCount(); t++) {
            if (Math.abs(demandedAzimuth[t]) > TurretAim.AZIMUTH_LIMIT)
                return true;
            if (demandedElevation[t] > TurretAim.ELEVATION_MAX)
                return true;
            if (demandedElevation[t] < TurretAim.ELEVATION_MIN)
                return true;
        }
        return false;
    }

    /** Whether every gun is on its demanded aim, clamped to its limits. */
    public boolean laid() {
        for (int t = 0; t < turretCount(); t++) {
            double az = Math.max(-TurretAim.AZIMUTH_LIMIT, Math.min(TurretAim.AZIMUTH_LIMIT, demandedAzimuth[t]));
            double el = Math.max(TurretAim.ELEVATION_MIN, Math.min(TurretAim.ELEVATION_MAX, demandedElevation[t]));
            if (!TurretAim.onTarget(azimuth[t], az, TurretAim.AZIMUTH_RATE)
                    || !TurretAim.onTarget(elevation[t], el, TurretAim.ELEVATION_RATE)) {
                return false;
            }
        }
        return true;
    }

    /** Whether an aim packet is finite. */
    static boolean aimFinite(double azimuth, double elevation) {
        return Double.isFinite(azimuth) && Double.isFinite(elevation);
    }

    /** Traverse into the player's look and, when asked, fire the guns and/or
     *  launch from the VLS. */
    public static boolean receiveTurret(ServerPlayer player, double azimuth, double elevation, boolean fire, boolean launch) {
        if (!aimFinite(azimuth, elevation))
            return false;
        DeckContact contact = DeckRegistry.contact(player);
        if (contact == null || !(contact.vehicle() instanceof LargeVesselEntity vessel)
                || !(player.level() instanceof ServerLevel level) || vessel.level() != level
                || !directs(vessel, player)) {
            return false;
        }
        vessel.lookAzimuth = azimuth;
        vessel.lookElevation = elevation;
        vessel.layTurrets(level, player);
        boolean took = true;
        if (launch) {
            took = vessel.fireVls(vessel.crew.lockedTarget(level));
        }
        // The launch is attempted before the guns fire. The result is false if either the
        // requested fire or the requested launch was refused.
        return (!fire || vessel.fireTurret(level)) && took;
    }

    /**
     * Turret orders are accepted from the gunner at the gunnery station, or
     * from the helm gunner at the helm.
     */
    static boolean directs(LargeVesselEntity vessel, ServerPlayer player) {
        UUID who = player.getUUID();
        if (who.equals(vessel.crew.gunner())) {
            return VesselStations.atGunnery(vessel, player);
        }
        return who.equals(vessel.crew.helmGunner()) && VesselStations.atHelm(vessel, player);
    }

    /** Where the fire controller is trained, world space. */
    public Vec3 lookDirection() {
        return attitude().rotate(TurretAim.barrelDirection(lookAzimuth, lookElevation));
    }

    /**
     * Lay every turret on the point the fire controller is training on: the
     * first thing along the gunner's look within {@link #RANGE}, ignoring the
     * gunner and whatever this vessel spares.
     */
    void layTurrets(ServerLevel level, Entity gunner) {
        Vec3 eye = gunner.getEyePosition();
        Vec3 far = eye.add(lookDirection().scale(RANGE));
        // The trace ignores the gunner and anything this vessel spares. This stops the guns laying
        // on their own deck or crew.
        Vec3 aim = RailgunShell.trace(level, eye, far, gunner, entity -> entity == gunner || spares(entity)).point();
        gunneryAim = aim;
        Vec3 local = deckPose().toLocal(aim);
        List<VesselLayout.Turret> turrets = VesselLayout.of(type).turrets();
        for (int t = 0; t < turretCount(); t++) {
            double[] laid = TurretBattery.lay(turrets.get(t), local);
            demandedAzimuth[t] = laid[0];
            demandedElevation[t] = laid[1];
        }
    }

    private void aimTurret() {
        for (int t = 0; t < turretCount(); t++) {
            azimuth[t] = TurretAim.stepAzimuth(azimuth[t], demandedAzimuth[t]);
            elevation[t] = TurretAim.stepElevation(elevation[t], demandedElevation[t]);
        }
        if (reload > 0) {
            reload--;
        }
        if (turretCount() > 0) {
            entityData.set(DATA_AZIMUTH_A, (float) azimuth[0]);
            entityData.set(DATA_ELEVATION_A, (float) elevation[0]);
        }
        if (turretCount() > 1) {
            entityData.set(DATA_AZIMUTH_B, (float) azimuth[1]);
            entityData.set(DATA_ELEVATION_B, (float) elevation[1]);
        }
    }

    /**
     * One full broadside: every gun fires along its own barrel, each shell is
     * traced to its impact, the shells that hit burst, and the salvo is synced
     * to watching clients.
     */
    public boolean fireTurret(ServerLevel level) {
        List<TurretBattery.Gun> guns = guns();
        // There is no reload tick-down here; aimTurret decrements the reload once per server tick.
        if (guns.isEmpty() || reload > 0) {
            return false;
        }
        this.reload = RELOAD_TICKS;

        VehiclePose pose = deckPose();
        List<Shot> shots = new ArrayList<>(guns.size());
        List<Vec3> directions = new ArrayList<>(guns.size());
        List<Vec3> bursts = new ArrayList<>(guns.size());
        for (TurretBattery.Gun gun : guns) {
            Vec3 direction = barrelDirection(gun.turretIndex());
            Vec3 from = pose.toWorld(gun.muzzle());
            RailgunShell.Strike strike = RailgunShell.trace(level, from, from.add(direction.scale(RANGE)), this, this::spares);
            shots.add(new Shot(from, strike.point()));
            if (strike.hit()) {
                bursts.add(strike.point());
            }
            directions.add(direction);
        }
        lastSalvo = List.copyOf(shots);
        salvos++;
        entityData.set(DATA_SALVO, salvos);

        applyRecoil(guns, directions);

        // One muzzle blast for the whole battery, played midway between the
        // first and last muzzles.
        Vec3 centre = shots.getFirst().muzzle().lerp(shots.getLast().muzzle(), 0.5);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.NEUTRAL, 6.0f, 0.5f);

        // An explosion at each shell's impact point.
        for (Shot shot : shots) {
            level.sendParticles(ParticleTypes.EXPLOSION, shot.impact().x, shot.impact().y, shot.impact().z,
                    2, 0.5, 0.5, 0.5, 0.0);
        }
        lastBurst = burstShells(level, bursts);
        // Mirror the aim and the shots to every client tracking the vessel.
        NavalTurretSyncPayload sync = new NavalTurretSyncPayload(
                getId(), (float) lookAzimuth, (float) lookElevation, vlsTarget, salvos,
                shots.stream().map(Shot::muzzle).toList(), shots.stream().map(Shot::impact).toList());
        for (ServerPlayer watcher : PlayerLookup.tracking(this)) {
            if (ServerPlayNetworking.canSend(watcher, NavalTurretSyncPayload.TYPE)) {
                ServerPlayNetworking.send(watcher, sync);
            }
        }
        return true;
    }

    /**
     * Recoil: each shot pushes the hull back along its barrel, applied at the
     * gun's breech so it both moves and turns the hull.
     */
    private void applyRecoil(List<TurretBattery.Gun> guns, List<Vec3> directions) {
        double momentum = SHELL_MASS * MUZZLE_SPEED; // kg·m/s
        for (int i = 0; i < guns.size(); i++) {
            Vec3 impulseWorld = directions.get(i).scale(-momentum);
            // The inertia is in body axes, so the impulse is rotated into the body frame for the
            // torque. The linear kick stays in world space.
            Vec3 impulseBody = attitude.inverseRotate(impulseWorld);
            velocity = velocity.add(impulseWorld.scale(1.0 / type.body().mass()));
            angularVelocity = angularVelocity.add(
                    type.body().inverseInertia().times(guns.get(i).breech().cross(impulseBody)));
        }
    }

    // --- Vertical launch system ---------------------------------------------

    /** A cell's position in hull coordinates — half a block above the middle of
     *  its hatch. */
    public static Vec3 vlsCell(VesselLayout.Hatch hatch) {
        return new Vec3(hatch.x0() + hatch.size() / 2.0, hatch.hinge().y + 0.5,
                hatch.hinge().z + hatch.size() / 2.0);
    }

    /** The index of the open cell, or {@code -1} while the hatch is closed. */
    public int vlsCellIndex() {
        // On the server, a hatch still closing after a launch reports vlsCell, which by then has
        // already been advanced past the cell that fired.
        return level().isClientSide() ? entityData.get(DATA_VLS_CELL) : hatchOpening || hatchTicks > 0 ? vlsCell : -1;
    }

    public static double hullStrength(VesselType type) {
        return type.hullStrength();
    }

    /** Whether nobody is aboard and the vessel is nearly stopped, so it can be
     *  picked up. */
    public boolean recoverable() {
        return recoverable(null);
    }

    /** {@link #recoverable()}, ignoring {@code by} among the occupants. */
    public boolean recoverable(@Nullable Entity by) {
        // Any occupant other than by blocks pickup. by itself may be aboard.
        for (Entity occupant : DeckRegistry.occupants(this)) {
            if (occupant != by) {
                return false;
            }
        }
        // This checks full 3D speed, unlike the door check, which uses horizontal speed only.
        return velocity.length() < PICKUP_SPEED;
    }

    /**
     * Pick the vessel up as an item: crouch-use with an empty hand.
     */
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        if (!player.isSecondaryUseActive() || !player.getItemInHand(hand).isEmpty()) {
            return InteractionResult.PASS;
        }
        // Returns SUCCESS on the client so the hand swings, while the server decides.
        if (!(level() instanceof ServerLevel)) {
            return InteractionResult.SUCCESS;
        }
        if (!recoverable(player)) {
            return InteractionResult.FAIL;
        }
        ItemStack stack = toItem();
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        }
        discard();
        return InteractionResult.SUCCESS_SERVER;
    }

    /** Take up stored hull health and reload timers from an item, clamped to
     *  their limits. */
    public void loadStats(NavalVesselComponent stats) {
        // Stored values are capped at the class's limits. A larger stored reload cannot exceed
        // RELOAD_TICKS.
        this.hullHealth = Math.min(stats.hullHealth(), hullStrength(type));
        this.reload = Math.min(stats.reload(), RELOAD_TICKS);
        this.vlsReload = Math.min(stats.vlsReload(), VLS_RELOAD_TICKS);
    }

    /** The vessel as an item, keeping its hull health and reload timers. */
    public ItemStack toItem() {
        ItemStack stack = new ItemStack(CherryItems.vessel(type));
        stack.set(CherryDataComponents.NAVAL_STATS, new NavalVesselComponent(hullHealth, reload, vlsReload));
        return stack;
    }

    public double hullHealth() {
        return hullHealth;
    }

    @Override
    public void takeWeaponDamage(double amount) {
        if (amount <= 0.0 || isRemoved()) {
            return;
        }
        // Health is floored at zero, and the hull is discarded the moment it reaches zero.
        hullHealth = Math.max(0.0, hullHealth - amount);
        if (hullHealth <= 0.0) {
            discard();
        }
    }

    /**
     * What the rounds leave alone: this hull and everything aboard it or
     * riding something aboard it.
     */
    public boolean spares(Entity entity) {
        Entity root = entity.getRootVehicle();
        // The root-vehicle check also spares entities riding something that stands on the deck.
        return entity == this || root == this || aboard(entity) || aboard(root);
    }

    /**
     * Burst a shell at each point, with damage attributed to this vessel and
     * its directing gunner, if any.
     */
    public RailgunShell.Result burstShells(ServerLevel level, List<Vec3> points) {
        UUID gunnerId = crew.director();
        Entity gunner = gunnerId == null ? null : level.getEntity(gunnerId);
        DamageSource source = CherryDamageTypes.source(level, CherryDamageTypes.RAILGUN, this, gunner);
        return RailgunShell.burst(level, points, source, this::spares);
    }

    /** What the last broadside's shells met. */
    public RailgunShell.Result lastBurst() {
        return lastBurst;
    }

    private static final Map<String, List<AABB>> HULLS = new ConcurrentHashMap<>();

    /** The hull's solid volume, per class, built once. */
    static List<AABB> hullVolume(VesselType type) {
        return HULLS.computeIfAbsent(type.id(), id -> VesselLayout.of(type).hullVolume(type.depth()));
    }

    /** Where a shell travelling from {@code from} to {@code to} first meets the
     *  deck or hull, or {@code null} if it misses. */
    @Override
    public @Nullable Vec3 shellStrike(Vec3 from, Vec3 to) {
        VehiclePose pose = deckPose();
        Vec3 a = pose.toLocal(from);
        Vec3 b = pose.toLocal(to);

        // The deck uses the current door state, but the hull slabs do not depend on the doors.
        Vec3 best = deckShape().firstHit(a, b);
        double nearest = best == null ? Double.POSITIVE_INFINITY : a.distanceToSqr(best);
        for (AABB slab : hullVolume(type)) {
            // A segment starting inside a slab hits at its start, because AABB.clip only finds
            // entry through a face.
            Optional<Vec3> entry = slab.contains(a) ? Optional.of(a) : slab.clip(a, b);
            if (entry.isPresent() && a.distanceToSqr(entry.get()) < nearest) {
                nearest = a.distanceToSqr(entry.get());
                best = entry.get();
            }
        }
        return best == null ? null : pose.toWorld(best);
    }

    /** Distance from the point to the nearest part of the deck or hull. */
    @Override
    public double burstDistance(Vec3 point) {
        Vec3 local = deckPose().toLocal(point);
        double nearest = deckShape().distanceTo(local);
        for (AABB slab : hullVolume(type)) {
            nearest = Math.min(nearest, Math.sqrt(slab.distanceToSqr(local)));
        }
        return nearest;
    }

    // --- Targeting -----------------------------------------------------------

    @Override
    public Vec3 aimPoint() {
        return position();
    }

    @Override
    public Vec3 platformVelocity() {
        return velocity;
    }

    /**
     * The hull centre and the eight corners of the deck bounds, world space —
     * see {@link WeaponPlatform#hullPoints()}.
     */
    @Override
    public List<Vec3> hullPoints() {
        VehiclePose pose = deckPose();
        // The fixed closed-door deck is used, so the hull points don't change as the doors move.
        AABB box = deck.bounds();
        List<Vec3> points = new ArrayList<>(9);
        points.add(position());
        for (double x : new double[]{box.minX, box.maxX}) {
            for (double y : new double[]{box.minY, box.maxY}) {
                for (double z : new double[]{box.minZ, box.maxZ}) {
                    points.add(pose.toWorld(new Vec3(x, y, z)));
                }
            }
        }
        return points;
    }

    private boolean hatchIsOpen() {
        return hatchTicks >= HATCH_TICKS;
    }

    /** 0 closed…1 open; synced to clients. */
    public double hatch() {
        return level().isClientSide() ? entityData.get(DATA_HATCH) : hatchTicks / (double) HATCH_TICKS;
    }

    /** Whether the VLS has reloaded. */
    public boolean vlsReady() {
        return vlsReload <= 0;
    }

    /** The last missile launched; {@code null} before the first launch. */
    public @Nullable GuidedMissileEntity lastLaunch() {
        return lastLaunch;
    }

    /**
     * Open the hatch and, once it is open, launch one guided missile at the
     * target. Returns false when there are no hatches, the VLS is reloading,
     * or there is no live target.
     */
    public boolean fireVls(Entity target) {
        if (VesselLayout.of(type).vlsHatches().isEmpty() || vlsReload > 0 || target == null || target.isRemoved()) {
            return false;
        }
        this.vlsTarget = target.getId();
        this.hatchOpening = true;
        return true;
    }

    private void tickVls(ServerLevel level) {
        if (vlsReload > 0) {
            vlsReload--;
        }
        if (!hatchOpening) {
            if (hatchTicks > 0) {
                hatchTicks--;
            }
            publishHatch();
            return;
        }
        if (!hatchIsOpen()) {
            hatchTicks++;
            publishHatch();
            return;
        }
        Entity target = level.getEntity(vlsTarget);
        // Reload starts as soon as the hatch is fully open, even if the target has gone and
        // nothing is launched.
        this.hatchOpening = false;
        this.vlsReload = VLS_RELOAD_TICKS;
        List<VesselLayout.Hatch> hatches = VesselLayout.of(type).vlsHatches();
        if (target == null || target.isRemoved() || hatches.isEmpty()) {
            // The target is gone; nothing is launched, and the opened cell closes.
            this.launchedCell = vlsCell;
            publishHatch();
            return;
        }

        // The modulo keeps the cell index valid even if the hatch count differs from the one the
        // index was cycled over.
        Vec3 from = deckPose().toWorld(vlsCell(hatches.get(vlsCell % hatches.size())));
        this.lastLaunch = GuidedMissileEntity.launch(level, from, new Vec3(0, VLS_RISE_SPEED, 0), this, null, target);
        launchSmoke(level, from);
        this.launchedCell = vlsCell;
        publishHatch();
        this.vlsCell = (vlsCell + 1) % hatches.size();
    }

    static final int VLS_SMOKE_PUFFS = 24;

    /** Launch smoke just above the open cell. */
    private static void launchSmoke(ServerLevel level, Vec3 cell) {
        level.sendParticles(CherryParticles.VLS_SMOKE, cell.x, cell.y + 0.3, cell.z, VLS_SMOKE_PUFFS, 0.45, 0.3, 0.45, 0.04);
    }

    /** Tell the client which cell is open, and how far. */
    private void publishHatch() {
        // While opening, this is the cell about to launch. While closing after a launch, it is the
        // cell that fired. It is -1 once the hatch is shut.
        int cell = hatchOpening ? vlsCell : hatchTicks > 0 ? launchedCell : -1;
        this.entityData.set(DATA_VLS_CELL, cell);
        this.entityData.set(DATA_HATCH, (float) hatch());
    }

    private void steer() {
        // The pre-increment ages the input on every tick the helm is manned. After more than
        // INPUT_TIMEOUT_TICKS (10) ticks with no controls packet, the helm is released.
        if (helmsman != null && ++inputAge > INPUT_TIMEOUT_TICKS) {
            releaseHelm(helmsman);
        }
        // navigate() runs before the hold block so the autopilot's new held heading is used on
        // this same tick.
        navigate();
        // The hold steers only while the wheel is centred; its rudder is
        // proportional to the heading error, with the sign flipped when the
        // vessel makes sternway (see holdSense).
        if (holdEngaged && Math.abs(wheel) <= HOLD_DEADBAND) {
            // The rudder opposes the heading error. For example, an error of +0.1 rad going ahead
            // gives -0.15 of rudder. The sign flips when the hull makes sternway.
            this.holdCommand = -HOLD_GAIN * holdSense() * headingError();
            acceptControls(new VesselControls(holdCommand, controls.throttle()));
        }
    }

    /**
     * The heading hold's sense: +1 when the vessel makes way forward, -1 when
     * it makes way astern, where the rudder acts the other way.
     */
    double holdSense() {
        return velocity.dot(attitude.forward()) < 0.0 ? -1.0 : 1.0;
    }

    /** The attitude carried by the synced data. */
    private Quat syncedAttitude() {
        Quat synced = new Quat(
                entityData.get(DATA_ATTITUDE_W),
                entityData.get(DATA_ATTITUDE_X),
                entityData.get(DATA_ATTITUDE_Y),
                entityData.get(DATA_ATTITUDE_Z));
        // A zero quaternion can't be normalized. That is possible before any attitude data arrives
        // or from bad data, so it falls back to the identity instead of dividing by zero.
        return synced.norm() > 1e-6 ? synced.normalized() : Quat.IDENTITY;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Any of the four components arriving restarts the easing. Partial updates ease toward a
        // mixed quaternion that is then normalized.
        if (level().isClientSide()
                && (DATA_ATTITUDE_W.equals(key) || DATA_ATTITUDE_X.equals(key)
                || DATA_ATTITUDE_Y.equals(key) || DATA_ATTITUDE_Z.equals(key))) {
            targetAttitude = syncedAttitude();
            // Ease to the new attitude over three ticks.
            attitudeSteps = 3;
        }
    }

    // --- Deck and rider ------------------------------------------------------

    @Override
    public DeckShape deckShape() {
        return deckOf(type, doorState());
    }

    @Override
    public VehiclePose deckPose() {
        // The resolved attitude: walkers aboard inherit the rendered pitch/roll.
        return new VehiclePose(position(), attitude());
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel level) {
            sail(level);
        } else {
            // The previous attitude is stored before easing, so renderAttitude blends from the
            // last tick to this one.
            previousClientAttitude = clientAttitude;
            interpolate();
            pose.tick(this);
            wake();
        }
        // Tell the deck physics where the deck now is, on both sides.
        DeckPhysics.poseChanged(this, deckPose());
    }

    private void sail(ServerLevel level) {
        steer();
        aimTurret();
        tickVls(level);
        crew.tick(this, level);
        tickDoors();
        sendInstruments();
        // Only calm sea is modelled, at the water level found under the hull.
        SeaState sea = SeaState.calm(waterLevel(level));
        // Game time in seconds.
        double time = level.getGameTime() * VesselType.TICK_SECONDS;
        setBodyState(type.advance(bodyState(), effectiveControls(), sea, time));
    }

    /** The water surface height in the column under the hull; without water,
     *  half the hull depth below the vessel's position. */
    private double waterLevel(ServerLevel level) {
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        int top = Mth.floor(getY() + type.depth() / 2.0);
        int bottom = Mth.floor(getY() - type.depth());
        // Only a band from half the hull depth above the position to one full depth below it is
        // searched, so water outside that band is not found.
        for (int y = top; y >= bottom; y--) {
            probe.set(Mth.floor(getX()), y, Mth.floor(getZ()));
            FluidState fluid = level.getFluidState(probe);
            if (fluid.is(FluidTags.WATER)) {
                return y + fluid.getHeight(level, probe);
            }
        }
        return getY() - type.depth() / 2.0;
    }

    /** Close an equal share of the remaining gap to the synced attitude each
     *  tick, arriving on the last step. */
    private void interpolate() {
        if (attitudeSteps > 0) {
            // Slerping by 1/steps closes an equal share of the remaining gap each tick: with 3
            // steps the fractions are 1/3, 1/2, then 1, so the last step lands exactly on the
            // target.
            clientAttitude = Quat.slerp(clientAttitude, targetAttitude, 1.0 / attitudeSteps);
            attitudeSteps--;
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        // Free the stations when the vessel goes away.
        if (!level().isClientSide()) {
            // Only the server owns the stations, so only the server releases them.
            releaseCrew();
        }
        super.remove(reason);
    }

    /** Let go of the helm and every other station. */
    private void releaseCrew() {
        if (helmsman != null) {
            releaseHelm(helmsman);
        }
        crew.releaseAll(this);
    }

    protected InterpolationHandler createInterpolationHandler() {
        return LinearInterpolationHandler.create(this, 3);
    }

    // --- Collision and riding -------------------------------------------------
    //
    // Walkers stand on the deck through deck contact; nothing rides the vessel
    // as a passenger.

    /** Pickable so a player can crouch-use it to pick it up. */
    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    /** No entity-to-entity collision; the deck shape handles standing on it. */
    @Override
    public boolean canBeCollidedWith(Entity entity) {
        return false;
    }

    /** The vessel is not pushed by other entities. */
    @Override
    public boolean isPushable() {
        return false;
    }

    /** Nothing rides a vessel as a passenger. */
    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return false;
    }

    /** Ordinary damage is ignored; the hull only takes weapon damage
     *  ({@link #takeWeaponDamage}). */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    // --- Synced data ---------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ATTITUDE_W, 1f);
        builder.define(DATA_ATTITUDE_X, 0f);
        builder.define(DATA_ATTITUDE_Y, 0f);
        builder.define(DATA_ATTITUDE_Z, 0f);
        builder.define(DATA_HELM, 0f);
        builder.define(DATA_THROTTLE, 0f);
        builder.define(DATA_AZIMUTH_A, 0f);
        builder.define(DATA_ELEVATION_A, 0f);
        builder.define(DATA_AZIMUTH_B, 0f);
        builder.define(DATA_ELEVATION_B, 0f);
        builder.define(DATA_SALVO, 0);
        builder.define(DATA_VLS_CELL, -1);
        builder.define(DATA_HATCH, 0f);
        builder.define(DATA_BOW_DOORS, 0f);
        builder.define(DATA_STERN_DOORS, 0f);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putDouble(TAG_ATTITUDE + "w", attitude.w());
        output.putDouble(TAG_ATTITUDE + "x", attitude.x());
        output.putDouble(TAG_ATTITUDE + "y", attitude.y());
        output.putDouble(TAG_ATTITUDE + "z", attitude.z());
        output.putDouble(TAG_VELOCITY + "x", velocity.x);
        output.putDouble(TAG_VELOCITY + "y", velocity.y);
        output.putDouble(TAG_VELOCITY + "z", velocity.z);
        output.putDouble(TAG_SPIN + "x", angularVelocity.x);
        output.putDouble(TAG_SPIN + "y", angularVelocity.y);
        output.putDouble(TAG_SPIN + "z", angularVelocity.z);
        output.putDouble("hullHealth", hullHealth);
        output.putDouble(TAG_HELM, controls.helm());
        output.putDouble(TAG_THROTTLE, controls.throttle());
        output.putDouble(TAG_BOW_DOORS, bowDoors);
        output.putDouble(TAG_STERN_DOORS, sternDoors);
        output.putBoolean(TAG_DOORS_WANTED, doorsWanted);
        // Always written, so every save from here on keeps its astern throttle.
        output.putBoolean(TAG_ASTERN_ORDERS, true);
    }

    /** Saves without the astern flag have a negative throttle clamped to zero. */
    static double loadedThrottle(double saved, boolean asternOrders) {
        return asternOrders ? saved : Math.max(0.0, saved);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        Quat loaded = new Quat(
                input.getDoubleOr(TAG_ATTITUDE + "w", 1.0),
                input.getDoubleOr(TAG_ATTITUDE + "x", 0.0),
                input.getDoubleOr(TAG_ATTITUDE + "y", 0.0),
                input.getDoubleOr(TAG_ATTITUDE + "z", 0.0));
        Vec3 loadedVelocity = new Vec3(
                input.getDoubleOr(TAG_VELOCITY + "x", 0.0),
                input.getDoubleOr(TAG_VELOCITY + "y", 0.0),
                input.getDoubleOr(TAG_VELOCITY + "z", 0.0));
        Vec3 loadedSpin = new Vec3(
                input.getDoubleOr(TAG_SPIN + "x", 0.0),
                input.getDoubleOr(TAG_SPIN + "y", 0.0),
                input.getDoubleOr(TAG_SPIN + "z", 0.0));

        // A missing or zero saved attitude loads as the identity.
        setBodyState(new BodyState(position(), loaded.norm() > 1e-6 ? loaded.normalized() : Quat.IDENTITY,
                loadedVelocity, loadedSpin));

        // Saves without hull health load undamaged.
        hullHealth = input.getDoubleOr("hullHealth", hullStrength(type));

        double throttle = loadedThrottle(
                input.getDoubleOr(TAG_THROTTLE, 0.0),
                input.getBooleanOr(TAG_ASTERN_ORDERS, false));
        // acceptControls clamps the saved helm again to the class's rudder limit.
        acceptControls(new VesselControls(input.getDoubleOr(TAG_HELM, 0.0), throttle));

        // Loaded door values are clamped to their ranges, bow 0…2 and stern 0…1.
        bowDoors = Math.clamp(input.getDoubleOr(TAG_BOW_DOORS, 0.0), 0.0, 2.0);
        sternDoors = Math.clamp(input.getDoubleOr(TAG_STERN_DOORS, 0.0), 0.0, 1.0);
        doorsWanted = input.getBooleanOr(TAG_DOORS_WANTED, false);
        entityData.set(DATA_BOW_DOORS, (float) bowDoors);
        entityData.set(DATA_STERN_DOORS, (float) sternDoors);

        // The client-side attitudes start at the loaded pose so nothing eases in from the
        // identity.
        clientAttitude = attitude;
        previousClientAttitude = attitude;
        targetAttitude = attitude;
    }
}
