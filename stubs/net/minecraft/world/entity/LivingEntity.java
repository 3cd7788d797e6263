// Stand-in for Minecraft's LivingEntity: only the members Cherry calls, doing plain work.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

public abstract class LivingEntity extends Entity {
	/** Ticks a hit keeps the entity from taking a second, weaker one. */
	private static final int INVULNERABLE_TICKS = 20;
	/** Ticks the body lies before it is removed. */
	private static final int DEATH_TICKS = 20;
	private static final int SWING_DURATION = 6;

	private final Map<Holder<Attribute>, AttributeInstance> attributes;
	private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
	private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
	/** The equipment as it was when its attribute modifiers were last applied. */
	private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
	private float health;
	public int deathTime;
	public float yBodyRot;
	/** The body's yaw at the start of the tick; the client keeps it for easing between ticks. */
	public float yBodyRotO;
	private @Nullable SwingDescription currentSwing;
	private int swingStartTick;
	public float yHeadRot;
	/** Movement input: sideways, up and forward, each -1..1. */
	public float xxa;
	public float yya;
	public float zza;
	protected boolean jumping;
	private float speed;
	private int invulnerableTime;
	private float lastHurt;
	private @Nullable LivingEntity lastHurtByMob;
	private int airSupply = getMaxAirSupply();
	private ItemStack useItem = ItemStack.EMPTY;
	private int useItemRemaining;
	private InteractionHand usedHand = InteractionHand.MAIN_HAND;

	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		this.attributes = DefaultAttributes.getSupplier(type).createInstances();
		this.health = getMaxHealth();
	}

	public static AttributeSupplier.Builder createLivingAttributes() {
		return AttributeSupplier.builder()
				.add(Attributes.MAX_HEALTH)
				.add(Attributes.KNOCKBACK_RESISTANCE)
				.add(Attributes.MOVEMENT_SPEED)
				.add(Attributes.ARMOR)
				.add(Attributes.ARMOR_TOUGHNESS)
				.add(Attributes.GRAVITY)
				.add(Attributes.FALL_DAMAGE_MULTIPLIER)
				.add(Attributes.JUMP_STRENGTH);
	}

	// --- Attributes and health

	public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) {
		return attributes.get(attribute);
	}

	/** The attribute's value; an entity without the attribute reads its default. */
	public double getAttributeValue(Holder<Attribute> attribute) {
		AttributeInstance instance = attributes.get(attribute);
		return instance == null ? attribute.value().getDefaultValue() : instance.getValue();
	}

	public float getHealth() {
		return health;
	}

	public void setHealth(float health) {
		this.health = Math.clamp(health, 0.0F, getMaxHealth());
	}

	public final float getMaxHealth() {
		return (float) getAttributeValue(Attributes.MAX_HEALTH);
	}

	@Override
	public boolean isAlive() {
		return !isRemoved() && health > 0.0F;
	}

	/** A living body can be hit by a projectile or picked by a look while it is in the level. */
	@Override
	public boolean isPickable() {
		return !isRemoved();
	}

	@Override
	protected double getDefaultGravity() {
		return getAttributeValue(Attributes.GRAVITY);
	}

	// --- Damage and death

	/**
	 * Takes the damage, less what a hit in the last half second already dealt; records the mob
	 * behind it and dies at zero health. Fabric's ALLOW_DAMAGE listeners may cancel it first.
	 */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		if (!isAlive() || amount <= 0.0F || !ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
			return false;
		}
		// Armour, Resistance and enchantments never lessen the amount and no knockback is given,
		// unlike Minecraft.
		float dealt = amount;
		if (invulnerableTime > INVULNERABLE_TICKS / 2) {
			if (amount <= lastHurt) {
				return false;
			}
			dealt = amount - lastHurt;
		} else {
			invulnerableTime = INVULNERABLE_TICKS;
		}
		lastHurt = amount;
		if (source.getEntity() instanceof LivingEntity attacker) {
			setLastHurtByMob(attacker);
		}
		setHealth(health - dealt);
		if (health <= 0.0F) {
			die(source);
		}
		return true;
	}

	/** Called once when the health runs out; loot and experience would drop here, which the stand-in has none of. */
	public void die(DamageSource source) {
	}

	/** Counts the death animation down and then removes the body. */
	protected void tickDeath() {
		if (++deathTime >= DEATH_TICKS && !level().isClientSide() && !isRemoved()) {
			remove(RemovalReason.KILLED);
		}
	}

	@Override
	public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
		// Minecraft subtracts the SAFE_FALL_DISTANCE attribute where this fixes 3; a 5.5-block
		// fall at multipliers 1 deals ceil(2.5) = 3.
		int damage = (int) Math.ceil((distance - 3.0) * multiplier * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
		if (damage <= 0 || !(level() instanceof ServerLevel server)) {
			return false;
		}
		hurtServer(server, source, damage);
		return true;
	}

	public @Nullable LivingEntity getLastHurtByMob() {
		return lastHurtByMob;
	}

	public void setLastHurtByMob(@Nullable LivingEntity mob) {
		this.lastHurtByMob = mob;
	}

	/** Whether this entity may attack the target: a living one that isn't a protected player. */
	public boolean canAttack(LivingEntity target) {
		return target.isAlive() && !(target instanceof Player player && (player.isCreative() || player.isSpectator()));
	}

	/** Whether nothing solid stands between this entity's eyes and the other's. */
	public boolean hasLineOfSight(Entity other) {
		if (other.level() != level()) {
			return false;
		}
		Vec3 from = getEyePosition();
		Vec3 to = other.getEyePosition();
		if (to.distanceTo(from) > 128.0) {
			return false;
		}
		return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.of(this)))
				.getType() == HitResult.Type.MISS;
	}

	/**
	 * Always false, unlike Minecraft, where it is true while a sleeping position is set.
	 */
	public boolean isSleeping() {
		return false;
	}

	/**
	 * Always false, unlike Minecraft, where it is true while gliding.
	 */
	public boolean isFallFlying() {
		return false;
	}

	// --- Air

	public int getAirSupply() {
		return airSupply;
	}

	public void setAirSupply(int airSupply) {
		this.airSupply = airSupply;
	}

	public int getMaxAirSupply() {
		return 300;
	}

	// --- Effects

	public boolean addEffect(MobEffectInstance effect) {
		return addEffect(effect, null);
	}

	/** Puts the effect on, replacing one of the same kind, and applies its attribute modifiers. */
	public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
		// Replaces any effect of the kind and always returns true; Minecraft merges with the old
		// one and can refuse the effect.
		MobEffectInstance old = effects.put(effect.getEffect(), effect);
		if (old != null) {
			removeModifiers(old);
		}
		effect.getEffect().value().createModifiers(effect.getAmplifier(), (attribute, modifier) -> {
			AttributeInstance instance = getAttribute(attribute);
			if (instance != null) {
				instance.addTransientModifier(modifier);
			}
		});
		return true;
	}

	public boolean hasEffect(Holder<MobEffect> effect) {
		return effects.containsKey(effect);
	}

	public Collection<MobEffectInstance> getActiveEffects() {
		return effects.values();
	}

	/** Takes the effect off with its attribute modifiers; false when it was not on. */
	public boolean removeEffect(Holder<MobEffect> effect) {
		MobEffectInstance removed = effects.remove(effect);
		if (removed != null) {
			removeModifiers(removed);
		}
		return removed != null;
	}

	private void removeModifiers(MobEffectInstance effect) {
		effect.getEffect().value().createModifiers(effect.getAmplifier(), (attribute, modifier) -> {
			AttributeInstance instance = getAttribute(attribute);
			if (instance != null) {
				instance.removeModifier(modifier.id());
			}
		});
	}

	private void tickEffects() {
		for (MobEffectInstance effect : List.copyOf(effects.values())) {
			if (!effect.tick()) {
				effects.remove(effect.getEffect());
				removeModifiers(effect);
			}
		}
	}

	// --- Equipment and hands

	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return equipment.getOrDefault(slot, ItemStack.EMPTY);
	}

	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		equipment.put(slot, stack);
	}

	public ItemStack getMainHandItem() {
		return getItemBySlot(EquipmentSlot.MAINHAND);
	}

	public ItemStack getOffhandItem() {
		return getItemBySlot(EquipmentSlot.OFFHAND);
	}

	public ItemStack getItemInHand(InteractionHand hand) {
		return getItemBySlot(slotOf(hand));
	}

	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		setItemSlot(slotOf(hand), stack);
	}

	private static EquipmentSlot slotOf(InteractionHand hand) {
		return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
	}

	public boolean isHolding(Item item) {
		return getMainHandItem().is(item) || getOffhandItem().is(item);
	}

	/** Swaps the attribute modifiers of the equipment that changed since it was last looked at. */
	private void detectEquipmentUpdates() {
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack now = getItemBySlot(slot);
			ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
			if (!ItemStack.matches(now, before)) {
				applyItemModifiers(before, slot, false);
				applyItemModifiers(now, slot, true);
				lastEquipment.put(slot, now.copy());
			}
		}
	}

	/** Adds or takes off the stack's modifiers for the slot, each under its id with the slot's name appended. */
	private void applyItemModifiers(ItemStack stack, EquipmentSlot slot, boolean add) {
		for (ItemAttributeModifiers.Entry entry
				: stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers()) {
			AttributeInstance instance = getAttribute(entry.attribute());
			if (instance == null || !entry.slot().test(slot)) {
				continue;
			}
			AttributeModifier modifier = entry.modifier();
			Identifier id = Identifier.fromNamespaceAndPath(modifier.id().getNamespace(),
					modifier.id().getPath() + "/" + slot.getSerializedName());
			instance.removeModifier(id);
			if (add) {
				instance.addTransientModifier(new AttributeModifier(id, modifier.amount(), modifier.operation()));
			}
		}
	}

	/** The ammunition this entity would load into the weapon; none by default. */
	public ItemStack getProjectile(ItemStack weapon) {
		return ItemStack.EMPTY;
	}

	// --- Using items

	public void startUsingItem(InteractionHand hand) {
		ItemStack stack = getItemInHand(hand);
		if (stack.isEmpty() || isUsingItem()) {
			return;
		}
		useItem = stack;
		useItemRemaining = stack.getUseDuration(this);
		usedHand = hand;
	}

	public boolean isUsingItem() {
		return !useItem.isEmpty();
	}

	public ItemStack getUseItem() {
		return useItem;
	}

	public InteractionHand getUsedItemHand() {
		return usedHand;
	}

	public int getTicksUsingItem() {
		return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
	}

	/** Lets go of the item in use before it finished, which is when bows and crossbows act. */
	public void releaseUsingItem() {
		if (isUsingItem()) {
			useItem.releaseUsing(level(), this, useItemRemaining);
		}
		stopUsingItem();
	}

	public void stopUsingItem() {
		useItem = ItemStack.EMPTY;
		useItemRemaining = 0;
	}

	private void tickUsingItem() {
		if (!isUsingItem()) {
			return;
		}
		if (getItemInHand(usedHand) != useItem) {
			stopUsingItem();
			return;
		}
		useItem.onUseTick(level(), this, useItemRemaining);
		if (isUsingItem() && --useItemRemaining <= 0) {
			ItemStack result = useItem.finishUsingItem(level(), this);
			if (result != useItem) {
				setItemInHand(usedHand, result);
			}
			stopUsingItem();
		}
	}

	// --- Rotation and movement

	@Override
	public float getYHeadRot() {
		return yHeadRot;
	}

	@Override
	public void setYHeadRot(float yHeadRot) {
		this.yHeadRot = yHeadRot;
	}

	@Override
	public void setYBodyRot(float yBodyRot) {
		this.yBodyRot = yBodyRot;
	}

	/** Starts a swing of the hand's arm; each swing is a new description. */
	public void swing(InteractionHand hand) {
		currentSwing = new SwingDescription(hand, SWING_DURATION);
		swingStartTick = tickCount;
	}

	/** The swing in progress, or null once it has run its ticks. */
	public @Nullable SwingDescription getCurrentSwing() {
		if (currentSwing != null && tickCount - swingStartTick >= currentSwing.duration()) {
			currentSwing = null;
		}
		return currentSwing;
	}

	/** One swing of an arm: the hand and how many ticks it lasts. */
	public record SwingDescription(InteractionHand hand, int duration) {
	}

	/** Gets off where the vehicle lets its passengers off. */
	@Override
	public void stopRiding() {
		Entity vehicle = getVehicle();
		super.stopRiding();
		if (vehicle != null) {
			setPos(vehicle.getDismountLocationForPassenger(this));
		}
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setJumping(boolean jumping) {
		this.jumping = jumping;
	}

	public void jumpFromGround() {
		Vec3 motion = getDeltaMovement();
		// Unlike Minecraft, Jump Boost and the sprint push are not added.
		setDeltaMovement(motion.x, getAttributeValue(Attributes.JUMP_STRENGTH), motion.z);
	}

	/** A server tick of a living entity: equipment, effects, item use, thinking, then movement; death when dead. */
	@Override
	public void tick() {
		super.tick();
		detectEquipmentUpdates();
		if (invulnerableTime > 0) {
			invulnerableTime--;
		}
		tickEffects();
		tickUsingItem();
		aiStep();
		if (health <= 0.0F) {
			tickDeath();
		}
	}

	/** Thinks (on the server), then walks by the movement input unless it rides something. */
	public void aiStep() {
		if (isAlive() && level() instanceof ServerLevel server) {
			serverAiStep(server);
		}
		if (isPassenger()) {
			return;
		}
		if (jumping && onGround()) {
			jumpFromGround();
		}
		travel(new Vec3(xxa, yya, zza));
	}

	protected void serverAiStep(ServerLevel level) {
	}

	/**
	 * Moves by the input turned to the facing, then falls by gravity and slows by friction: on the
	 * ground the input counts at full speed, in the air at a fiftieth.
	 */
	public void travel(Vec3 input) {
		double scale = onGround() ? getSpeed() : 0.02;
		double yaw = Math.toRadians(getYRot());
		double sin = Math.sin(yaw);
		double cos = Math.cos(yaw);
		Vec3 push = new Vec3(input.x * cos - input.z * sin, 0.0, input.z * cos + input.x * sin).scale(scale);
		setDeltaMovement(getDeltaMovement().add(push));
		move(MoverType.SELF, getDeltaMovement());
		// Block slipperiness is fixed at 0.6 (0.6 × 0.91 = 0.546); Minecraft reads it from the
		// block below, so ice slides.
		double friction = onGround() ? 0.546 : 0.91;
		Vec3 motion = getDeltaMovement();
		setDeltaMovement(motion.x * friction, (motion.y - getGravity()) * 0.98, motion.z * friction);
	}
}
