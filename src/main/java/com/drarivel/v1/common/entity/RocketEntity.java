/*
 * A pilotable rocket entity whose server tick dispatches on a synced phase to one handler per
 * phase. The handlers move the rocket, spend fuel, score attitude tracking and hand it between
 * phases through setPhase. Pilot keys arrive through acceptControls and are dropped once stale.
 * Phase, phase start time, fuel, attitude, gear and destination live in synced entity data, so the
 * client's particles and the two GeckoLib controllers read the same values the server writes.
 * While a player rides, each server tick also sends a HUD payload. Launch pads are found under the
 * rocket or through the saved home pad, and state round-trips through save tags and an item
 * manifest.
 */
package com.drarivel.v1.common.entity;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.CherryClientHooks;
import com.drarivel.v1.common.block.LaunchpadBlock;
import com.drarivel.v1.common.block.LaunchpadBlockEntity;
import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.RocketManifest;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.registry.CherryParticles;
import com.drarivel.v1.common.registry.CherrySounds;
import com.drarivel.v1.common.world.CelestialBody;
import com.drarivel.v1.network.FlightControlPayload;
import com.drarivel.v1.network.HudSyncPayload;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import java.util.Optional;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Apex-1 Rocket — a pilotable vehicle entity.
 *
 * <p>Server tick is a phase pipeline:</p>
 * <pre>{@code
 *   DOCKED / LANDED ──► COUNTDOWN (5 s) ──► ASCENT (skill window 300–800 y)
 *        ▲                                        │
 *        └── TOUCHDOWN ◄── DESCENT ◄── TRANSFER (teleport, arrive at 1000 y)
 * }</pre>
 */
public class RocketEntity extends Entity implements GeoEntity {
	/**
	 * Seat offsets feed getPassengerAttachmentPoint, which rotates them with the rocket.
	 * SEAT_HEIGHT is also where the countdown beep and the cockpit alarm are played.
	 */
	public static final double SEAT_HEIGHT = 9.105D;
	public static final double SEAT_FORWARD = 0.1875D;
	/**
	 * Yaw forced onto the rocket when it snaps onto a free pad at touchdown.
	 */
	public static final float PAD_YAW = 180F;

	/** Pilot input older than this is treated as released keys. */
	public static final int INPUT_TIMEOUT_TICKS = 20;

	/**
	 * Looping clips for steady states; the three thenPlayAndHold clips below run once and keep
	 * their last frame.
	 */
	public static final RawAnimation DOCKING_LOCK = RawAnimation.begin().thenLoop("animation.apex1_rocket.docking_lock");
	public static final RawAnimation LAUNCH_COUNTDOWN = RawAnimation.begin().thenLoop("animation.apex1_rocket.launch_countdown");
	public static final RawAnimation ORBITAL_ASCENT = RawAnimation.begin().thenLoop("animation.apex1_rocket.orbital_ascent");
	public static final RawAnimation TOUCHDOWN_IMPACT = RawAnimation.begin().thenPlayAndHold("animation.apex1_rocket.touchdown_impact");
	public static final RawAnimation GEAR_RETRACT = RawAnimation.begin().thenPlayAndHold("animation.apex1_rocket.gear_retract");
	public static final RawAnimation DESCENT_DEPLOY = RawAnimation.begin().thenPlayAndHold("animation.apex1_rocket.descent_deploy");
	public static final RawAnimation GEAR_STOWED = RawAnimation.begin().thenLoop("animation.apex1_rocket.gear_stowed");
	public static final RawAnimation GEAR_EXTENDED = RawAnimation.begin().thenLoop("animation.apex1_rocket.gear_extended");

	/**
	 * Synced so the client can read these values for particles, animations and the HUD. The phase
	 * is stored as an ordinal byte and decoded with RocketPhase.byId.
	 */
	private static final EntityDataAccessor<Byte> DATA_PHASE = SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.BYTE);
	private static final EntityDataAccessor<Long> DATA_PHASE_START = SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.LONG);
	private static final EntityDataAccessor<Integer> DATA_FUEL = SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Float> DATA_ATTITUDE_PITCH = SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> DATA_ATTITUDE_YAW = SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Boolean> DATA_GEAR_DOWN = SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.BOOLEAN);
	/**
	 * Holds a CelestialBody ordinal as a byte, or NO_DESTINATION.
	 */
	private static final EntityDataAccessor<Byte> DATA_DESTINATION = SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.BYTE);
	/** {@code destination} value for "not chosen yet — use the default destination". */
	static final byte NO_DESTINATION = -1;

	/**
	 * Save keys read back by readAdditionalSaveData; a renamed key falls back to its default value
	 * when data is read.
	 */
	private static final String TAG_PHASE = "phase";
	private static final String TAG_PHASE_START = "phase_start";
	private static final String TAG_FUEL = "fuel";
	private static final String TAG_HOME_PAD = "home_pad";
	private static final String TAG_GEAR_DOWN = "gear_down";
	private static final String TAG_BASE_SPEED = "base_speed";
	private static final String TAG_QUALITY_SUM = "quality_sum";
	private static final String TAG_QUALITY_TICKS = "quality_ticks";
	private static final String TAG_LANDING_ON_PAD = "landing_on_pad";
	private static final String TAG_DESTINATION = "destination";

	/**
	 * GeckoLib animation state for this entity, handed out by getAnimatableInstanceCache.
	 */
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	/**
	 * Set when igniting from a pad on Earth and when docking at touchdown. It picks the arrival
	 * x/z in transfer and the pad used for descent guidance, and it is saved and packed into the
	 * item.
	 */
	private Optional<GlobalPos> homePad = Optional.empty();
	/** Smooth base speed, blocks/tick, ramped during ASCENT. */
	private double baseSpeed;
	/**
	 * Running total and count of tracking scores, added only inside the Earth alignment band. They
	 * are reset when a countdown starts and averaged by windowMeanQuality.
	 */
	private double qualitySum;
	private int qualityTicks;
	/**
	 * Last tick's tracking score. It is used to play the lock sound on a rising edge and is sent
	 * to the HUD; it is not saved.
	 */
	private double lastQuality;
	/** Consecutive ticks the launch key has been held while grounded (launch confirmation). */
	private int launchHold;

	/**
	 * Raw key bitmask from the last input packet, read through key(). serverTick zeroes it once
	 * input goes stale.
	 */
	private byte controlKeys;
	/**
	 * Long.MIN_VALUE marks "no input yet". serverTick tests it before subtracting, because
	 * gametime minus Long.MIN_VALUE overflows to a negative number that would never exceed the
	 * timeout.
	 */
	private long lastInputTick = Long.MIN_VALUE;
	/**
	 * Chosen at touchdown and read when TOUCHDOWN ends. It is saved, so a reload during touchdown
	 * still ends DOCKED or LANDED as decided.
	 */
	private boolean landingOnPad;

	/** Tracked on the client only, to start the gear transition at a state change. */
	@Nullable
	private Boolean clientGearSeen;
	/**
	 * Cleared only on the first gear read. It is set on any later change and stays set, so after
	 * that the controller keeps returning the transition clip for the current gear state.
	 */
	private boolean clientGearTransition;

	/**
	 * Widest yaw a seated pilot may look away from the rocket's heading, in degrees either side.
	 */
	public static final float PILOT_YAW_LIMIT = 60F;

	/**
	 * Synced values start from defineSynchedData; transient fields start at Java defaults.
	 */
	public RocketEntity(EntityType<? extends RocketEntity> type, Level level) {
		super(type, level);
	}

	/** Spawns a rocket standing at {@code base}; returns null if it could not be added. */
	@Nullable
	public static RocketEntity spawn(ServerLevel level, Vec3 base, RocketPhase phase, int fuel, Optional<GlobalPos> homePad, float yaw) {
		// The entity type may fail to create an instance, so null is returned early.
		RocketEntity rocket = CherryEntities.APEX1_ROCKET.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
		if (rocket == null) return null;
		// absSnapTo sets position and yaw at once.
		rocket.absSnapTo(base.x, base.y, base.z, yaw, 0F);
		rocket.entityData.set(DATA_PHASE, (byte) phase.ordinal());
		// Stamping the phase start with the current gametime makes phaseTicks start at zero.
		rocket.entityData.set(DATA_PHASE_START, level.getGameTime());
		// Out-of-range fuel is clamped; a negative amount becomes 0.
		rocket.entityData.set(DATA_FUEL, Math.clamp(fuel, 0, FlightModel.TANK_CAPACITY));
		rocket.entityData.set(DATA_GEAR_DOWN, true);
		rocket.homePad = homePad;
		// The rocket is returned only if the level accepts it.
		return level.addFreshEntity(rocket) ? rocket : null;
	}

	/** True if the rocket's collision box fits at {@code base}. */
	public static boolean hasClearance(Level level, Vec3 base) {
		// Uses the type's default dimensions, so clearance can be checked before any rocket
		// exists.
		EntityDimensions size = CherryEntities.APEX1_ROCKET.getDimensions();
		return level.noCollision(size.makeBoundingBox(base));
	}

	// --- snapshot round-trip -------------------------------------------------------

	/** Packs this rocket into an item stack carrying its fuel and home pad. */
	public ItemStack toItem() {
		// Only fuel and home pad survive packing; phase, destination and flight statistics are
		// lost.
		ItemStack stack = new ItemStack(CherryItems.APEX1_ROCKET);
		stack.set(CherryDataComponents.ROCKET_MANIFEST, new RocketManifest(fuel(), homePad));
		return stack;
	}

	// --- synced state --------------------------------------------------------------

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		// A freshly constructed rocket is LANDED with gear down, no fuel and no destination. A
		// phase start of 0 makes phaseTicks equal the gametime until setPhase runs.
		builder.define(DATA_PHASE, (byte) RocketPhase.LANDED.ordinal());
		builder.define(DATA_PHASE_START, 0L);
		builder.define(DATA_FUEL, 0);
		builder.define(DATA_ATTITUDE_PITCH, 0F);
		builder.define(DATA_ATTITUDE_YAW, 0F);
		builder.define(DATA_GEAR_DOWN, true);
		builder.define(DATA_DESTINATION, NO_DESTINATION);
	}

	public RocketPhase phase() {
		return RocketPhase.byId(this.entityData.get(DATA_PHASE));
	}

	/**
	 * Each phase change after spawn goes through here, so the phase clock restarts with every
	 * transition.
	 */
	private void setPhase(RocketPhase phase) {
		this.entityData.set(DATA_PHASE, (byte) phase.ordinal());
		this.entityData.set(DATA_PHASE_START, this.level().getGameTime());
	}

	/** Ticks since the current phase began — a gametime difference, reload-safe. */
	public long phaseTicks() {
		// Example: a phase that started at gametime 1000 reads 100 at gametime 1100. The start is
		// saved as an absolute time, so the count carries on after a reload.
		return this.level().getGameTime() - this.entityData.get(DATA_PHASE_START);
	}

	public int fuel() {
		return this.entityData.get(DATA_FUEL);
	}

	public float attitudePitch() {
		return this.entityData.get(DATA_ATTITUDE_PITCH);
	}

	public float attitudeYaw() {
		return this.entityData.get(DATA_ATTITUDE_YAW);
	}

	public boolean gearDown() {
		return this.entityData.get(DATA_GEAR_DOWN);
	}

	public Optional<GlobalPos> homePad() {
		return this.homePad;
	}

	/** The planned destination, or this body's default when none is set or it is the current body. */
	public CelestialBody destination() {
		// Example: on Earth with NO_DESTINATION (-1) the index check fails, so Earth's default
		// destination is used. A stored index equal to the current body falls back the same way.
		CelestialBody here = CelestialBody.orEarth(this.level());
		int chosen = this.entityData.get(DATA_DESTINATION);
		CelestialBody[] bodies = CelestialBody.values();
		if (chosen >= 0 && chosen < bodies.length && bodies[chosen] != here) {
			return bodies[chosen];
		}
		return here.defaultDestination();
	}

	/**
	 * Sets the destination if navigation to {@code body} is allowed and, if {@code launch},
	 * tries to start the countdown. Returns whether the request was accepted.
	 */
	public boolean acceptNavigation(ServerPlayer player, CelestialBody body, boolean launch) {
		// Always rejected on the client.
		if (!(this.level() instanceof ServerLevel level)) return false;
		// navigable gets whether this player is the pilot, the phase, the current body, the
		// requested body, and whether the server has that body's dimension.
		boolean ok = FlightModel.navigable(this.getFirstPassenger() == player, this.phase(),
				CelestialBody.orEarth(level), body, level.getServer().getLevel(body.dimension()) != null);
		if (!ok) return false;
		// The destination is stored only once the request passes.
		this.entityData.set(DATA_DESTINATION, (byte) body.ordinal());
		if (launch) {
			// The countdown can still be refused for fuel, pad or sky, yet the request counts as
			// accepted.
			tryStartCountdown(level, player);
		}
		return true;
	}

	/** Seed of the per-flight target corridor: the low bits of the entity UUID. */
	public long flightSeed() {
		// Fixed for the entity's lifetime, so target angles match across ticks, reloads and the
		// HUD payload.
		return this.getUUID().getLeastSignificantBits();
	}

	/** Receives a pilot input packet. */
	public void acceptControls(byte keys) {
		// The stamp lets serverTick drop these keys once they are older than INPUT_TIMEOUT_TICKS.
		this.controlKeys = keys;
		this.lastInputTick = this.level().getGameTime();
	}

	/**
	 * The bit masks are the KEY_ constants of FlightControlPayload.
	 */
	private boolean key(byte bit) {
		return (this.controlKeys & bit) != 0;
	}

	// --- interaction ---------------------------------------------------------------

	@Override
	public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
		// Only a grounded rocket can be interacted with — mid-flight it is out of reach.
		if (!this.phase().grounded()) {
			return InteractionResult.PASS;
		}
		// Order matters: refuelling is tried first, then packing on sneak, then boarding.
		ItemStack held = player.getItemInHand(hand);
		if (held.is(CherryItems.PROPELLANT_CANISTER) || held.is(CherryItems.PERCHLORATE_PROPELLANT)) {
			// The client answers SUCCESS without changing state; the server does the work.
			if (this.level().isClientSide()) return InteractionResult.SUCCESS;
			// A full tank refuses the item and consumes nothing.
			if (this.fuel() >= FlightModel.TANK_CAPACITY) {
				this.overlay(player, Component.translatable("message.cherry.rocket.tank_full"));
				return InteractionResult.FAIL;
			}
			// Perchlorate gives PERCHLORATE_FUEL, a canister CANISTER_FUEL. The sum is capped at
			// TANK_CAPACITY, so fuel over the cap is lost.
			int gain = held.is(CherryItems.PERCHLORATE_PROPELLANT) ? FlightModel.PERCHLORATE_FUEL : FlightModel.CANISTER_FUEL;
			this.entityData.set(DATA_FUEL, Math.min(FlightModel.TANK_CAPACITY, this.fuel() + gain));
			held.consume(1, player);
			this.overlay(player, Component.translatable("message.cherry.rocket.refuelled", this.fuel(), FlightModel.TANK_CAPACITY));
			return InteractionResult.SUCCESS_SERVER;
		}
		// Packing needs sneaking, an empty hand and an empty seat.
		if (player.isSecondaryUseActive() && held.isEmpty() && this.getPassengers().isEmpty()) {
			// Pack the rocket into an item; drop it if the inventory is full.
			if (this.level() instanceof ServerLevel level) {
				// ignited=false; the pad is released only if it holds this rocket.
				this.releasePad(level, false);
				ItemStack stack = this.toItem();
				if (!player.getInventory().add(stack)) {
					player.drop(stack, false, Prediction.SERVER_ONLY);
				}
				// The entity is discarded only after the item has gone to the inventory or been
				// dropped.
				this.discard();
				return InteractionResult.SUCCESS_SERVER;
			}
			return InteractionResult.SUCCESS;
		}
		// Without sneaking, an empty rocket is boarded. startRiding still goes through
		// canAddPassenger, so a non-grounded rocket refuses.
		if (this.getPassengers().isEmpty() && !player.isSecondaryUseActive()) {
			if (this.level().isClientSide()) return InteractionResult.SUCCESS;
			return player.startRiding(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
		}
		// Reached when sneaking with an item in hand, or when another passenger is seated.
		return InteractionResult.PASS;
	}

	@Override
	protected boolean canAddPassenger(Entity passenger) {
		// One passenger at most, players only, and only while grounded, so nobody can board in
		// flight.
		return this.getPassengers().isEmpty() && this.phase().grounded() && passenger instanceof Player;
	}

	@Override
	protected void addPassenger(Entity passenger) {
		super.addPassenger(passenger);
		// Face the passenger along the rocket's heading.
		passenger.setYRot(this.getYRot());
		// Setting yRotO as well keeps the first frame from interpolating from the old facing.
		passenger.yRotO = this.getYRot();
		passenger.setYHeadRot(this.getYRot());
		passenger.setYBodyRot(this.getYRot());
	}

	@Override
	public void onPassengerTurned(Entity passenger) {
		// Runs whenever the passenger turns, so the look limit holds every tick.
		this.clampPilotRotation(passenger);
	}

	/** Clamps a piloted passenger's free look to ±{@link #PILOT_YAW_LIMIT} off the rocket's heading. */
	private void clampPilotRotation(Entity passenger) {
		// The body always faces the rocket's heading; only the head turns freely.
		passenger.setYBodyRot(this.getYRot());
		// Worked example: rocket yaw 180, passenger yaw 270. delta wraps to 90 and clamps to 60,
		// so both yaw and yRotO shift by -30 to 240. Shifting yRotO by the same amount avoids an
		// interpolated snap.
		float delta = Mth.wrapDegrees(passenger.getYRot() - this.getYRot());
		float clamped = Mth.clamp(delta, -PILOT_YAW_LIMIT, PILOT_YAW_LIMIT);
		passenger.yRotO += clamped - delta;
		passenger.setYRot(passenger.getYRot() + clamped - delta);
		passenger.setYHeadRot(passenger.getYRot());
	}

	@Override
	protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
		// The seat offset is turned by the rocket's yaw in radians, so the seat stays at the same
		// place relative to the rocket's heading.
		return new Vec3(0D, SEAT_HEIGHT, SEAT_FORWARD).yRot(-this.getYRot() * Mth.DEG_TO_RAD);
	}

	@Override
	public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
		// Step out 2.4 blocks ahead of the rocket, at its base height, if there is room.
		Vec3 forward = Vec3.directionFromRotation(0F, this.getYRot()).scale(2.4D);
		Vec3 target = new Vec3(this.getX() + forward.x, this.getY(), this.getZ() + forward.z);
		// If the passenger's box would collide at that spot, the vanilla dismount search is used
		// instead.
		return this.level().noCollision(passenger, passenger.getDimensions(passenger.getPose()).makeBoundingBox(target))
				? target : super.getDismountLocationForPassenger(passenger);
	}

	@Override
	public boolean isPickable() {
		// Pickable until removed, so players can target it for interact.
		return !this.isRemoved();
	}

	@Override
	public boolean canBeCollidedWith(Entity entity) {
		// Other entities collide with the rocket as with a solid body.
		return true;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Rockets are invulnerable.
		return false;
	}

	@Override
	protected double getDefaultGravity() {
		// Read through getGravity by tickGrounded when a LANDED rocket is airborne.
		return 0.08D;
	}

	@Override
	protected InterpolationHandler createInterpolationHandler() {
		// Client positions are blended linearly over 3 ticks between server updates.
		return LinearInterpolationHandler.create(this, 3);
	}

	// --- tick ----------------------------------------------------------------------

	@Override
	public void tick() {
		super.tick();
		if (this.level() instanceof ServerLevel level) {
			this.serverTick(level);
		} else {
			this.clientTick();
		}
	}

	private void serverTick(ServerLevel level) {
		// Without a fresh packet within INPUT_TIMEOUT_TICKS, all keys read as released.
		if (this.lastInputTick == Long.MIN_VALUE || level.getGameTime() - this.lastInputTick > INPUT_TIMEOUT_TICKS) {
			this.controlKeys = 0;
		}
		// Only a server player in the first seat counts as pilot; otherwise handlers get null.
		ServerPlayer pilot = this.getFirstPassenger() instanceof ServerPlayer player ? player : null;

		// One handler per phase; most handlers change phase through setPhase when their condition
		// is met.
		switch (this.phase()) {
			case DOCKED -> this.tickGrounded(level, pilot);
			case LANDED -> this.tickGrounded(level, pilot);
			case COUNTDOWN -> this.tickCountdown(level, pilot);
			case ASCENT -> this.tickAscent(level, pilot);
			case TRANSFER -> this.transfer(level);
			case DESCENT -> this.tickDescent(level, pilot);
			case TOUCHDOWN -> this.tickTouchdown();
		}
		// Fall distance is cleared every tick, so falling and descent never accumulate it.
		this.resetFallDistance();

		// A teleport to another dimension can leave this instance removed, so no HUD is sent from
		// it.
		if (pilot != null && !this.isRemoved()) {
			this.sendHud(level, pilot);
		}
	}

	private void tickGrounded(ServerLevel level, @Nullable ServerPlayer pilot) {
		// DOCKED stays put. A LANDED rocket off the ground falls: from rest vy becomes (0 - 0.08)
		// × 0.98 = -0.0784, then (-0.0784 - 0.08) × 0.98 ≈ -0.1552.
		Vec3 motion = Vec3.ZERO;
		if (this.phase() == RocketPhase.LANDED && !this.onGround()) {
			double y = this.getDeltaMovement().y;
			motion = new Vec3(0, (y - this.getGravity()) * 0.98D, 0);
		}
		this.setDeltaMovement(motion);
		// move applies block collision, which sets onGround for the next tick.
		this.move(MoverType.SELF, motion);

		// Launch confirmation: hold the launch key for a full second to begin the countdown.
		if (pilot != null && this.key(FlightControlPayload.KEY_JUMP)) {
			// The countdown is tried only when the count hits exactly 20. While the key stays held
			// the count keeps climbing, so a refused launch is not retried until the key is
			// released and held again.
			this.launchHold++;
			if (this.launchHold == 20) {
				this.tryStartCountdown(level, pilot);
			}
		} else {
			this.launchHold = 0;
		}
	}

	private void tryStartCountdown(ServerLevel level, ServerPlayer pilot) {
		// Checks run in order: fuel, a pad when on Earth, then open sky. Each refusal plays the
		// alarm, shows one overlay message and leaves the phase unchanged.
		CelestialBody from = CelestialBody.orEarth(level);
		CelestialBody to = this.destination();
		// Fuel is only checked here; ignite deducts it.
		int cost = FlightModel.tripFuel(from, to);
		if (this.fuel() < cost) {
			this.alarm(level);
			this.overlay(pilot, Component.translatable("message.cherry.rocket.need_fuel", cost, this.fuel()));
			return;
		}
		LaunchpadBlockEntity pad = this.padBelow(level);
		if (from == CelestialBody.EARTH && pad == null) {
			this.alarm(level);
			this.overlay(pilot, Component.translatable("message.cherry.rocket.need_pad"));
			return;
		}
		if (!this.skyIsClear(level)) {
			this.alarm(level);
			this.overlay(pilot, Component.translatable("message.cherry.rocket.sky_blocked"));
			return;
		}
		if (pad != null) {
			pad.beginCountdown();
		}
		// Statistics and attitude are reset so each flight is scored from scratch.
		this.qualitySum = 0;
		this.qualityTicks = 0;
		this.lastQuality = 0;
		this.baseSpeed = 0;
		this.entityData.set(DATA_ATTITUDE_PITCH, 0F);
		this.entityData.set(DATA_ATTITUDE_YAW, 0F);
		this.setPhase(RocketPhase.COUNTDOWN);
	}

	private void tickCountdown(ServerLevel level, @Nullable ServerPlayer pilot) {
		// The rocket is held still for the whole countdown.
		this.setDeltaMovement(Vec3.ZERO);
		if (pilot == null) {
			// The pilot bailed mid-countdown: nothing leaves the pad.
			LaunchpadBlockEntity pad = this.padBelow(level);
			if (pad != null) {
				// The pad docks this rocket's UUID, so later releasePad calls match it.
				pad.dock(this.getUUID());
			}
			this.setPhase(pad != null ? RocketPhase.DOCKED : RocketPhase.LANDED);
			return;
		}
		long t = this.phaseTicks();
		// A beep every 20 ticks before ignition; pitch rises 0.12 per second, e.g. 1.0 at t=0 and
		// 1.24 at t=40.
		if (t % 20 == 0 && t < FlightModel.COUNTDOWN_TICKS) {
			float pitch = 1.0F + 0.12F * (t / 20F);
			level.playSound(null, this.getX(), this.getY() + SEAT_HEIGHT, this.getZ(),
					CherrySounds.ROCKET_COUNTDOWN_BEEP.value(), SoundSource.NEUTRAL, 1.0F, pitch);
		}
		if (t >= FlightModel.COUNTDOWN_TICKS) {
			// ignite changes the phase, so it runs once.
			this.ignite(level);
		}
	}

	private void ignite(ServerLevel level) {
		CelestialBody from = CelestialBody.orEarth(level);
		// The cost is recomputed from the current destination and fuel is floored at 0.
		int cost = FlightModel.tripFuel(from, this.destination());
		this.entityData.set(DATA_FUEL, Math.max(0, this.fuel() - cost));

		LaunchpadBlockEntity pad = this.padBelow(level);
		if (pad != null) {
			// Only a pad on Earth becomes the home pad at launch.
			if (from == CelestialBody.EARTH) {
				this.homePad = Optional.of(GlobalPos.of(level.dimension(), pad.getBlockPos()));
			}
			pad.release(true);
		}
		level.playSound(null, this.getX(), this.getY(), this.getZ(), CherrySounds.ROCKET_IGNITION.value(),
				SoundSource.NEUTRAL, 4.0F, 1.0F);
		level.sendParticles(CherryParticles.SHOCKWAVE_RING, this.getX(), this.getY() + 0.2D, this.getZ(), 1, 0, 0, 0, 0);
		// Ascent speed ramps from zero through nextBaseSpeed.
		this.baseSpeed = 0;
		this.setPhase(RocketPhase.ASCENT);
	}

	private void tickAscent(ServerLevel level, @Nullable ServerPlayer pilot) {
		long t = this.phaseTicks();
		// The phase clock is read before the pilot check; with no pilot the rocket leaves ASCENT
		// at once.
		if (pilot == null) {
			// Bailing mid-ascent: handle the empty seat as a guided descent.
			this.setPhase(RocketPhase.DESCENT);
			return;
		}
		// Gear retracts exactly one second after ignition.
		if (t == 20) {
			this.entityData.set(DATA_GEAR_DOWN, false);
		}
		boolean offEarth = CelestialBody.offEarth(level);

		// baseSpeed advances once per tick through FlightModel.nextBaseSpeed.
		this.baseSpeed = FlightModel.nextBaseSpeed(this.baseSpeed);

		// Hold-to-rotate attitude control, clamped to ±15°.
		float pitch = (float) Mth.clamp(this.attitudePitch()
				+ (this.key(FlightControlPayload.KEY_BACK) ? FlightModel.RCS_DEG_PER_TICK : 0)
				- (this.key(FlightControlPayload.KEY_FORWARD) ? FlightModel.RCS_DEG_PER_TICK : 0), -FlightModel.ATTITUDE_LIMIT_DEG, FlightModel.ATTITUDE_LIMIT_DEG);
		// Yaw shares ATTITUDE_LIMIT_DEG, so both axes are held within ±15°; KEY_RIGHT and
		// KEY_LEFT raise and lower yaw the way KEY_BACK and KEY_FORWARD drive pitch.
		float yaw = (float) Mth.clamp(this.attitudeYaw()
				+ (this.key(FlightControlPayload.KEY_RIGHT) ? FlightModel.RCS_DEG_PER_TICK : 0)
				- (this.key(FlightControlPayload.KEY_LEFT) ? FlightModel.RCS_DEG_PER_TICK : 0), -FlightModel.ATTITUDE_LIMIT_DEG, FlightModel.ATTITUDE_LIMIT_DEG);
		// Stored in synced data so the next tick builds on it and the client sees it.
		this.entityData.set(DATA_ATTITUDE_PITCH, pitch);
		this.entityData.set(DATA_ATTITUDE_YAW, yaw);

		double y = this.getY();
		double tracking = 0;
		// Scoring happens only on Earth inside the alignment band. Target angles come from the
		// flight seed and t, so a rocket always meets the same corridor.
		if (!offEarth && y >= FlightModel.ALIGN_MIN_Y && y <= FlightModel.ALIGN_MAX_Y) {
			double tp = FlightModel.targetPitch(this.flightSeed(), t);
			double ty = FlightModel.targetYaw(this.flightSeed(), t);
			double error = FlightModel.angularError(pitch, yaw, tp, ty);
			tracking = FlightModel.quality(error);
			this.qualitySum += tracking;
			this.qualityTicks++;
			// The lock sound fires only as the score crosses 0.999 from below, not on every locked
			// tick.
			if (tracking >= 0.999D && this.lastQuality < 0.999D) {
				level.playSound(null, pilot.getX(), pilot.getEyeY(), pilot.getZ(),
						CherrySounds.ROCKET_ALIGNMENT_LOCK.value(), SoundSource.NEUTRAL, 0.8F, 1.0F);
			}
		}
		// Set to 0 outside the band, so locking again after re-entry replays the sound.
		this.lastQuality = tracking;

		// Off Earth the factor is 1 and the rocket climbs at base speed. On Earth, speedFactor
		// weighs altitude, this tick's score and the running mean.
		double factor = offEarth ? 1.0D : FlightModel.speedFactor(y, tracking, this.windowMeanQuality());
		double vy = this.baseSpeed * factor;
		this.setDeltaMovement(0, vy, 0);
		// setPos moves with no collision check. The delta is still set so the HUD and client see
		// the climb rate.
		this.setPos(this.getX(), y + vy, this.getZ());

		// Reaching SPACE_Y moves the rocket to TRANSFER, which runs on the next tick.
		if (this.getY() >= FlightModel.SPACE_Y) {
			this.setPhase(RocketPhase.TRANSFER);
		}
	}

	public double windowMeanQuality() {
		// With no scored ticks the mean is 0 rather than a division by zero; e.g. a sum of 45 over
		// 50 ticks gives 0.9.
		return this.qualityTicks == 0 ? 0 : this.qualitySum / this.qualityTicks;
	}

	private void transfer(ServerLevel level) {
		// Leave the current dimension for the destination. A missing destination dimension
		// falls back to a guided descent in place.
		MinecraftServer server = level.getServer();
		CelestialBody to = this.destination();
		ServerLevel target = server.getLevel(to.dimension());
		if (target == null) {
			CherryMod.LOGGER.error("Cherry: destination dimension {} is missing; descending instead",
					to.dimension().identifier());
			this.setPhase(RocketPhase.DESCENT);
			return;
		}
		double x = this.getX();
		double z = this.getZ();
		// The rocket arrives over the home pad's block centre when that pad lies in the
		// destination dimension; otherwise it keeps its x/z.
		if (this.homePad.isPresent() && to.dimension().equals(this.homePad.get().dimension())) {
			BlockPos home = this.homePad.get().pos();
			x = home.getX() + 0.5D;
			z = home.getZ() + 0.5D;
		}
		// The chosen destination is spent once the rocket commits.
		this.entityData.set(DATA_DESTINATION, NO_DESTINATION);
		// Load the arrival chunk before the teleport.
		target.getChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));
		// Gear is kept up for arrival; tickDescent lowers it near the ground.
		this.entityData.set(DATA_GEAR_DOWN, false);
		level.playSound(null, this.getX(), this.getY(), this.getZ(), CherrySounds.ROCKET_TRANSFER.value(),
				SoundSource.NEUTRAL, 2.0F, 1.0F);
		// The phase is set before the teleport, so TRANSFER does not run again afterwards.
		this.setPhase(RocketPhase.DESCENT);
		// The rocket arrives at SPACE_Y with zero velocity, its yaw kept and pitch 0.
		this.teleport(new TeleportTransition(target, new Vec3(x, FlightModel.SPACE_Y, z),
				Vec3.ZERO, this.getYRot(), 0F, TeleportTransition.DO_NOTHING));
	}

	private void tickDescent(ServerLevel level, @Nullable ServerPlayer pilot) {
		double x = this.getX();
		double z = this.getZ();
		// Ground is the top of the motion-blocking heightmap under the rocket, unless home
		// guidance replaces it with the pad base.
		double groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z));
		Vec3 lateral = Vec3.ZERO;
		// Non-null only for a loaded home pad in this dimension that is free or already holds this
		// rocket.
		LaunchpadBlockEntity home = this.homePadIn(level);
		if (home != null) {
			Vec3 base = home.rocketBase();
			double dx = base.x - x;
			double dz = base.z - z;
			double distance = Math.sqrt(dx * dx + dz * dz);
			if (distance <= FlightModel.HOME_GUIDANCE_RADIUS) {
				// Speed is capped at the remaining distance, so the last step lands exactly on the
				// base. The 1.0E-4 check avoids dividing by near zero.
				double speed = Math.min(FlightModel.LATERAL_SPEED, distance);
				lateral = distance < 1.0E-4D ? Vec3.ZERO
						: new Vec3(dx / distance * speed, 0, dz / distance * speed);
				// Altitude is then measured to the pad base, not to the terrain.
				groundY = base.y;
			} else {
				// Too far from the home pad: steer manually.
				home = null;
			}
		}
		// Manual steering needs a pilot and no home guidance; an empty seat drops straight down.
		if (home == null && pilot != null) {
			// Manual steering relative to the pilot's facing.
			double forward = (this.key(FlightControlPayload.KEY_FORWARD) ? 1 : 0) - (this.key(FlightControlPayload.KEY_BACK) ? 1 : 0);
			double strafe = (this.key(FlightControlPayload.KEY_LEFT) ? 1 : 0) - (this.key(FlightControlPayload.KEY_RIGHT) ? 1 : 0);
			if (forward != 0 || strafe != 0) {
				Vec3 look = Vec3.directionFromRotation(0F, pilot.getYRot());
				// The horizontal look vector turned a quarter turn to the pilot's left; e.g. look
				// (0,0,1) gives left (1,0,0).
				Vec3 left = new Vec3(look.z, 0, -look.x);
				Vec3 wish = look.scale(forward).add(left.scale(strafe));
				// Normalising keeps diagonals from being faster: forward plus strafe still moves
				// at LATERAL_SPEED.
				lateral = wish.normalize().scale(FlightModel.LATERAL_SPEED);
			}
		}
		double altitude = this.getY() - groundY;
		// The gearDown test makes the deploy sound play once.
		if (!this.gearDown() && altitude <= FlightModel.GEAR_DEPLOY_ALTITUDE) {
			this.entityData.set(DATA_GEAR_DOWN, true);
			level.playSound(null, this.getX(), this.getY(), this.getZ(),
					CherrySounds.ROCKET_GEAR_DEPLOY.value(), SoundSource.NEUTRAL, 2.0F, 1.0F);
		}
		// Vertical speed depends only on the height above ground.
		double vy = FlightModel.descentVerticalSpeed(altitude);
		Vec3 motion = new Vec3(lateral.x, vy, lateral.z);
		this.setDeltaMovement(motion);

		// High up, move without collision checks; near the ground, collide normally.
		if (altitude > 16D) {
			// This path skips collision; the move path below sets onGround and
			// verticalCollisionBelow for the landing test.
			this.setPos(x + motion.x, this.getY() + vy, z + motion.z);
		} else {
			this.move(MoverType.SELF, motion);
		}
		// Touchdown needs ground contact, or a collision below within 0.02 blocks of ground
		// height.
		if (this.onGround() || (altitude <= 0.02D && this.verticalCollisionBelow)) {
			this.touchdown(level);
		}
	}

	private void touchdown(ServerLevel level) {
		this.setDeltaMovement(Vec3.ZERO);
		level.playSound(null, this.getX(), this.getY(), this.getZ(), CherrySounds.ROCKET_TOUCHDOWN.value(),
				SoundSource.NEUTRAL, 2.5F, 1.0F);
		level.sendParticles(CherryParticles.REGOLITH_DUST, this.getX(), this.getY() + 0.2D, this.getZ(),
				60, 1.8D, 0.2D, 1.8D, 0.08D);

		LaunchpadBlockEntity pad = this.padBelow(level);
		// A pad that already holds another rocket is not used; the rocket stays where it landed.
		this.landingOnPad = pad != null && pad.isFree();
		if (this.landingOnPad) {
			Vec3 base = pad.rocketBase();
			// The rocket snaps onto the pad base with PAD_YAW, docks, and makes this pad its home
			// in whatever dimension it is.
			this.absSnapTo(base.x, base.y, base.z, PAD_YAW, 0F);
			pad.dock(this.getUUID());
			this.homePad = Optional.of(GlobalPos.of(level.dimension(), pad.getBlockPos()));
		}
		this.setPhase(RocketPhase.TOUCHDOWN);
	}

	private void tickTouchdown() {
		this.setDeltaMovement(Vec3.ZERO);
		// After TOUCHDOWN_TICKS the saved landingOnPad choice decides between DOCKED and LANDED.
		if (this.phaseTicks() >= FlightModel.TOUCHDOWN_TICKS) {
			this.setPhase(this.landingOnPad ? RocketPhase.DOCKED : RocketPhase.LANDED);
		}
	}

	// --- client --------------------------------------------------------------------

	private void clientTick() {
		// Let the client-side hook update this rocket.
		CherryClientHooks.rocketClientTick.accept(this);

		// The hook runs before the early return below, so it is called on every client tick in
		// every phase.
		RocketPhase phase = this.phase();
		RandomSource random = this.random;
		// Flames show during ASCENT and DESCENT, and in COUNTDOWN after 80 ticks.
		boolean burning = phase == RocketPhase.ASCENT
				|| (phase == RocketPhase.COUNTDOWN && this.phaseTicks() > 80)
				|| phase == RocketPhase.DESCENT;
		if (!burning) return;

		// Six flames per tick in ascent, three otherwise. Each starts at a random point in a disc
		// of radius up to 0.6 below the base and moves downward.
		int count = phase == RocketPhase.ASCENT ? 6 : 3;
		for (int i = 0; i < count; i++) {
			double angle = random.nextDouble() * Math.PI * 2;
			double radius = random.nextDouble() * 0.6D;
			this.level().addParticle(CherryParticles.ROCKET_FLAME,
					this.getX() + Math.cos(angle) * radius, this.getY() - 0.2D, this.getZ() + Math.sin(angle) * radius,
					random.nextGaussian() * 0.04D, -0.6D - random.nextDouble() * 0.5D, random.nextGaussian() * 0.04D);
		}
		// A steam puff on roughly one tick in three.
		if (random.nextInt(3) == 0) {
			this.level().addParticle(CherryParticles.STEAM_VENT,
					this.getX() + random.nextGaussian(), this.getY() - 1.0D, this.getZ() + random.nextGaussian(),
					random.nextGaussian() * 0.1D, -0.2D, random.nextGaussian() * 0.1D);
		}
	}

	// --- HUD + feedback helpers ----------------------------------------------------

	private void sendHud(ServerLevel level, ServerPlayer pilot) {
		// Both the HUD time and the target angles use the phase clock, so targets are sent outside
		// the scoring band too.
		long t = this.phaseTicks();
		double groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
				Mth.floor(this.getX()), Mth.floor(this.getZ()));
		// The payload carries elapsed ticks clamped to int, height, vertical speed, fuel, attitude
		// and targets, last and mean score, and height above the heightmap.
		ServerPlayNetworking.send(pilot, new HudSyncPayload(
				this.getId(),
				level.getGameTime(),
				(byte) this.phase().ordinal(),
				(int) Math.min(Integer.MAX_VALUE, t),
				(float) this.getY(),
				(float) this.getDeltaMovement().y,
				this.fuel(),
				this.attitudePitch(),
				this.attitudeYaw(),
				(float) FlightModel.targetPitch(this.flightSeed(), t),
				(float) FlightModel.targetYaw(this.flightSeed(), t),
				(float) this.lastQuality,
				(float) this.windowMeanQuality(),
				(float) (this.getY() - groundY)));
	}

	private void alarm(ServerLevel level) {
		// Played at seat height, where the pilot sits.
		level.playSound(null, this.getX(), this.getY() + SEAT_HEIGHT, this.getZ(),
				CherrySounds.ROCKET_COCKPIT_ALARM.value(), SoundSource.NEUTRAL, 1.0F, 1.0F);
	}

	private void overlay(Player player, Component message) {
		// Players that are not server players get no message.
		if (player instanceof ServerPlayer serverPlayer) {
			serverPlayer.sendOverlayMessage(message);
		}
	}

	@Nullable
	private LaunchpadBlockEntity padBelow(Level level) {
		// Probes the block 0.3 below the base, then resolves the pad centre. Null when there is no
		// pad or the centre holds no launchpad block entity.
		BlockPos below = BlockPos.containing(this.getX(), this.getY() - 0.3D, this.getZ());
		BlockPos centre = LaunchpadBlock.findCentre(level, below);
		return centre != null && level.getBlockEntity(centre) instanceof LaunchpadBlockEntity pad ? pad : null;
	}

	@Nullable
	private LaunchpadBlockEntity homePadIn(ServerLevel level) {
		if (this.homePad.isEmpty() || !level.dimension().equals(this.homePad.get().dimension())) {
			return null;
		}
		BlockPos pos = this.homePad.get().pos();
		// Never load the pad's chunk just to look for it.
		if (!level.isLoaded(pos)) return null;
		// A pad holding another rocket gives null, so descent falls back to manual steering.
		return level.getBlockEntity(pos) instanceof LaunchpadBlockEntity pad
				&& (pad.isFree() || pad.dockedRocket().filter(this.getUUID()::equals).isPresent()) ? pad : null;
	}

	/** Checks that no column in the 3×3 area around the rocket rises more than a block above its base. */
	private boolean skyIsClear(ServerLevel level) {
		// The heightmap gives the y just above the top solid block. With the rocket at y=64, a
		// block at y=64 gives 65 and passes, while one at y=65 gives 66 and blocks launch; only
		// the 3×3 columns are checked.
		int baseX = Mth.floor(this.getX());
		int baseZ = Mth.floor(this.getZ());
		int top = Mth.floor(this.getY());
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, baseX + dx, baseZ + dz) > top + 1) {
					return false;
				}
			}
		}
		return true;
	}

	private void releasePad(ServerLevel level, boolean ignited) {
		LaunchpadBlockEntity pad = this.padBelow(level);
		// The pad is released only when its docked UUID is this rocket's.
		if (pad != null && pad.dockedRocket().filter(this.getUUID()::equals).isPresent()) {
			pad.release(ignited);
		}
	}

	// --- disk persistence ----------------------------------------------------------

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		// The phase start is saved as an absolute gametime. Keys, launchHold, lastQuality and
		// client gear fields are not saved.
		output.putByte(TAG_PHASE, (byte) this.phase().ordinal());
		output.putLong(TAG_PHASE_START, this.entityData.get(DATA_PHASE_START));
		output.putInt(TAG_FUEL, this.fuel());
		this.homePad.ifPresent(pos -> output.store(TAG_HOME_PAD, GlobalPos.CODEC, pos));
		output.putBoolean(TAG_GEAR_DOWN, this.gearDown());
		output.putDouble(TAG_BASE_SPEED, this.baseSpeed);
		output.putDouble(TAG_QUALITY_SUM, this.qualitySum);
		output.putInt(TAG_QUALITY_TICKS, this.qualityTicks);
		output.putBoolean(TAG_LANDING_ON_PAD, this.landingOnPad);
		output.putByte(TAG_DESTINATION, this.entityData.get(DATA_DESTINATION));
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		// The phase is re-encoded through byId, so the stored ordinal is what byId returns for the
		// read value. Missing tags give LANDED, no fuel, gear down and no destination.
		this.entityData.set(DATA_PHASE, (byte) RocketPhase.byId(input.getByteOr(TAG_PHASE, (byte) RocketPhase.LANDED.ordinal())).ordinal());
		this.entityData.set(DATA_PHASE_START, input.getLongOr(TAG_PHASE_START, 0L));
		// Saved fuel is clamped into the tank range again.
		this.entityData.set(DATA_FUEL, Math.clamp(input.getIntOr(TAG_FUEL, 0), 0, FlightModel.TANK_CAPACITY));
		// Absent when no home pad was saved.
		this.homePad = input.read(TAG_HOME_PAD, GlobalPos.CODEC);
		this.entityData.set(DATA_GEAR_DOWN, input.getBooleanOr(TAG_GEAR_DOWN, true));
		this.baseSpeed = input.getDoubleOr(TAG_BASE_SPEED, 0);
		this.qualitySum = input.getDoubleOr(TAG_QUALITY_SUM, 0);
		this.qualityTicks = input.getIntOr(TAG_QUALITY_TICKS, 0);
		this.landingOnPad = input.getBooleanOr(TAG_LANDING_ON_PAD, false);
		this.entityData.set(DATA_DESTINATION, input.getByteOr(TAG_DESTINATION, NO_DESTINATION));
	}

	// --- animation -----------------------------------------------------------------

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// Flight pose follows the synced phase; a landed rocket plays nothing.
		controllers.add(new AnimationController<>("flight", 6, test -> switch (this.phase()) {
			// The 6 passed to the controller is its transition time in ticks, used when changing
			// clips.
			case DOCKED -> test.setAndContinue(DOCKING_LOCK);
			case LANDED -> PlayState.STOP;
			case COUNTDOWN -> test.setAndContinue(LAUNCH_COUNTDOWN);
			// ASCENT, TRANSFER and DESCENT share one clip.
			case ASCENT, TRANSFER, DESCENT -> test.setAndContinue(ORBITAL_ASCENT);
			case TOUCHDOWN -> test.setAndContinue(TOUCHDOWN_IMPACT);
		}));
		// Gear: state changes start a one-shot transition; the hold state follows.
		controllers.add(new AnimationController<>("gear", 0, test -> {
			boolean down = this.gearDown();
			// On the first read the current gear state is adopted without a transition, so a
			// rocket that loads with gear up does not play the retract clip.
			if (this.clientGearSeen == null) {
				this.clientGearSeen = down;
				this.clientGearTransition = false;
			} else if (this.clientGearSeen != down) {
				this.clientGearSeen = down;
				this.clientGearTransition = true;
			}
			if (this.clientGearTransition) {
				// Transition clips play once and hold their end pose.
				return test.setAndContinue(down ? DESCENT_DEPLOY : GEAR_RETRACT);
			}
			return test.setAndContinue(down ? GEAR_EXTENDED : GEAR_STOWED);
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		// Returns the cache created when the entity was constructed.
		return this.cache;
	}
}
