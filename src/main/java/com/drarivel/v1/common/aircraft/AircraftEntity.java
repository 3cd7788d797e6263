package com.drarivel.v1.common.aircraft;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.CherryClientHooks;
import com.drarivel.v1.common.airport.ArrestingRule;
import com.drarivel.v1.common.airport.ArrestingWireBlock;
import com.drarivel.v1.common.airport.AtcTracked;
import com.drarivel.v1.common.airport.CatapultRule;
import com.drarivel.v1.common.airport.CatapultTrackBlock;
import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.FlightDynamicsComponent;
import com.drarivel.v1.common.deck.DeckGround;
import com.drarivel.v1.common.deck.DeckPark;
import com.drarivel.v1.common.deck.DeckPhysics;
import com.drarivel.v1.common.deck.DeckShape;
import com.drarivel.v1.common.deck.DeckSolid;
import com.drarivel.v1.common.deck.DeckVehicle;
import com.drarivel.v1.common.deck.VehiclePose;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.physics.Atmosphere;
import com.drarivel.v1.common.physics.BodyState;
import com.drarivel.v1.common.physics.HullStrikes;
import com.drarivel.v1.common.physics.Quat;
import com.drarivel.v1.common.physics.Wheel;
import com.drarivel.v1.common.registry.CherryParticles;
import com.drarivel.v1.common.weapon.AircraftWeapons;
import com.drarivel.v1.common.weapon.GuidedMissileEntity;
import com.drarivel.v1.common.weapon.RadarLock;
import com.drarivel.v1.common.weapon.RailgunShell;
import com.drarivel.v1.common.weapon.Warhead;
import com.drarivel.v1.common.weapon.WeaponPlatform;
import com.drarivel.v1.network.AircraftHudPayload;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

/**
 * An aircraft. The flight model runs on the server; clients receive the attitude and the visual
 * state through synced data and smooth them for rendering.
 */
public class AircraftEntity extends Entity implements DeckVehicle, GeoEntity, AtcTracked, WeaponPlatform {
	/** Controls older than this many ticks stop counting. */
	public static final int INPUT_TIMEOUT_TICKS = 10;
	/** How long a pilot's flight assist survives without a command before it is replaced. */
	static final int ASSIST_KEEP_TICKS = 200;
	/** How far below a point the assist looks for ground. */
	static final double GROUND_PROBE = 400.0;
	/** How many ticks a full gear travel takes. */
	public static final int GEAR_TRAVEL_TICKS = 120;
	/** How many ticks the canopy, ramp and hook take to travel. */
	public static final int DOOR_TRAVEL_TICKS = 40;
	/** The speed at or above which the canopy and ramp stay shut. */
	public static final double DOOR_SPEED_LIMIT = 1.0;
	/** The render radius in blocks, before the view scale. */
	public static final double RENDER_DISTANCE = 512.0;
	/** The least leg compression that counts as grounded. */
	public static final double GROUNDED_COMPRESSION = 0.01;
	/** How many ticks hull contact is carried after the last hull strike. */
	public static final int HULL_CONTACT_TICKS = 2;
	/** The speed below which an empty, grounded airframe can be picked up. */
	public static final double PICKUP_SPEED = 0.5;
	/** The fuel one propellant canister carries. */
	public static final double CANISTER_FUEL = 250.0;
	/** The entity event that plays the sonic boom on clients. */
	public static final byte EVENT_SONIC_BOOM = 70;
	/** The attitude quaternion, synced as four floats. */
	private static final EntityDataAccessor<Float> DATA_ATTITUDE_W = SynchedEntityData.defineId(
		AircraftEntity.class, EntityDataSerializers.FLOAT
	);
	/**
	 * The four attitude components sync separately; syncedAttitude re-normalises whatever mix of
	 * them has arrived.
	 */
	private static final EntityDataAccessor<Float> DATA_ATTITUDE_X = SynchedEntityData.defineId(
		AircraftEntity.class, EntityDataSerializers.FLOAT
	);
	private static final EntityDataAccessor<Float> DATA_ATTITUDE_Y = SynchedEntityData.defineId(
		AircraftEntity.class, EntityDataSerializers.FLOAT
	);
	private static final EntityDataAccessor<Float> DATA_ATTITUDE_Z = SynchedEntityData.defineId(
		AircraftEntity.class, EntityDataSerializers.FLOAT
	);
	/** The selected flap step. */
	private static final EntityDataAccessor<Byte> DATA_FLAP_STEP = SynchedEntityData.defineId(
		AircraftEntity.class, EntityDataSerializers.BYTE
	);
	/** The applied input, packed by AircraftPose, for the client animations. */
	private static final EntityDataAccessor<Integer> DATA_INPUT = SynchedEntityData.defineId(
		AircraftEntity.class, EntityDataSerializers.INT
	);
	/** The gear extension, a percentage. */
	private static final EntityDataAccessor<Byte> DATA_GEAR = SynchedEntityData.defineId(
		AircraftEntity.class, EntityDataSerializers.BYTE
	);
	/** The suspension compressions, packed by AircraftPose. */
	private static final EntityDataAccessor<Integer> DATA_COMPRESSION = SynchedEntityData.defineId(
		AircraftEntity.class, EntityDataSerializers.INT
	);
	/** The four door fractions, packed by AircraftPose. */
	private static final EntityDataAccessor<Integer> DATA_DOORS = SynchedEntityData.defineId(
		AircraftEntity.class, EntityDataSerializers.INT
	);
	/** The airframe health. */
	private static final EntityDataAccessor<Float> DATA_HEALTH = SynchedEntityData.defineId(
		AircraftEntity.class, EntityDataSerializers.FLOAT
	);
	/** Whether hull contact is carried, synced for {@link #syncedAirborne()}. */
	private static final EntityDataAccessor<Boolean> DATA_HULL_CONTACT = SynchedEntityData.defineId(
		AircraftEntity.class, EntityDataSerializers.BOOLEAN
	);
	/** The fuel on board, synced so the cockpit can read the gauge. */
	private static final EntityDataAccessor<Float> DATA_FUEL = SynchedEntityData.defineId(
		AircraftEntity.class, EntityDataSerializers.FLOAT
	);
	/** The missiles in the bay, synced so the cockpit shows what is left to fire. */
	private static final EntityDataAccessor<Byte> DATA_MISSILES = SynchedEntityData.defineId(
		AircraftEntity.class, EntityDataSerializers.BYTE
	);

	private static final String TAG_ATTITUDE = "attitude_";
	private static final String TAG_VELOCITY = "velocity_";
	private static final String TAG_SPIN = "spin_";
	private static final String TAG_FLAP_STEP = "flap_step";
	private static final String TAG_LEVERS = "levers";
	private static final String TAG_GEAR = "gear_extension";
	private static final String TAG_DOORS = "doors";
	private static final String TAG_HEALTH = "health";
	private static final String TAG_FUEL = "fuel";
	private static final String TAG_MISSILES = "missiles";
	private static final String TAG_RADAR_MODE = "radar_mode";

	private final AircraftType type;

	/** The wheel contact of each gear leg from the last step. */
	private final Wheel.Contact[] contacts;

	private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

	private Quat attitude = Quat.IDENTITY;
	private Vec3 velocity = Vec3.ZERO;
	private Vec3 angularVelocity = Vec3.ZERO;

	/** The newest pilot command, or the neutral command. */
	private AircraftControls controls = AircraftControls.NEUTRAL;
	/** Whether a command ever arrived, so {@link #INPUT_TIMEOUT_TICKS} can expire the old one. */
	private boolean hasInput;
	private long lastInputTick;
	/** The flight assist the pilot has engaged, if any. */
	private @Nullable FlightAssist assist;

	/** The pilot's newest assist command. */
	private FlightAssist.@Nullable Command assistCommand;
	/**
	 * Starts far in the past so the first command always counts as stale; halved so subtracting it
	 * from the game time cannot overflow.
	 */
	private long assistTick = Long.MIN_VALUE / 2;
	/** Who the assist is engaged for, so one player's commands cannot steer another's aircraft. */
	private @Nullable UUID assistPilot;
	/** Whether the next command re synchronises the assist with the aircraft before steering. */
	private boolean assistResume;
	private long flightSteps;
	private boolean reportedBrokenState;
	private int levers;
	/** The current gear extension and door fractions, following the levers. */
	private double gearExtension = 1;
	private AircraftPose.Doors doors = AircraftPose.Doors.CLOSED;
	/** Ticks left in which hull contact still counts after the last hull strike. */
	private int hullContactTicks;
	/** The speed of the last hull strike, zero until the first. */
	private double lastStrikeSpeed;
	/** Whether the arresting wire holds this airframe. */
	private boolean arrested;
	/** The fuel on board. */
	private double fuel;
	/** The missiles left in the bay. */
	private int missiles;
	/** The weapon state of the aircraft. */
	private final AircraftWeapons weapons = new AircraftWeapons();

	/** The rendered attitude, client only, eased toward the synced one. */
	private Quat clientAttitude = Quat.IDENTITY;

	private Quat previousClientAttitude = Quat.IDENTITY;
	/** The attitude the network last reported, the rendered pose slerps toward it. */
	private Quat targetAttitude = Quat.IDENTITY;

	private int attitudeSteps;
	/** The smoothed part and landing gear values, indexed by AircraftVisuals. */
	private float[] shownParts = new float[0];

	private float[] previousParts = new float[0];
	private float[] shownLegs = new float[0];
	private float[] previousLegs = new float[0];
	/** The sonic boom detector, server only. */
	private AircraftEffects.Boom boom = AircraftEffects.Boom.START;

	/** How many sonic booms this airframe has fired, counted on the server. */
	private int sonicBooms;

	/** The last rendered compression, to spot the touchdown edge. Client only. */
	private double[] previousCompressions = new double[0];

	private int[] smokeTicks = new int[0];

	/** The client-side sonic boom reaction, set by the client. */
	private static volatile Consumer<AircraftEntity> sonicBoomHook = aircraft -> {};

	private static final double TRACK_PROBE = 0.01;
	private static final double WIRE_SEARCH_STEP = 0.5;

	public AircraftEntity(EntityType<? extends AircraftEntity> entityType, Level level, AircraftType type) {
		super(entityType, level);
		this.type = type;
		this.contacts = new Wheel.Contact[type.gear().size()];
		Arrays.fill(this.contacts, Wheel.Contact.NONE);
		entityData.set(DATA_HEALTH, (float) type.airframe().maxHealth());
		this.fuel = type.stores().fuelCapacity();
		this.missiles = type.stores().missileCapacity();
		entityData.set(DATA_MISSILES, (byte) missiles);
		entityData.set(DATA_FUEL, (float) fuel);
	}

	/**
	 * Spawns an airframe at the given body state.
	 *
	 * @return the entity, or null when it could not be created
	 */
	public static @Nullable AircraftEntity spawn(EntityType<AircraftEntity> entityType, ServerLevel level, BodyState
			state) {
		var aircraft = entityType.create(level, EntitySpawnReason.COMMAND);
		if (aircraft == null) {
			return null;
		}
		aircraft.setBodyState(state);
		level.addFreshEntity(aircraft);
		return aircraft;
	}

	public AircraftType type() {
		return type;
	}

	public BodyState bodyState() {
		return new BodyState(position(), attitude, velocity, angularVelocity);
	}

	/** Places the body, deriving the angles the position packets carry from the quaternion. */
	public void setBodyState(BodyState state) {
		attitude = state.attitude();
		velocity = state.velocity();
		angularVelocity = state.angularVelocity();
		double[] angles = attitude.toMinecraftAngles();
		var position = state.position();
		// Only a body placed before its first tick snaps; later moves go through the interpolation.
		if (flightSteps == 0 && tickCount == 0) {
			snapTo(position.x, position.y, position.z, (float) angles[0], (float) angles[1]);
		} else {
			setPos(position);
			setYRot((float) angles[0]);
			setXRot((float) angles[1]);
		}
		// The flight model works in blocks per second and Minecraft movement in blocks per tick,
		// so 20 blocks/s becomes 1 block/tick.
		setDeltaMovement(velocity.scale(AircraftType.TICK_SECONDS));
		entityData.set(DATA_ATTITUDE_W, (float) attitude.w());
		entityData.set(DATA_ATTITUDE_X, (float) attitude.x());
		entityData.set(DATA_ATTITUDE_Y, (float) attitude.y());
		entityData.set(DATA_ATTITUDE_Z, (float) attitude.z());
	}

	/** The attitude for this side: the simulated one on the server, the smoothed one on the client. */
	public Quat attitude() {
		return level().isClientSide() ? clientAttitude : attitude;
	}

	/** The attitude the four floats carry, re normalised because each component rounds alone. */
	private Quat syncedAttitude() {
		var synced = new Quat(
			entityData.get(DATA_ATTITUDE_W),
			entityData.get(DATA_ATTITUDE_X),
			entityData.get(DATA_ATTITUDE_Y),
			entityData.get(DATA_ATTITUDE_Z)
		);
		// Rounding each float alone can leave the sum off unit length; an all-near-zero sync
		// (nothing arrived yet) falls back to identity.
		return synced.norm() > 1e-6 ? synced.normalized() : Quat.IDENTITY;
	}

	/**
	 * A new attitude has arrived. Before the first tick it snaps into place, every later one starts
	 * a three tick slerp.
	 */
	@Override
	public void onSyncedDataUpdated(final EntityDataAccessor<?> key) {
		super.onSyncedDataUpdated(key);
		if (
			level().isClientSide() && (DATA_ATTITUDE_W.equals(key)
				|| DATA_ATTITUDE_X.equals(key)
				|| DATA_ATTITUDE_Y.equals(key)
				|| DATA_ATTITUDE_Z.equals(key))
		) {
			targetAttitude = syncedAttitude();
			// Before the first client tick there is no previous pose to ease from, so both
			// rendered attitudes jump to the target.
			if (tickCount == 0) {
				previousClientAttitude = targetAttitude;
				clientAttitude = targetAttitude;
			} else {
				// Restarts the ease; each tick moves 1/steps of the remaining way, so after three
				// ticks it lands exactly on the target.
				attitudeSteps = 3;
			}
		}
	}

	/** The wheel contact of one gear leg from the last step. */
	public Wheel.Contact contact(int index) {
		return contacts[index];
	}

	/** How many flight steps have run. */
	public long flightSteps() {
		return flightSteps;
	}

	public int flapStep() {
		return entityData.get(DATA_FLAP_STEP);
	}

	public int levers() {
		return levers;
	}

	public double gearExtension() {
		return gearExtension;
	}

	public AircraftPose.Doors doors() {
		return doors;
	}

	/** The remaining airframe health. */
	public float health() {
		return entityData.get(DATA_HEALTH);
	}

	public void setHealth(float value) {
		entityData.set(DATA_HEALTH, (float) Math.clamp(value, 0, type.airframe().maxHealth()));
	}

	public double lastStrikeSpeed() {
		return lastStrikeSpeed;
	}

	/** Whether hull contact is carried right now. */
	public boolean hullContact() {
		return hullContactTicks > 0;
	}

	/** Whether the arresting wire holds the airframe. */
	public boolean arrested() {
		return arrested;
	}

	/** The fuel on board, as synced. */
	public float fuel() {
		return entityData.get(DATA_FUEL);
	}

	/** The missiles left in the bay. */
	public int missiles() {
		return missiles;
	}

	public void setMissiles(int value) {
		missiles = Math.clamp(value, 0, type.stores().missileCapacity());
		entityData.set(DATA_MISSILES, (byte) missiles);
	}

	/** The missile count as synced to clients. */
	public int syncedMissiles() {
		return entityData.get(DATA_MISSILES);
	}

	public AircraftWeapons weapons() {
		return weapons;
	}

	public void setFuel(double value) {
		fuel = Math.clamp(value, 0, type.stores().fuelCapacity());
		entityData.set(DATA_FUEL, (float) fuel);
	}

	/**
	 * Loads the stores carried by an aircraft item. A new entity starts with full stores, so the
	 * item's values overwrite them.
	 */
	public void loadStores(FlightDynamicsComponent stores) {
		setHealth(stores.health());
		setFuel(stores.fuel());
		setMissiles(stores.missiles());
		weapons.setMode(AircraftWeapons.MODE_ANY);
	}

	/** The item that recovers this airframe, carrying its remaining health, fuel and missiles. */
	public ItemStack toItem() {
		var item = new ItemStack(CherryItems.aircraft(type));
		item.set(CherryDataComponents.FLIGHT_DYNAMICS, new FlightDynamicsComponent(health(), (float) fuel, missiles, AircraftWeapons.SAVED_MODE));
		return item;
	}

	/** The gear extension as the synced byte sees it, for the view and the animations. */
	public double syncedGearExtension() {
		return (entityData.get(DATA_GEAR) & 0xFF) / 100.0;
	}

	public AircraftPose.Doors syncedDoors() {
		return AircraftPose.unpackDoors(entityData.get(DATA_DOORS));
	}

	public AircraftControls syncedControls() {
		return AircraftPose.unpackInput(entityData.get(DATA_INPUT), flapStep());
	}

	@Override
	public DeckShape deckShape() {
		return type.deck();
	}

	@Override
	public VehiclePose deckPose() {
		return new VehiclePose(position(), attitude());
	}

	/**
	 * Accepts a pilot command when the sender is the pilot in the pilot seat; any other sender is
	 * ignored, so a passenger's packets cannot fly the aircraft.
	 */
	public static boolean receiveControls(ServerPlayer player, AircraftControls input) {
		// The pilot is the first passenger; seats beyond the first never send commands that count.
		if (!(player.getVehicle() instanceof AircraftEntity aircraft) || aircraft.isRemoved()
			|| aircraft.getFirstPassenger() != player) {
			return false;
		}
		aircraft.acceptControls(input);
		return true;
	}

	/** Accepts controls and the levers together, with the same pilot check. */
	public static boolean receiveControls(ServerPlayer player, AircraftControls input, int levers) {
		if (!receiveControls(player, input)) {
			return false;
		}
		if (player.getVehicle() instanceof AircraftEntity aircraft) {
			// Only the low three bits are levers: 1 gear up, 2 canopy and ramp open, 4 hook down.
			aircraft.levers = levers & 7;
		}
		return true;
	}

	/**
	 * Accepts a flight assist command, the look direction, a lever value and a stop flag, from the
	 * pilot in the pilot seat and no one else. A missing, stale or other pilot's assist is replaced by
	 * a fresh one that resynchronises with the aircraft first.
	 */
	public static boolean receiveAssist(ServerPlayer player, float yaw, float pitch, double lever, boolean stop) {
		// Non-finite look angles or lever values are dropped before they can reach the assist's
		// arithmetic.
		if (!Float.isFinite(yaw) || !Float.isFinite(pitch) || !Double.isFinite(lever)) {
			return false;
		}
		if (!(player.getVehicle() instanceof AircraftEntity aircraft) || aircraft.isRemoved()
			|| aircraft.getFirstPassenger() != player) {
			return false;
		}
		var now = aircraft.level().getGameTime();
		// A new assist is built when none exists, the pilot changed, or 200 ticks passed without a
		// command; resume then syncs it to the current levers, flaps and throttle.
		if (aircraft.assistStale(player, now)) {
			aircraft.assist = new FlightAssist(aircraft.type);
			aircraft.assistPilot = player.getUUID();
			aircraft.assistResume = true;
		}
		aircraft.assistCommand = new FlightAssist.Command(lookDirection(yaw, pitch), lever, stop);
		aircraft.assistTick = now;
		return true;
	}

	/** Whether the engaged assist has gone unused past its keep time, or belongs to another pilot. */
	boolean assistStale(ServerPlayer player, long now) {
		// Also true when assistPilot is null, since equals(null) is false.
		return assist == null || !player.getUUID().equals(assistPilot) || now - assistTick > ASSIST_KEEP_TICKS;
	}

	/**
	 * The world direction a yaw and pitch look along, in Minecraft's convention (zero yaw looks along
	 * plus Z, positive pitch looks down).
	 */
	static Vec3 lookDirection(float yawDegrees, float pitchDegrees) {
		double hRad = yawDegrees * (Math.PI / 180);
		// Pitch is clamped so a value past straight down or up cannot fold the direction back
		// over.
		double pRad = Math.clamp(pitchDegrees, -90, 90) * (Math.PI / 180);
		return new Vec3(-Math.sin(hRad) * Math.cos(pRad), -Math.sin(pRad), Math.cos(hRad) * Math.cos(pRad));
	}

	/**
	 * Lets an engaged assist fly the aircraft before the dynamics read the controls; its output
	 * replaces the controls and the levers. Nothing engaged, no pilot, or no command within
	 * {@link #INPUT_TIMEOUT_TICKS} leaves them alone.
	 */
	private void applyAssist(ServerLevel level, BodyState state) {
		// The assist only flies while its last command is at most 10 ticks old; it stays engaged
		// for later commands.
		if (assist == null || assistCommand == null || !inputFresh(level.getGameTime() - assistTick)) {
			return;
		}
		if (!(getFirstPassenger() instanceof Player)) {
			return;
		}
		// Hull contact from the last two ticks counts as touching, so a bouncing hull still reads
		// as grounded.
		boolean touching = hullContactTicks > 0;
		for (var contact : contacts) {
			touching |= contact.touching();
		}
		if (assistResume) {
			assist.resume(touching, levers, controls.flapStep(), controls.throttle());
			assistResume = false;
		}
		double[] below = groundBelow(level, state.position());
		// Height is measured to the surface below minus the airframe's rest height, so zero means
		// sitting on the gear.
		var situation = new FlightAssist.Situation(state, touching, below[0] - FlightAssist.restHeight(type), gearExtension, below[1] > 0);
		var out = assist.steer(situation, assistCommand);
		// Assist output goes through acceptControls, so the flap clamp and input freshness apply
		// to it like a pilot command.
		acceptControls(out.controls());
		levers = out.levers() & 7;
	}

	/** The distance to the surface below a point, and whether that surface is water (1) or not (0). */
	private double[] groundBelow(ServerLevel level, Vec3 from) {
		var to = from.add(0, -GROUND_PROBE, 0);
		var solid = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
		var surface = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, CollisionContext.empty()));
		double groundDistance = solid.getType() == HitResult.Type.BLOCK ? solid.getLocation().distanceTo(from) : GROUND_PROBE;
		double surfaceDistance = surface.getType() == HitResult.Type.BLOCK ? surface.getLocation().distanceTo(from) : GROUND_PROBE;
		// Water counts only when its surface lies more than half a block above the solid ground
		// under it, so a thin film on ground reads as ground.
		boolean water = surfaceDistance < groundDistance - 0.5;
		// Both probes report the full probe length when nothing is hit within 400 blocks.
		return new double[] {water ? surfaceDistance : groundDistance, water ? 1 : 0};
	}

	@Override
	public Vec3 aimPoint() {
		return position();
	}

	@Override
	public Vec3 platformVelocity() {
		return bodyState().velocity();
	}

	/** The hull points: the centre plus every airframe probe, in world space. */
	@Override
	public List<Vec3> hullPoints() {
		var body = bodyState();
		var points = new ArrayList<Vec3>(type().airframe().probes().size() + 1);
		points.add(body.position());
		for (var probe : type().airframe().probes()) {
			points.add(body.toWorld(probe));
		}
		return points;
	}

	/** The bounding box grown by every hull point and gear mount. */
	@Override
	public AABB planOutline() {
		var body = bodyState();
		var box = getBoundingBox();
		for (var point : hullPoints()) {
			box = box.minmax(new AABB(point, point));
		}
		for (var leg : type().gear()) {
			var contact = body.toWorld(leg.wheel().mount());
			box = box.minmax(new AABB(contact, contact));
		}
		return box;
	}

	/** The nearer of the shell's deck hit and its closest pass by the hull points, or null if neither. */
	@Override
	public @Nullable Vec3 shellStrike(Vec3 from, Vec3 to) {
		var pose = deckPose();
		var deckHit = deckShape().firstHit(pose.toLocal(from), pose.toLocal(to));
		var strike = deckHit == null ? null : pose.toWorld(deckHit);
		var hull = RailgunShell.closestApproach(from, to, hullPoints(), RailgunShell.AIRCRAFT_REACH);
		// Compares squared distances from the shell's start, so the nearer of deck and hull hit
		// wins.
		if (hull != null && (strike == null || from.distanceToSqr(hull) < from.distanceToSqr(strike))) {
			strike = hull;
		}
		return strike;
	}

	@Override
	public double burstDistance(Vec3 point) {
		return Math.min(
			Warhead.nearestHullDistance(this, point),
			deckShape().distanceTo(deckPose().toLocal(point))
		);
	}

	/** Passes a weapon action from the pilot in the pilot seat to the weapons; anyone else is ignored. */
	public static boolean receiveWeapon(ServerPlayer player, byte action) {
		if (!(player.getVehicle() instanceof AircraftEntity aircraft) || aircraft.isRemoved()
			|| aircraft.getFirstPassenger() != player) {
			return false;
		}
		if (!(aircraft.level() instanceof ServerLevel level)) {
			return false;
		}
		return aircraft.weapons.receive(aircraft, level, action);
	}

	/** Accepts a pilot command, clamping the flap step to the airframe's angle count. */
	public void acceptControls(AircraftControls input) {
		// Flap steps run from 0 to one less than the angle count; an airframe with no flap angles
		// would clamp to the range 0..-1.
		var clamped = input.withFlapStep(Math.clamp(input.flapStep(), 0, type.flapAngles().size() - 1));
		controls = clamped;
		hasInput = true;
		lastInputTick = level().getGameTime();
		entityData.set(DATA_FLAP_STEP, (byte) clamped.flapStep());
	}

	/**
	 * The controls the step actually reads. Stale, parked or riderless input gives idle throttle with
	 * full brake instead.
	 */
	public AircraftControls effectiveControls() {
		// Parking counts as stale input, so a parked aircraft idles with brakes on even while the
		// pilot holds keys.
		boolean fresh = hasInput && inputFresh(level().getGameTime() - lastInputTick) && !DeckPark.parked(this);
		if (fresh && getFirstPassenger() instanceof Player) {
			// An empty tank starves the engine: the controls still steer, but there is no thrust or afterburner.
			return fuel > 0 ? controls : new AircraftControls(
				controls.pitch(),
				controls.roll(),
				controls.yaw(),
				0,
				controls.flapStep(),
				controls.brake(),
				controls.reverse(),
				false
			);
		}
		// The flap step survives so the flaps do not snap back when the input times out.
		return new AircraftControls(0, 0, 0, 0, controls.flapStep(), 1, false, false);
	}

	/** A command is fresh while its age stays within {@link #INPUT_TIMEOUT_TICKS}. */
	static boolean inputFresh(long age) {
		// Inclusive: a command 10 ticks old still counts, one 11 ticks old does not.
		return age <= INPUT_TIMEOUT_TICKS;
	}

	/** The gear may retract only with nothing touching the ground. */
	static boolean gearMayRetract(boolean anyWheelTouching) {
		return !anyWheelTouching;
	}

	/** The canopy and ramp open only on the ground and under the speed limit. */
	static boolean doorsMayOpen(boolean anyWheelTouching, double airSpeed) {
		return anyWheelTouching && airSpeed < DOOR_SPEED_LIMIT;
	}

	/** Sets the levers from their packed bits. */
	public void acceptLevers(int value) {
		levers = value & 7;
	}

	@Override
	public void tick() {
		super.tick();
		if (level() instanceof ServerLevel level) {
			// Kept from before the step so the instruments can derive acceleration and g load from
			// the change.
			var velocityBefore = velocity;
			fly(level);
			// The step can wreck and discard the airframe; nothing after it may touch a removed
			// entity.
			if (isRemoved()) {
				return;
			}
			followLevers();
			weapons.tick(this, level);
			watchForSonicBoom(level);
			publishVisualState();
			sendInstruments(level, velocityBefore);
		} else {
			previousClientAttitude = clientAttitude;
			if (attitudeSteps > 0) {
				// Fractions 1/3, 1/2, then 1 of the remaining gap reach the target in three ticks
				// whatever the starting gap.
				clientAttitude = Quat.slerp(clientAttitude, targetAttitude, 1.0 / attitudeSteps);
				attitudeSteps--;
			}
			tickVisuals();
		}

		// Tells the deck physics where the deck ended this tick.
		DeckPhysics.poseChanged(this, deckPose());
	}

	/** One server flight step: assist, dynamics, fuel burn, hull strikes, then the airfield aids. */
	private void fly(ServerLevel level) {
		var before = bodyState();
		applyAssist(level, before);
		var controls = effectiveControls();
		// Game time times 0.05 turns ticks into seconds.
		var next = type.advance(before, controls, gearExtension, DeckGround.around(level, this), level.getGameTime() * AircraftType.TICK_SECONDS, contacts);
		// Fuel burns even when the step turns out non-finite; setFuel clamps it at zero.
		setFuel(fuel - type.stores().burn(controls));
		// A non-finite result is dropped whole; only velocity and spin are zeroed, the position
		// and attitude stay as they were.
		if (!finite(next)) {
			// A non finite state is not applied: the aircraft is held still and the fault is logged once.
			if (!reportedBrokenState) {
				reportedBrokenState = true;
				CherryMod.LOGGER.error(
					"Cherry aircraft {}: the physics state became non-finite near {}; holding it still",
					type.id(),
					position()
				);
			}
			velocity = Vec3.ZERO;
			angularVelocity = Vec3.ZERO;
			return;
		}
		// Strikes are resolved against the pre-step state so the hull path between the two poses
		// is checked.
		var struck = HullStrikes.resolve(before, next, type.body(), type.airframe().probes(), DeckSolid.around(level, this));
		// Counted before setBodyState so the snap-on-first-placement branch is skipped from the
		// first applied step on.
		flightSteps++;
		setBodyState(struck.state());
		afterStrikes(struck);
		if (isRemoved()) {
			return; // wrecked by the strike
		}
		airfieldAssists(level, controls);
		arrestingWire(level, before);
	}

	/** Carries hull contact, records the strike speed and applies the strike damage. */
	private void afterStrikes(HullStrikes.Result struck) {
		if (struck.strikes().isEmpty()) {
			// Counts down to zero, so contact persists for HULL_CONTACT_TICKS steps after the last
			// strike.
			hullContactTicks = Math.max(0, hullContactTicks - 1);
			return;
		}
		hullContactTicks = HULL_CONTACT_TICKS;
		lastStrikeSpeed = struck.fastest();
		// Damage depends only on the fastest strike of the step, not on how many probes hit.
		double damage = type.airframe().damage(lastStrikeSpeed);
		if (damage > 0) {
			setHealth((float) (health() - damage));
			if (health() <= 0) {
				wreck(lastStrikeSpeed);
			}
		}
	}

	/** The airframe is lost. Riders are ejected and take fall damage as if falling from the strike speed. */
	private void wreck(double strikeSpeed) {
		// Copied first because ejecting empties the passenger list.
		var riders = List.copyOf(getPassengers());
		ejectPassengers();
		// v squared over (2 g), the height of a fall that ends at this speed.
		double fall = strikeSpeed * strikeSpeed / (2 * Atmosphere.G0);
		for (var rider : riders) {
			rider.causeFallDamage(fall, 1, damageSources().fall());
		}
		discard();
	}

	/** Applies weapon damage, wrecking the airframe when its health reaches zero. */
	@Override
	public void takeWeaponDamage(double amount) {
		if (isRemoved() || amount <= 0) {
			return;
		}
		setHealth((float) (health() - amount));
		if (health() <= 0) {
			// Weapon losses are wrecks at speed zero, so riders take no fall damage.
			wreck(0);
		}
	}

	/** Drives the gear travel and the doors from the levers. */
	private void followLevers() {
		boolean touching = hullContactTicks > 0;
		for (var contact : contacts) {
			touching |= contact.touching();
		}
		// A full travel takes 120 ticks: gear moves 1/120 per tick.
		double gearStep = 1.0 / GEAR_TRAVEL_TICKS;
		if ((levers & 1) == 0) {
			gearExtension = Math.min(1, gearExtension + gearStep);
		} else if (gearMayRetract(touching)) {
			gearExtension = Math.max(0, gearExtension - gearStep);
		}
		// Doors close on their own once the aircraft lifts off or reaches 1 block/s, even with the
		// lever open.
		double wanted = (levers & 2) != 0 && doorsMayOpen(touching, velocity.length()) ? 1 : 0;
		double hook = (levers & 4) != 0 ? 1 : 0;
		double step = 1.0 / DOOR_TRAVEL_TICKS;
		doors = new AircraftPose.Doors(
			approach(doors.canopy(), wanted, step),
			approach(doors.ramp(), wanted, step),
			approach(doors.bay(), weapons.bayWanted(level().getGameTime()) ? 1 : 0, 1.0 / AircraftWeapons.BAY_TRAVEL_TICKS),
			approach(doors.hook(), hook, step)
		);
	}

	/** The catapult push for a nose wheel resting on a catapult track. */
	private void airfieldAssists(ServerLevel level, AircraftControls controls) {
		// Leg 0 is taken to be the nose gear; only its wheel rides the catapult.
		var nose = contacts[0];
		if (!nose.touching()) {
			return;
		}
		var leg = type.gear().get(0);
		var wheel = leg.wheel();
		var body = bodyState();
		// The wheel sits along its axis at the extended length minus the current compression.
		double extension = wheel.length() * Math.clamp(gearExtension, 0, 1) - nose.compression();
		var noseTyre = body.toWorld(wheel.mount().add(wheel.axis().scale(extension)));
		// Probes just below the tyre so a wheel resting on the block top finds the track block,
		// not the air above it.
		var under = BlockPos.containing(noseTyre.x, noseTyre.y - TRACK_PROBE, noseTyre.z);
		var direction = CatapultTrackBlock.pushDirection(level.getBlockState(under));
		if (direction == null) {
			return;
		}
		var along = new Vec3(direction.getStepX(), direction.getStepY(), direction.getStepZ());
		double push = CatapultRule.push(
			true,
			controls.throttle(),
			controls.brake(),
			velocity.dot(along),
			AircraftType.TICK_SECONDS
		);
		// A non-positive push from CatapultRule leaves the velocity untouched.
		if (push > 0) {
			setBodyState(body.withVelocity(velocity.add(along.scale(push))));
		}
	}

	/** The arresting wire: catches the hook when its path crosses a wire, then slows the airframe until released. */
	private void arrestingWire(ServerLevel level, BodyState before) {
		var local = type.airframe().hookPoint();
		if (local == null) {
			return; // an airframe without a hook never catches the wire.
		}
		var after = bodyState();
		double airSpeed = velocity.length();
		// Once caught, the wire keeps braking without re-checking the crossing until the held
		// speed counts as released.
		if (!arrested) {
			boolean touching = false;
			for (var contact : contacts) {
				touching |= contact.touching();
			}
			boolean crosses = hookCrossesWire(level, before.toWorld(local), after.toWorld(local));
			if (!ArrestingRule.engages(doors.hook(), touching, airSpeed, crosses)) {
				return;
			}
			arrested = true;
		}
		double held = ArrestingRule.arrestedSpeed(airSpeed, AircraftType.TICK_SECONDS);
		// Scales the velocity to the held speed without changing direction; at zero speed it stays
		// zero instead of dividing by zero.
		setBodyState(after.withVelocity(airSpeed > 0 ? velocity.scale(held / airSpeed) : Vec3.ZERO));
		if (ArrestingRule.released(held)) {
			arrested = false;
		}
	}

	/** Whether the hook path crosses a laid wire, checking one block above and below each sample. */
	private static boolean hookCrossesWire(ServerLevel level, Vec3 hookBefore, Vec3 hookAfter) {
		// Samples every half block along the hook path, at least the two end points, so a fast
		// hook cannot jump a wire between ticks.
		int samples = Math.max(1, (int) Math.ceil(hookBefore.distanceTo(hookAfter) / WIRE_SEARCH_STEP));
		for (int i = 0; i <= samples; i++) {
			var point = hookBefore.lerp(hookAfter, i / (double) samples);
			for (int dy = -1; dy <= 1; dy++) {
				var cell = BlockPos.containing(point.x, point.y + dy, point.z);
				var axis = ArrestingWireBlock.wireAxis(level.getBlockState(cell));
				if (axis == null) {
					continue;
				}
				// A wire laid along X is crossed by motion in Z, and the other way round.
				boolean acrossZ = axis == Direction.Axis.X;
				double deckY = cell.getY();
				if (
					ArrestingRule.crosses(
						acrossZ ? hookBefore.z : hookBefore.x,
						ArrestingRule.hookHeight(hookBefore.y, deckY),
						acrossZ ? hookAfter.z : hookAfter.x,
						ArrestingRule.hookHeight(hookAfter.y, deckY),
						(acrossZ ? cell.getZ() : cell.getX()) + 0.5,
						deckY + 0.0625
					)
				) {
					// Fraction of the tick's path at which the hook reaches the wire's centre
					// line; the crossing test guarantees the hook moved across that line.
					double t = ((acrossZ ? cell.getZ() : cell.getX()) + 0.5 - (acrossZ ? hookBefore.z : hookBefore.x)) / ((
							acrossZ ? hookAfter.z : hookAfter.x
						) - (
							acrossZ ? hookBefore.z : hookBefore.x
						));
					// Only a crossing inside the wire's own cell catches.
					double across = acrossZ
						? hookBefore.x + (hookAfter.x - hookBefore.x) * t
						: hookBefore.z + (hookAfter.z - hookBefore.z) * t;
					int crossSpan = acrossZ ? cell.getX() : cell.getZ();
					// The crossing point must fall inside the wire cell's own span along the wire,
					// so a wire next to the path does not catch.
					if (across >= crossSpan && across < crossSpan + 1) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static double approach(double current, double target, double step) {
		// Moves by at most step and never overshoots the target.
		return current < target ? Math.min(target, current + step) : Math.max(target, current - step);
	}

	/** Writes the state the client animations read into the synced data. */
	private void publishVisualState() {
		entityData.set(DATA_INPUT, AircraftPose.packInput(effectiveControls()));
		// Stored as 0 to 100; readers mask with 0xFF so the byte reads as unsigned.
		entityData.set(DATA_GEAR, (byte) Math.round(gearExtension * 100));
		var compressions = new double[contacts.length];
		for (int i = 0; i < contacts.length; i++) {
			compressions[i] = contacts[i].compression();
		}
		entityData.set(DATA_COMPRESSION, AircraftPose.packCompression(compressions));
		entityData.set(DATA_DOORS, AircraftPose.packDoors(doors));
		// Synced because syncedAirborne must agree on server and client for refuelling, rearming
		// and pickup.
		entityData.set(DATA_HULL_CONTACT, hullContactTicks > 0);
	}

	/**
	 * Whether the airframe is airborne as the synced data shows it: no carried hull contact and no
	 * leg compressed by {@link #GROUNDED_COMPRESSION} or more.
	 */
	public boolean syncedAirborne() {
		if (entityData.get(DATA_HULL_CONTACT)) {
			return false;
		}
		int compressions = entityData.get(DATA_COMPRESSION);
		for (int i = 0; i < type.gear().size(); i++) {
			// Legs past the ones this type has are never read.
			if (AircraftPose.unpackCompression(compressions, i) >= GROUNDED_COMPRESSION) {
				return false;
			}
		}
		return true;
	}

	/** Sends the cockpit instrument readings to the pilot, when the pilot's client can receive them. */
	private void sendInstruments(ServerLevel level, Vec3 velocityBefore) {
		if (!(getFirstPassenger() instanceof ServerPlayer pilot)
			|| !ServerPlayNetworking.canSend(pilot, AircraftHudPayload.TYPE)) {
			return;
		}
		var shown = effectiveControls();
		var reading = AircraftInstruments.read(type, bodyState(), velocityBefore, shown);
		// Bits: brake, reverse, afterburner, airborne, stall warning.
		int flags = (shown.brake() > 0 ? AircraftHudPayload.BRAKE : 0)
			| (shown.reverse() ? AircraftHudPayload.REVERSE : 0)
			| (shown.afterburner() ? AircraftHudPayload.AFTERBURNER : 0)
			| (syncedAirborne() ? AircraftHudPayload.AIRBORNE : 0)
			| (reading.stallWarning() ? AircraftHudPayload.STALL_WARNING : 0);
		var radar = weapons.radar();
		// A searching radar has no target; a lost target entity gives null and the lock vector
		// falls back to zero.
		var lockTarget = radar.phase() == RadarLock.Phase.SEARCH ? null : level.getEntity(radar.target());
		var lockVector = lockTarget == null ? Vec3.ZERO : GuidedMissileEntity.aimPoint(lockTarget).subtract(position());
		ServerPlayNetworking.send(
			pilot,
			new AircraftHudPayload(
				getId(),
				level.getGameTime(),
				(float) reading.airspeed(),
				(float) reading.altitude(),
				(float) heightAboveGround(level),
				(float) reading.verticalSpeed(),
				(float) reading.heading(),
				(float) reading.pitch(),
				(float) reading.roll(),
				(float) reading.angleOfAttack(),
				(float) reading.sideslip(),
				(float) reading.gLoad(),
				(float) reading.mach(),
				(byte) Math.round(Math.clamp(shown.throttle(), 0, 1) * 100),
				(byte) shown.flapStep(),
				(byte) flags,
				AircraftHudPayload.packRadar(weapons.mode() == AircraftWeapons.MODE_GROUND, radar.phase().ordinal()),
				(byte) weapons.lockPercent(),
				lockTarget == null ? -1 : lockTarget.getId(),
				(float) lockVector.x,
				(float) lockVector.y,
				(float) lockVector.z,
				(byte) missiles
			)
		);
	}

	/** The height above the motion blocking heightmap, or -1 over an unloaded chunk or above 100 blocks. */
	private double heightAboveGround(ServerLevel level) {
		int cellX = (int) Math.floor(getX());
		int cellZ = (int) Math.floor(getZ());
		// getChunkNow never loads a chunk, so an unloaded one gives -1 rather than a stall.
		LevelChunk chunk = level.getChunkSource().getChunkNow(cellX >> 4, cellZ >> 4);
		if (chunk == null) {
			return -1;
		}
		// The heightmap gives the first free cell above the surface; adding 1 puts top at its
		// upper edge.
		double top = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, cellX & 15, cellZ & 15) + 1.0;
		// Subtracts the first leg's wheel drop below the entity origin, so zero means the first
		// wheel is at the heightmap top.
		double radar = getY() - top - (
			type.gear().getFirst().wheel().length() - type.gear().getFirst().wheel().mount().y
		);
		// Values above 100 are reported as -1, the same as no reading.
		return radar > AircraftHudPayload.RADAR_ALTITUDE_LIMIT ? -1 : Math.max(0, radar);
	}

	/** Eases the rendered part and leg values toward the synced state, once per client tick. */
	private void tickVisuals() {
		var visuals = AircraftVisuals.of(type);
		var controls = syncedControls();
		var doors = syncedDoors();
		double extension = syncedGearExtension();
		int compressed = entityData.get(DATA_COMPRESSION);
		// The slots are rebuilt whenever their size does not match the rig; the values then start at their targets.
		boolean fresh = shownParts.length != visuals.parts().size() || shownLegs.length != 3 * visuals.gear().size();
		if (fresh) {
			shownParts = new float[visuals.parts().size()];
			shownLegs = new float[3 * visuals.gear().size()];
		}
		previousParts = shownParts.clone();
		previousLegs = shownLegs.clone();
		for (int i = 0; i < shownParts.length; i++) {
			var part = visuals.parts().get(i);
			double target = AircraftPose.partValue(type, part, controls, doors);
			shownParts[i] = (float) (fresh ? target : approach(shownParts[i], target, AircraftPose.maxStep(part)));
		}
		for (int i = 0; i < visuals.gear().size(); i++) {
			var slot = 3 * i;
			shownLegs[slot] = (float) AircraftPose.legAngle(visuals.gear().get(i), extension);
			shownLegs[slot + 1] = (float) AircraftPose.oleoLift(AircraftPose.unpackCompression(compressed, i));
			// Leg values are set straight from the synced state; only part values are eased.
			shownLegs[slot + 2] = (float) AircraftPose.steerAngle(type.gear().get(i), controls);
		}
		tickTyreSmoke(compressed, extension);
		if (fresh) {
			// The first tick has no two samples to interpolate between, so both stand at the value.
			previousParts = shownParts.clone();
			previousLegs = shownLegs.clone();
		}
		CherryClientHooks.aircraftClientTick.accept(this);
	}

	/** Counts a sonic boom on its rising edge and broadcasts it to the clients. */
	private void watchForSonicBoom(ServerLevel level) {
		boom = AircraftEffects.boom(boom, AircraftEffects.mach(velocity.length(), getY()));
		if (boom.fired()) {
			sonicBooms++;
			level.broadcastEntityEvent(this, EVENT_SONIC_BOOM);
		}
	}

	/** How many sonic booms this airframe has fired. */
	public int sonicBooms() {
		return sonicBooms;
	}

	public static void setSonicBoomClientHook(Consumer<AircraftEntity> hook) {
		sonicBoomHook = hook;
	}

	@Override
	public void handleEntityEvent(final byte id) {
		if (id == EVENT_SONIC_BOOM) {
			level().addParticle(CherryParticles.SONIC_BOOM, getX(), getY(), getZ(), 0, 0, 0);
			sonicBoomHook.accept(this);
		} else {
			super.handleEntityEvent(id);
		}
	}

	/** Puffs tyre smoke at a wheel for a few ticks after it touches down. */
	private void tickTyreSmoke(int compressed, double extension) {
		int legs = type.gear().size();
		// A rebuilt array has no previous compression, so no touchdown fires on the first tick.
		boolean fresh = previousCompressions.length != legs;
		if (fresh) {
			previousCompressions = new double[legs];
			smokeTicks = new int[legs];
		}
		// Horizontal speed in blocks per second.
		double groundSpeed = Math.hypot(getX() - xo, getZ() - zo) / AircraftType.TICK_SECONDS;
		var pose = new VehiclePose(position(), clientAttitude);
		for (int i = 0; i < legs; i++) {
			double now = AircraftPose.unpackCompression(compressed, i);
			if (!fresh && AircraftEffects.touchdown(previousCompressions[i], now, groundSpeed)) {
				// Smoke lasts 12 ticks per touchdown; a new touchdown restarts the count.
				smokeTicks[i] = 12;
			}
			previousCompressions[i] = now;
			if (smokeTicks[i] > 0) {
				smokeTicks[i]--;
				var wheel = type.gear().get(i).wheel();
				double remaining = wheel.length() * Math.clamp(extension, 0, 1) - now;
				var bite = pose.toWorld(wheel.mount().add(wheel.axis().scale(remaining)));
				for (int k = 0; k < AircraftEffects.puffs(groundSpeed); k++) {
					level().addParticle(
						CherryParticles.TYRE_SMOKE,
						bite.x + (random.nextDouble() - 0.5) * 0.6,
						bite.y + 0.1,
						bite.z + (random.nextDouble() - 0.5) * 0.6,
						0,
						0.02,
						0
					);
				}
			}
		}
	}

	/** The rendered attitude, slerped between the last two client ticks. */
	public Quat renderAttitude(float partialTick) {
		return Quat.slerp(previousClientAttitude, clientAttitude, Math.clamp(partialTick, 0, 1));
	}

	/** The smoothed part values for the render frame. */
	public float[] renderPartValues(float partialTick) {
		return lerp(previousParts, shownParts, partialTick);
	}

	public float[] renderLegValues(float partialTick) {
		return lerp(previousLegs, shownLegs, partialTick);
	}

	private static float[] lerp(float[] previous, float[] current, float partialTick) {
		// Arrays of different length, as right after a rebuild, show the current values without
		// interpolating.
		if (previous.length != current.length) {
			return current.clone();
		}
		float t = Math.clamp(partialTick, 0f, 1f);
		var out = new float[current.length];
		for (int i = 0; i < out.length; i++) {
			out[i] = previous[i] + (current[i] - previous[i]) * t;
		}
		return out;
	}

	/** Whether every component of the state is finite. */
	private static boolean finite(BodyState state) {
		var position = state.position();
		var velocity = state.velocity();
		var spin = state.angularVelocity();
		var rotation = state.attitude();
		return Double.isFinite(position.x)
			&& Double.isFinite(position.y)
			&& Double.isFinite(position.z)
			&& Double.isFinite(velocity.x)
			&& Double.isFinite(velocity.y)
			&& Double.isFinite(velocity.z)
			&& Double.isFinite(spin.x)
			&& Double.isFinite(spin.y)
			&& Double.isFinite(spin.z)
			&& Double.isFinite(rotation.w())
			&& Double.isFinite(rotation.x())
			&& Double.isFinite(rotation.y())
			&& Double.isFinite(rotation.z());
	}

	@Override
	protected InterpolationHandler createInterpolationHandler() {
		// Three ticks of position interpolation, the same span as the attitude slerp.
		return LinearInterpolationHandler.create(this, 3);
	}

	@Override
	public boolean shouldRenderAtSqrDistance(final double distance) {
		double renderDistance = RENDER_DISTANCE * Entity.getViewScale();
		return distance < renderDistance * renderDistance;
	}

	@Override
	public InteractionResult interact(final Player player, final InteractionHand hand, final Vec3 location) {
		var held = player.getItemInHand(hand);
		// Refuel and rearm need the ground as synced, so both sides agree; the aircraft need not
		// be empty.
		if (held.is(CherryItems.PROPELLANT_CANISTER) && !syncedAirborne()) {
			return refuel(player, held);
		}
		if (held.is(CherryItems.GUIDED_MISSILE) && !syncedAirborne()) {
			return rearm(player, held);
		}
		if (player.isSecondaryUseActive() && held.isEmpty() && recoverable()) {
			return pickUp(player);
		}
		// Sneaking never boards.
		if (!player.isSecondaryUseActive() && player.getVehicle() != this && canAddPassenger(player)) {
			if (!level().isClientSide()) {
				player.startRiding(this);
			}
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}

	/** Only an empty, grounded, nearly stationary airframe can be picked up. */
	public boolean recoverable() {
		// Velocity is the server's own value; on the client it stays as loaded, so the server
		// check in pickUp decides.
		return getPassengers().isEmpty() && !syncedAirborne() && velocity.length() < PICKUP_SPEED;
	}

	/** Loads one missile from the held item into the bay. */
	private InteractionResult rearm(Player player, ItemStack held) {
		if (level().isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		int capacity = type.stores().missileCapacity();
		if (!bayHasRoom(missiles, capacity)) {
			overlay(player, Component.translatable(capacity == 0 ? "message.cherry.aircraft.no_bay" : "message.cherry.aircraft.bay_full"));
			return InteractionResult.FAIL;
		}
		setMissiles(missiles + 1);
		held.consume(1, player);
		overlay(player, Component.translatable("message.cherry.aircraft.rearmed", missiles, capacity));
		return InteractionResult.SUCCESS_SERVER;
	}

	/** Whether the bay can take another missile. */
	static boolean bayHasRoom(int missiles, int capacity) {
		return missiles < capacity;
	}

	/** Adds one canister of fuel from the held item. */
	private InteractionResult refuel(Player player, ItemStack held) {
		if (level().isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		double capacity = type.stores().fuelCapacity();
		// One canister tops up past capacity only up to the capacity; the excess is lost.
		if (fuel >= capacity) {
			overlay(player, Component.translatable("message.cherry.aircraft.tank_full"));
			return InteractionResult.FAIL;
		}
		setFuel(fuel + CANISTER_FUEL);
		held.consume(1, player);
		overlay(player, Component.translatable("message.cherry.aircraft.refuelled", (int) Math.floor(fuel), (int) capacity));
		return InteractionResult.SUCCESS_SERVER;
	}

	private InteractionResult pickUp(Player player) {
		if (!(level() instanceof ServerLevel)) {
			return InteractionResult.SUCCESS;
		}
		if (!recoverable()) {
			return InteractionResult.FAIL;
		}
		var item = toItem();
		if (!player.getInventory().add(item)) {
			player.drop(item, false, Prediction.SERVER_ONLY);
		}
		discard();
		return InteractionResult.SUCCESS_SERVER;
	}

	/** Shows a message above the hotbar. */
	private static void overlay(Player player, Component text) {
		if (player instanceof ServerPlayer online) {
			online.sendOverlayMessage(text);
		}
	}

	@Override
	protected boolean canAddPassenger(final Entity passenger) {
		return passenger instanceof Player && getPassengers().size() < type.seats().size();
	}

	/**
	 * The seat pose: the seat offset rotated by the full attitude about the rider's eye, so the eye
	 * point stays in the seat as the airframe turns.
	 */
	@Override
	protected Vec3 getPassengerAttachmentPoint(final Entity passenger, final EntityDimensions dimensions, final
		float scale) {
		// Clamped so a passenger not yet in the list gets seat 0.
		int seat = Math.clamp(getPassengers().indexOf(passenger), 0, type.seats().size() - 1);
		var seatOffset = type.seats().get(seat).add(
			0,
			passenger.getEyeHeight() - passenger.getVehicleAttachmentPoint(this).y,
			0
		);
		// The eye-height offset is added before rotating and removed after, so the rotation pivots
		// about the eye instead of the feet.
		return attitude().rotate(seatOffset).subtract(0, passenger.getEyeHeight() - passenger.getVehicleAttachmentPoint(this).y, 0);
	}

	@Override
	public boolean isPickable() {
		return !isRemoved();
	}

	@Override
	public boolean canBeCollidedWith(final Entity entity) {
		// The hull shape, not the bounding box, stops other entities; see the deck interfaces.
		return false;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
		// Ordinary damage is ignored; only takeWeaponDamage and hull strikes reduce health.
		return false;
	}

	/** Gravity is part of the flight model. */
	@Override
	protected double getDefaultGravity() {
		return 0;
	}

	@Override
	public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
		var idle = RawAnimation.begin().thenLoop("animation." + AircraftVisuals.of(type).model() + ".idle");
		controllers.add(new AnimationController<>("idle", 0, test -> test.setAndContinue(idle)));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return geoCache;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		// Starts level, with the gear fully extended.
		builder.define(DATA_ATTITUDE_W, 1.0f);
		builder.define(DATA_ATTITUDE_X, 0.0f);
		builder.define(DATA_ATTITUDE_Y, 0.0f);
		builder.define(DATA_ATTITUDE_Z, 0.0f);
		builder.define(DATA_FLAP_STEP, (byte) 0);
		builder.define(DATA_INPUT, 0);
		builder.define(DATA_GEAR, (byte) 100);
		builder.define(DATA_COMPRESSION, 0);
		builder.define(DATA_DOORS, 0);
		// Placeholder until the constructor writes the airframe's maximum health, fuel and
		// missiles.
		builder.define(DATA_HEALTH, 1.0f);
		builder.define(DATA_HULL_CONTACT, false);
		builder.define(DATA_FUEL, 0.0f);
		builder.define(DATA_MISSILES, (byte) 0);
	}

	@Override
	protected void addAdditionalSaveData(final ValueOutput output) {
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
		output.putByte(TAG_FLAP_STEP, (byte) flapStep());
		output.putInt(TAG_LEVERS, levers);
		output.putDouble(TAG_GEAR, gearExtension);
		output.putInt(TAG_DOORS, AircraftPose.packDoors(doors));
		output.putFloat(TAG_HEALTH, health());
		output.putDouble(TAG_FUEL, fuel);
		output.putInt(TAG_MISSILES, missiles);
		// Always written as 0; the live weapon mode is not saved.
		output.putInt(TAG_RADAR_MODE, AircraftWeapons.SAVED_MODE);
	}

	@Override
	protected void readAdditionalSaveData(final ValueInput input) {
		var loaded = new Quat(
			input.getDoubleOr(TAG_ATTITUDE + "w", 1),
			input.getDoubleOr(TAG_ATTITUDE + "x", 0),
			input.getDoubleOr(TAG_ATTITUDE + "y", 0),
			input.getDoubleOr(TAG_ATTITUDE + "z", 0)
		);
		var loadedVelocity = new Vec3(
			input.getDoubleOr(TAG_VELOCITY + "x", 0),
			input.getDoubleOr(TAG_VELOCITY + "y", 0),
			input.getDoubleOr(TAG_VELOCITY + "z", 0)
		);
		var loadedSpin = new Vec3(
			input.getDoubleOr(TAG_SPIN + "x", 0),
			input.getDoubleOr(TAG_SPIN + "y", 0),
			input.getDoubleOr(TAG_SPIN + "z", 0)
		);
		// A near-zero saved quaternion cannot be normalised, so it falls back to level flight.
		var attitude = loaded.norm() > 1e-9 ? loaded.normalized() : Quat.IDENTITY;
		var state = new BodyState(position(), attitude, loadedVelocity, loadedSpin);
		// A save holding NaN or infinite motion loads as a level body at rest instead of carrying
		// the fault into the first step.
		setBodyState(finite(state) ? state : new BodyState(position(), Quat.IDENTITY, Vec3.ZERO, Vec3.ZERO));
		controls = AircraftControls.NEUTRAL.withFlapStep(input.getByteOr(TAG_FLAP_STEP, (byte) 0));
		// The flap step is clamped here because a saved step may exceed this airframe's angle
		// count; acceptControls clamps the same way.
		entityData.set(DATA_FLAP_STEP, (byte) Math.clamp(controls.flapStep(), 0, type.flapAngles().size() - 1));
		levers = input.getIntOr(TAG_LEVERS, 0) & 7;
		gearExtension = AircraftPose.fraction(input.getDoubleOr(TAG_GEAR, 1));
		doors = AircraftPose.unpackDoors(input.getIntOr(TAG_DOORS, 0));
		setHealth(input.getFloatOr(TAG_HEALTH, (float) type.airframe().maxHealth()));
		setFuel(input.getDoubleOr(TAG_FUEL, type.stores().fuelCapacity()));
		setMissiles(input.getIntOr(TAG_MISSILES, type.stores().missileCapacity()));
		// Mode 2 is set on every load, matching loadStores; the saved radar mode is always written
		// as 0 and never read back.
		weapons.setMode(AircraftWeapons.MODE_ANY);
		// Republishes so clients see the loaded gear, doors and input before the first server
		// tick.
		publishVisualState();
	}
}
