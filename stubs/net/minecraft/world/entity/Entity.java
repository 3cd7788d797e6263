// Stand-in for Minecraft's Entity: only the members Cherry calls, doing plain work.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import com.drarivel.v1.common.deck.DeckContact;
import com.drarivel.v1.common.deck.DeckKinematics;
import com.drarivel.v1.common.deck.DeckMove;
import com.drarivel.v1.common.deck.DeckOccupant;
import com.drarivel.v1.common.deck.DeckPhysics;

import org.jspecify.annotations.Nullable;

// Mixin is not applied here: the interface and the calls that the mod's EntityDeckMixin adds to every
// entity are written in by hand (DeckOccupant's two fields, DeckPhysics in move and tick, the deck move's flags and wall stop).
public abstract class Entity implements DeckOccupant {
	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private final EntityType<?> type;
	private Level level;
	private int id = NEXT_ID.incrementAndGet();
	private UUID uuid = UUID.randomUUID();
	protected final RandomSource random = RandomSource.create(NEXT_ID.get() * 31L + System.nanoTime());
	protected final SynchedEntityData entityData;
	private @Nullable RemovalReason removalReason;
	public int tickCount;

	private @Nullable DeckContact deckContact;
	private @Nullable DeckMove deckMove;
	private Vec3 position = Vec3.ZERO;
	private AABB boundingBox;
	private float yRot;
	private float xRot;
	/** Where the entity was and how it faced at the start of the tick. */
	public double xo;
	public double yo;
	public double zo;
	public float yRotO;
	public float xRotO;

	private Vec3 deltaMovement = Vec3.ZERO;
	private boolean onGround;
	private boolean noGravity;
	/** Moves straight through blocks when set. */
	public boolean noPhysics;
	public boolean horizontalCollision;
	public boolean verticalCollision;
	/** The last move was stopped by something below. */
	public boolean verticalCollisionBelow;
	protected double fallDistance;
	/** Asks for the velocity to be sent to the client; the stand-in shares one process, so nothing waits on it. */
	public boolean hurtMarked;
	/** The horizontal distance walked so far; the local player counts it as it moves. */
	public float moveDist;
	private boolean sprinting;

	private int remainingFireTicks;
	private int ticksFrozen;
	private boolean shiftKeyDown;
	private @Nullable Component customName;
	private final List<Entity> passengers = new ArrayList<>();
	private @Nullable Entity vehicle;

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		this.boundingBox = type.getDimensions().makeBoundingBox(Vec3.ZERO);
		SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
		defineSynchedData(builder);
		this.entityData = builder.build();
	}

	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	/** Called when a synced field changes value. */
	public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
	}

	protected void readAdditionalSaveData(ValueInput input) {
	}

	protected void addAdditionalSaveData(ValueOutput output) {
	}

	public EntityType<?> getType() {
		return type;
	}

	public boolean is(TagKey<EntityType<?>> tag) {
		return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(type).is(tag);
	}

	public Level level() {
		return level;
	}

	protected void setLevel(Level level) {
		this.level = level;
	}

	public DamageSources damageSources() {
		return level.damageSources();
	}

	public RandomSource getRandom() {
		return random;
	}

	public int getId() {
		return id;
	}

	public SynchedEntityData getEntityData() {
		return entityData;
	}

	/** Takes the id the server gave the entity, as a client's copy does. */
	public void setId(int id) {
		this.id = id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	// --- Position, rotation and size

	public Vec3 position() {
		return position;
	}

	public void setPos(Vec3 position) {
		this.position = position;
		this.boundingBox = getDimensions(getPose()).makeBoundingBox(position);
	}

	public void setPos(double x, double y, double z) {
		setPos(new Vec3(x, y, z));
	}

	public double getX() {
		return position.x;
	}

	public double getY() {
		return position.y;
	}

	public double getZ() {
		return position.z;
	}

	public int getBlockX() {
		return blockPosition().getX();
	}

	public int getBlockZ() {
		return blockPosition().getZ();
	}

	public BlockPos blockPosition() {
		return BlockPos.containing(position);
	}

	/** The horizontal direction the entity faces. */
	public Direction getDirection() {
		return Direction.from2DDataValue((int) Math.floor(getYRot() / 90.0 + 0.5) & 3);
	}

	/** Places the entity and sets its facing, and makes that the previous tick's state too. */
	public void snapTo(double x, double y, double z, float yRot, float xRot) {
		setPos(x, y, z);
		setYRot(yRot);
		setXRot(xRot);
		this.xo = x;
		this.yo = y;
		this.zo = z;
		this.yRotO = yRot;
		this.xRotO = xRot;
	}

	/** As {@link #snapTo}, with the pitch kept within -90..90 and the yaw within -180..180. */
	public void absSnapTo(double x, double y, double z, float yRot, float xRot) {
		float yaw = yRot % 360.0F;
		if (yaw >= 180.0F) {
			yaw -= 360.0F;
		} else if (yaw < -180.0F) {
			yaw += 360.0F;
		}
		snapTo(x, y, z, yaw, Math.clamp(xRot, -90.0F, 90.0F));
	}

	public float getYRot() {
		return yRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public float getXRot() {
		return xRot;
	}

	public void setXRot(float xRot) {
		this.xRot = xRot;
	}

	/** Only living entities turn their head and body apart from their facing. */
	public void setYHeadRot(float yHeadRot) {
	}

	public float getYHeadRot() {
		return 0.0F;
	}

	public void setYBodyRot(float yBodyRot) {
	}

	/** The unit vector the entity faces. */
	public Vec3 getLookAngle() {
		return getViewVector(1.0F);
	}

	public Vec3 getViewVector(float partialTick) {
		return Vec3.directionFromRotation(getXRot(), getYRot());
	}

	/** Where the entity is between the last tick and this one. */
	public Vec3 getPosition(float partialTick) {
		return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
	}

	public Vec3 getEyePosition(float partialTick) {
		return getPosition(partialTick).add(0.0, getEyeHeight(), 0.0);
	}

	/** The bounding box moved along with {@link #getPosition(float)}. */
	public AABB getInterpolatedBoundingBox(float partialTick) {
		return getBoundingBox().move(getPosition(partialTick).subtract(position()));
	}

	public float getViewYRot(float partialTick) {
		return partialTick == 1.0F ? getYRot() : Mth.lerp(partialTick, yRotO, getYRot());
	}

	public float getViewXRot(float partialTick) {
		return partialTick == 1.0F ? getXRot() : Mth.lerp(partialTick, xRotO, getXRot());
	}

	/** Makes the current place and facing the previous tick's too, so nothing eases in from where it was. */
	public void setOldPosAndRot() {
		xo = getX();
		yo = getY();
		zo = getZ();
		yRotO = getYRot();
		xRotO = getXRot();
	}

	/**
	 * Turns by mouse units, 0.15 degrees each, the pitch kept within -90..90; the previous facing
	 * turns along so the turn is not eased over the frame. A vehicle hears of it.
	 */
	public void turn(double yaw, double pitch) {
		float dy = (float) yaw * 0.15F;
		float dx = (float) pitch * 0.15F;
		setYRot(getYRot() + dy);
		setXRot(Math.clamp(getXRot() + dx, -90.0F, 90.0F));
		yRotO += dy;
		xRotO = Math.clamp(xRotO + dx, -90.0F, 90.0F);
		if (vehicle != null) {
			vehicle.onPassengerTurned(this);
		}
	}

	public boolean isSprinting() {
		return sprinting;
	}

	/** Whether the player cannot see this entity: the stand-in has no teams that see their invisible members. */
	public boolean isInvisibleTo(Player player) {
		return isInvisible();
	}

	/** Whether this game instance moves the entity: on the server unless a client does, on a client when this one does. */
	public boolean isLocalInstanceAuthoritative() {
		return level.isClientSide() ? isLocalClientAuthoritative() : !isClientAuthoritative();
	}

	/** Whether a client moves this entity: one that a client-moved passenger steers. */
	protected boolean isClientAuthoritative() {
		Entity driver = hasControllingPassenger() ? getFirstPassenger() : null;
		return driver != null && driver.isClientAuthoritative();
	}

	/** Whether this client moves the entity: one that a passenger moved by this client steers. */
	protected boolean isLocalClientAuthoritative() {
		Entity driver = hasControllingPassenger() ? getFirstPassenger() : null;
		return driver != null && driver.isLocalClientAuthoritative();
	}

	/** What the entity looks at within the distance: the first block in the way, or a miss. */
	public HitResult pick(double distance, float partialTick, boolean hitFluids) {
		// Starts at this tick's eyes whatever partialTick is; Minecraft starts at the eased eye
		// position.
		Vec3 from = getEyePosition();
		Vec3 to = from.add(getViewVector(partialTick).scale(distance));
		return level.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE,
				hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, CollisionContext.of(this)));
	}

	public Pose getPose() {
		return Pose.STANDING;
	}

	public EntityDimensions getDimensions(Pose pose) {
		return type.getDimensions();
	}

	public AABB getBoundingBox() {
		return boundingBox;
	}

	public float getBbWidth() {
		return getDimensions(getPose()).width();
	}

	public float getBbHeight() {
		return getDimensions(getPose()).height();
	}

	public float getEyeHeight() {
		// Always 0.85 of the height; Minecraft takes the eye height from the entity type's
		// dimensions.
		return getBbHeight() * 0.85F;
	}

	public double getEyeY() {
		return position.y + getEyeHeight();
	}

	public Vec3 getEyePosition() {
		return new Vec3(position.x, getEyeY(), position.z);
	}

	public double distanceTo(Entity other) {
		return Math.sqrt(distanceToSqr(other));
	}

	public double distanceToSqr(Entity other) {
		return position.distanceToSqr(other.position());
	}

	public double distanceToSqr(Vec3 point) {
		return position.distanceToSqr(point);
	}

	public double distanceToSqr(double x, double y, double z) {
		return position.distanceToSqr(new Vec3(x, y, z));
	}

	// --- Movement

	public Vec3 getDeltaMovement() {
		return deltaMovement;
	}

	public void setDeltaMovement(Vec3 deltaMovement) {
		this.deltaMovement = deltaMovement;
	}

	public void setDeltaMovement(double x, double y, double z) {
		setDeltaMovement(new Vec3(x, y, z));
	}

	/** Adds to the velocity, as a knock does. */
	public void push(double x, double y, double z) {
		setDeltaMovement(deltaMovement.add(x, y, z));
	}

	public boolean onGround() {
		return onGround;
	}

	public void setOnGround(boolean onGround) {
		this.onGround = onGround;
	}

	/** Sets onGround at the end of a move. */
	public void setOnGroundWithMovement(boolean onGround, boolean horizontalCollision, Vec3 movement) {
		// The other arguments are ignored; Minecraft also finds the supporting block from them.
		this.onGround = onGround;
	}

	/** How high a ledge the entity walks up without jumping. */
	public float maxUpStep() {
		return 0.0F;
	}

	public void setNoGravity(boolean noGravity) {
		this.noGravity = noGravity;
	}

	/** Blocks per tick squared the entity falls by. */
	public final double getGravity() {
		return noGravity ? 0.0 : getDefaultGravity();
	}

	protected double getDefaultGravity() {
		return 0.0;
	}

	@Override
	public @Nullable DeckContact cherry$deckContact() {
		return deckContact;
	}

	@Override
	public void cherry$setDeckContact(@Nullable DeckContact contact) {
		deckContact = contact;
	}

	@Override
	public @Nullable DeckMove cherry$deckMove() {
		return deckMove;
	}

	@Override
	public void cherry$setDeckMove(@Nullable DeckMove move) {
		deckMove = move;
	}

	/**
	 * Moves the entity by the motion, stopping it at block collision shapes one axis at a time
	 * (Y first), and keeps onGround and the fall distance up to date.
	 */
	public void move(MoverType type, Vec3 motion) {
		// The mover type is ignored; Minecraft limits piston moves by it.
		Vec3 allowed = noPhysics ? motion : DeckPhysics.collide(this, motion, this::collide);
		setPos(position.add(allowed));
		// Exact comparison; Minecraft counts a collision only when the values differ beyond a tiny
		// margin.
		horizontalCollision = allowed.x != motion.x || allowed.z != motion.z;
		verticalCollision = allowed.y != motion.y;
		boolean landed = verticalCollision && motion.y < 0.0;
		// EntityDeckMixin's part: a move on a deck takes its flags from the deck move.
		DeckMove deck = noPhysics ? null : deckMove;
		if (deck != null) {
			horizontalCollision = deck.clip().horizontalCollision() || deck.worldXCollision() || deck.worldZCollision();
			verticalCollision = deck.verticalCollision();
			landed = deck.verticalCollisionBelow();
		}
		verticalCollisionBelow = landed;
		if (landed) {
			if (fallDistance > 0.0) {
				causeFallDamage(fallDistance, 1.0F, damageSources().fall());
			}
			resetFallDistance();
		} else if (allowed.y < 0.0) {
			fallDistance -= allowed.y;
		}
		setOnGroundWithMovement(landed, horizontalCollision, allowed);
		if (horizontalCollision && deck != null) {
			Vec3 kept = DeckKinematics.removeWallVelocity(deck.pose(), deltaMovement,
					deck.clip().xCollision(), deck.clip().zCollision());
			deltaMovement = new Vec3(deck.worldXCollision() ? 0.0 : kept.x, kept.y, deck.worldZCollision() ? 0.0 : kept.z);
		} else if (horizontalCollision) {
			deltaMovement = new Vec3(allowed.x != motion.x ? 0.0 : deltaMovement.x, deltaMovement.y,
					allowed.z != motion.z ? 0.0 : deltaMovement.z);
		}
		if (verticalCollision) {
			deltaMovement = new Vec3(deltaMovement.x, 0.0, deltaMovement.z);
		}
	}

	/**
	 * X always goes before Z; Minecraft moves along the larger of the two first.
	 */
	private Vec3 collide(Vec3 motion) {
		AABB box = boundingBox;
		double dy = collideAxis(Direction.Axis.Y, box, motion.y);
		box = box.move(0.0, dy, 0.0);
		double dx = collideAxis(Direction.Axis.X, box, motion.x);
		box = box.move(dx, 0.0, 0.0);
		double dz = collideAxis(Direction.Axis.Z, box, motion.z);
		return new Vec3(dx, dy, dz);
	}

	/**
	 * Blocks only; Minecraft also stops at collidable entities and the world border.
	 */
	private double collideAxis(Direction.Axis axis, AABB box, double distance) {
		if (distance == 0.0) {
			return 0.0;
		}
		AABB swept = box.expandTowards(switch (axis) {
			case X -> new Vec3(distance, 0.0, 0.0);
			case Y -> new Vec3(0.0, distance, 0.0);
			case Z -> new Vec3(0.0, 0.0, distance);
		});
		for (int x = (int) Math.floor(swept.minX); x < Math.ceil(swept.maxX); x++) {
			for (int y = (int) Math.floor(swept.minY); y < Math.ceil(swept.maxY); y++) {
				for (int z = (int) Math.floor(swept.minZ); z < Math.ceil(swept.maxZ); z++) {
					BlockPos pos = new BlockPos(x, y, z);
					BlockState state = level.getBlockState(pos);
					VoxelShape shape = state.getCollisionShape(level, pos);
					distance = shape.collide(axis, box.move(-x, -y, -z), distance);
				}
			}
		}
		return distance;
	}

	public void resetFallDistance() {
		fallDistance = 0.0;
	}

	/** Damage for landing after a fall; an entity that isn't alive takes none. */
	public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
		return false;
	}

	public boolean isInWater() {
		// Always false here; Minecraft checks the fluids the entity touches.
		return false;
	}

	public boolean isUnderWater() {
		return false;
	}

	public boolean isInLiquid() {
		return isInWater();
	}

	// --- Life

	/** One game tick: remembers where the entity was and burns down fire. */
	public void tick() {
		// Fire time runs down without damage; Minecraft's base tick also burns the entity and
		// checks water and the void.
		DeckPhysics.beganTick(this);
		xo = position.x;
		yo = position.y;
		zo = position.z;
		yRotO = yRot;
		xRotO = xRot;
		tickCount++;
		if (remainingFireTicks > 0) {
			remainingFireTicks--;
		}
	}

	/** Ticks a passenger: it keeps its seat on the vehicle after its own tick. */
	public void rideTick() {
		setDeltaMovement(Vec3.ZERO);
		resetFallDistance();
		tick();
		if (vehicle != null) {
			vehicle.positionRider(this);
		}
	}

	public void igniteForTicks(int ticks) {
		if (!type.fireImmune()) {
			remainingFireTicks = Math.max(remainingFireTicks, ticks);
		}
	}

	public int getTicksFrozen() {
		return ticksFrozen;
	}

	public void setTicksFrozen(int ticksFrozen) {
		this.ticksFrozen = ticksFrozen;
	}

	/** Ticks in powder snow before the entity counts as frozen. */
	public int getTicksRequiredToFreeze() {
		return 140;
	}

	/** Damage dealt on the server; false when it had no effect. A plain entity takes none. */
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		return false;
	}

	public boolean isAlive() {
		return !isRemoved();
	}

	public boolean isRemoved() {
		return removalReason != null;
	}

	/** Why the entity left its level, or null while it is still in it. */
	public @Nullable RemovalReason getRemovalReason() {
		return removalReason;
	}

	/** Takes the entity out of its level; the level drops removed entities. */
	public void remove(RemovalReason reason) {
		if (removalReason != null) {
			return;
		}
		this.removalReason = reason;
		if (reason.shouldDestroy()) {
			ejectPassengers();
			stopRiding();
		}
		onRemoval(reason);
	}

	public void discard() {
		remove(RemovalReason.DISCARDED);
	}

	/** Called once when the entity is removed. */
	public void onRemoval(RemovalReason reason) {
	}

	/**
	 * Sends the entity to the transition's spot. Within its level it just moves; to another level
	 * a copy of it is made there, its passengers follow onto the copy, and this one is removed.
	 * Returns the entity that arrived.
	 */
	public @Nullable Entity teleport(TeleportTransition transition) {
		ServerLevel target = transition.newLevel();
		Vec3 to = transition.position();
		if (target == level) {
			snapTo(to.x, to.y, to.z, transition.yRot(), transition.xRot());
			setDeltaMovement(transition.deltaMovement());
			transition.postTeleportTransition().onTransition(this);
			return this;
		}
		Entity copy = type.create(target, EntitySpawnReason.DIMENSION_TRAVEL);
		if (copy == null) {
			return null;
		}
		List<Entity> riders = getPassengers();
		ejectPassengers();
		copy.restoreFrom(this);
		copy.snapTo(to.x, to.y, to.z, transition.yRot(), transition.xRot());
		copy.setDeltaMovement(transition.deltaMovement());
		target.addFreshEntity(copy);
		removeAfterChangingDimensions();
		for (Entity rider : riders) {
			Entity arrived = rider.teleport(transition);
			if (arrived != null) {
				arrived.startRiding(copy, true);
			}
		}
		transition.postTeleportTransition().onTransition(copy);
		return copy;
	}

	/** Takes over another entity's identity and saved state, as a copy made for a new level does. */
	protected void restoreFrom(Entity old) {
		// Besides the additional data only four fields carry over; Minecraft loads the old
		// entity's whole save.
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, old.level.registryAccess());
		old.addAdditionalSaveData(output);
		readAdditionalSaveData(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), output.buildResult()));
		this.uuid = old.uuid;
		this.customName = old.customName;
		this.noGravity = old.noGravity;
		this.remainingFireTicks = old.remainingFireTicks;
	}

	/** Ends the entity in its old level after it moved to another. */
	protected void removeAfterChangingDimensions() {
		remove(RemovalReason.CHANGED_DIMENSION);
	}

	/** A status byte sent with {@code Level.broadcastEntityEvent}; a plain entity knows none. */
	public void handleEntityEvent(byte id) {
	}

	// --- Interaction

	public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
		return InteractionResult.PASS;
	}

	/** A player's box touched this entity. */
	public void playerTouch(Player player) {
	}

	public boolean isPickable() {
		return false;
	}

	public boolean isPushable() {
		return false;
	}

	public boolean canBeCollidedWith(@Nullable Entity other) {
		return false;
	}

	public boolean isAlliedTo(Entity other) {
		return false;
	}

	public boolean isShiftKeyDown() {
		return shiftKeyDown;
	}

	public void setShiftKeyDown(boolean shiftKeyDown) {
		this.shiftKeyDown = shiftKeyDown;
	}

	public boolean isSpectator() {
		return false;
	}

	public boolean isInvisible() {
		return false;
	}

	public SoundSource getSoundSource() {
		return SoundSource.NEUTRAL;
	}

	/** A player started or stopped receiving this entity. */
	public void startSeenByPlayer(ServerPlayer player) {
	}

	public void stopSeenByPlayer(ServerPlayer player) {
	}

	/** A data component read off the entity; a plain entity has none. */
	public <T> @Nullable T get(DataComponentType<? extends T> type) {
		return null;
	}

	/** Gives a component value the type's value type, for {@link #get} to return. */
	@SuppressWarnings("unchecked")
	protected static <T> @Nullable T castComponentValue(DataComponentType<T> type, @Nullable Object value) {
		return (T) value;
	}

	/** Whether the entity goes into its chunk's save: not while riding, nor for a type that is never saved. */
	public boolean shouldBeSaved() {
		// Any removal that does not destroy counts; Minecraft saves a removed entity only when
		// unloaded to its chunk.
		return (removalReason == null || !removalReason.shouldDestroy()) && !isPassenger() && type.canSerialize();
	}

	// --- Names

	public Component getName() {
		return customName != null ? customName : Component.translatable(type.getDescriptionId());
	}

	public Component getDisplayName() {
		return getName();
	}

	public String getPlainTextName() {
		return getName().getString();
	}

	public boolean hasCustomName() {
		return customName != null;
	}

	public void setCustomName(@Nullable Component name) {
		this.customName = name;
	}

	// --- Rendering, which the stand-in does not do

	/** The player's entity distance setting. */
	public static double getViewScale() {
		// Always 1 here; in Minecraft the client's setting changes it.
		return 1.0;
	}

	public boolean shouldRenderAtSqrDistance(double distance) {
		AABB box = getBoundingBox();
		double size = (box.getXsize() + box.getYsize() + box.getZsize()) / 3.0 * 64.0 * getViewScale();
		return distance < size * size;
	}

	/** Client-side smoothing of server positions; a plain entity has none. */
	protected @Nullable InterpolationHandler createInterpolationHandler() {
		return null;
	}

	// --- Riding

	public List<Entity> getPassengers() {
		return List.copyOf(passengers);
	}

	public @Nullable Entity getFirstPassenger() {
		return passengers.isEmpty() ? null : passengers.get(0);
	}

	public boolean isPassenger() {
		return vehicle != null;
	}

	public @Nullable Entity getVehicle() {
		return vehicle;
	}

	public Entity getRootVehicle() {
		Entity root = this;
		while (root.vehicle != null) {
			root = root.vehicle;
		}
		return root;
	}

	/** Gets on the vehicle when it takes this passenger; false otherwise. */
	public boolean startRiding(Entity vehicle) {
		return startRiding(vehicle, false);
	}

	/** Forced, the vehicle is not asked, as when a passenger follows it to another level or a client's copy follows the server. */
	public boolean startRiding(Entity vehicle, boolean force) {
		if (vehicle == this.vehicle) {
			return false;
		}
		for (Entity up = vehicle; up != null; up = up.vehicle) {
			if (up == this) {
				return false;
			}
		}
		if (!force && !vehicle.canAddPassenger(this)) {
			return false;
		}
		stopRiding();
		this.vehicle = vehicle;
		vehicle.addPassenger(this);
		vehicle.positionRider(this);
		return true;
	}

	public void stopRiding() {
		if (vehicle != null) {
			Entity old = vehicle;
			this.vehicle = null;
			old.removePassenger(this);
		}
	}

	public void ejectPassengers() {
		for (Entity passenger : getPassengers()) {
			passenger.stopRiding();
		}
	}

	protected void addPassenger(Entity passenger) {
		passengers.add(passenger);
	}

	protected void removePassenger(Entity passenger) {
		passengers.remove(passenger);
	}

	protected boolean canAddPassenger(Entity passenger) {
		return passengers.isEmpty();
	}

	public boolean hasControllingPassenger() {
		return false;
	}

	/** Puts the passenger on its seat. */
	public void positionRider(Entity passenger) {
		Vec3 seat = getPassengerAttachmentPoint(passenger, getDimensions(getPose()), 1.0F);
		passenger.setPos(position.add(seat).subtract(passenger.getVehicleAttachmentPoint(this)));
	}

	/** Where on this vehicle a passenger sits, relative to its position: the top by default. */
	protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
		return new Vec3(0.0, dimensions.height() * scale, 0.0);
	}

	/** The point of this passenger that rests on the seat, relative to its position. */
	public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
		return Vec3.ZERO;
	}

	/** A vehicle turned; a passenger could be clamped to it. */
	public void onPassengerTurned(Entity passenger) {
	}

	/** Where a passenger gets off: on top of the vehicle. */
	public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
		return new Vec3(getX(), getBoundingBox().maxY, getZ());
	}

	public enum RemovalReason {
		KILLED(true),
		DISCARDED(true),
		UNLOADED_TO_CHUNK(false),
		UNLOADED_WITH_PLAYER(false),
		CHANGED_DIMENSION(false);

		private final boolean destroy;

		RemovalReason(boolean destroy) {
			this.destroy = destroy;
		}

		public boolean shouldDestroy() {
			return destroy;
		}
	}

	/** Values Fabric attachments hold on this entity, by their type. */
	private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

	public boolean hasAttached(AttachmentType<?> type) {
		return attachments.containsKey(type);
	}

	@SuppressWarnings("unchecked")
	public <A> @Nullable A getAttached(AttachmentType<A> type) {
		return (A) attachments.get(type);
	}

	/** Returns the value held before; null removes the attachment. */
	@SuppressWarnings("unchecked")
	public <A> @Nullable A setAttached(AttachmentType<A> type, @Nullable A value) {
		return (A) (value == null ? attachments.remove(type) : attachments.put(type, value));
	}

	public <A> @Nullable A removeAttached(AttachmentType<A> type) {
		return setAttached(type, null);
	}

	/** Takes over the attachments another entity's save would hold: those with a persistence codec. */
	public void readSavedAttachments(Entity saved) {
		saved.attachments.forEach((type, value) -> {
			if (type.persistenceCodec() != null) {
				attachments.put(type, value);
			}
		});
	}
}
