/*
 * A two-phase boss monster. Server AI changes four synced values: phase, shield count, plate
 * visibility and ray charging. The GeckoLib controllers read those values to pick animations. In
 * AEGIS, hurtServer cancels all normal damage while the shield is up, and each jumping melee hit
 * near the crown removes two bits. At half health, unchain switches to UNCHAINED, which starts
 * arena gravity, the ray cycle and slash waves. Save and load restore the phase, shield and
 * exposed timer, then re-derive the plates, bar colour and gravity from the phase.
 */
package com.drarivel.v1.common.entity.boss;

import com.drarivel.v1.CherryMod;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Босс Лунарис Прайм.
 *
 * <p>Фаза 1 — AEGIS: щит из {@link #BITS} китов снимается только ударом по
 * короне в прыжке, по {@link #BITS_PER_CROWN_HIT} за удар. Пустой щит
 * держится {@link #EXPOSED_TICKS} тиков, потом восстанавливается. Каждые
 * {@link #WELL_PERIOD} тиков вокруг босса появляются гравиколодцы.
 * При 50% здоровья — фаза 2.
 *
 * <p>Фаза 2 — UNCHAINED: разлёт плит, скорость ×{@link #UNCHAINED_SPEED},
 * гравитация арены, волны {@link SlashWaveEntity} и орбитальный луч
 * {@link OrbitalRayEntity} с зарядом {@link #RAY_CHARGE_TICKS} тиков.
 */
public class LunarisPrimeEntity extends Monster implements GeoEntity {

	/**
	 * Phases are stored as ordinals in synced data and in saves, so reordering these constants
	 * changes what existing saves mean.
	 */
	public enum Phase { AEGIS, UNCHAINED }

	public static final double MAX_HEALTH = 800.0;
	/** Высота короны над ногами босса. */
	public static final double CROWN_HEIGHT = 7.0;
	/**
	 * Full shield, and the upper clamp on load; at two bits per crown hit, three hits empty it (6,
	 * 4, 2, 0).
	 */
	public static final int BITS = 6;
	public static final int BITS_PER_CROWN_HIT = 2;
	/**
	 * Counted down only while the shield is zero; 200 ticks is ten seconds at the normal 20 ticks
	 * per second.
	 */
	public static final int EXPOSED_TICKS = 200;
	/** Радиус арены — зона гравитации фазы 2 и очистки колодцев. */
	public static final double ARENA_RADIUS = 48.0;
	/** Сколько тиков плиты видны после перехода в фазу 2. */
	public static final int BURST_TICKS = 30;
	/** Длительность анимации смерти; тело удаляется после неё. */
	public static final int DEATH_TICKS = 60;
	/**
	 * Applied in unchain as a multiplier of UNCHAINED_SPEED - 1 on the total speed.
	 */
	public static final double UNCHAINED_SPEED = 2.0;

	// ── Фаза 2 ритм ──
	public static final int SLASH_PERIOD = 100; // 5с
	/**
	 * Counts down only while a target exists and no ray is charging.
	 */
	public static final int RAY_PERIOD = 400; // 20с
	public static final int RAY_CHARGE_TICKS = 40; // 2с заряд
	public static final int WELL_PERIOD = 600; // 30с, в AEGIS
	/**
	 * Number of wells passed to each ring spawn.
	 */
	public static final int WELLS = 4;
	/** Расстояние гравиколодцев от босса. */
	public static final double WELL_DISTANCE = 10.0;

	// ── Анимации: цикл / один раз / держим до смены ──
	public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.lunaris_prime.idle");
	public static final RawAnimation PHASE2_IDLE = RawAnimation.begin().thenLoop("animation.lunaris_prime.phase2_idle");
	public static final RawAnimation BITS_ORBIT = RawAnimation.begin().thenLoop("animation.lunaris_prime.bits_orbit");
	public static final RawAnimation SLASH = RawAnimation.begin().thenPlay("animation.lunaris_prime.slash");
	/**
	 * Play-and-hold keeps the last frame until the charge controller returns STOP, which happens
	 * once RAY_CHARGING goes false.
	 */
	public static final RawAnimation RAY_CHARGE = RawAnimation.begin().thenPlayAndHold("animation.lunaris_prime.ray_charge");
	public static final RawAnimation BURST = RawAnimation.begin().thenPlayAndHold("animation.lunaris_prime.burst");
	public static final RawAnimation STAGGER = RawAnimation.begin().thenPlay("animation.lunaris_prime.stagger");
	public static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.lunaris_prime.death");

	/**
	 * Set only on the server; the client animation controllers read these, so all four entries
	 * must be defined in defineSynchedData.
	 */
	static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(LunarisPrimeEntity.class, EntityDataSerializers.INT);
	static final EntityDataAccessor<Integer> SHIELD = SynchedEntityData.defineId(LunarisPrimeEntity.class, EntityDataSerializers.INT);
	static final EntityDataAccessor<Boolean> PLATES = SynchedEntityData.defineId(LunarisPrimeEntity.class, EntityDataSerializers.BOOLEAN);
	static final EntityDataAccessor<Boolean> RAY_CHARGING = SynchedEntityData.defineId(LunarisPrimeEntity.class, EntityDataSerializers.BOOLEAN);

	/**
	 * A fixed id lets the phase 2 speed modifier be replaced rather than added twice.
	 */
	private static final Identifier UNCHAINED_SPEED_ID = CherryMod.id("lunaris_unchained_speed");
	private static final String TAG_PHASE = "LunarisPhase";
	private static final String TAG_SHIELD = "LunarisShield";
	/**
	 * Only the phase, shield and exposed timer are written; the slash, ray and well clocks and the
	 * burst counter restart from their initial values after a reload.
	 */
	private static final String TAG_EXPOSED = "LunarisExposed";

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Players join and leave this bar through startSeenByPlayer and stopSeenByPlayer.
	 */
	private final ServerBossEvent bossEvent;

	private int exposedTicks;
	/**
	 * Starting at a full period delays the first slash until SLASH_PERIOD counted ticks into phase
	 * 2.
	 */
	private int slashClock = SLASH_PERIOD;
	private int rayClock = RAY_PERIOD;
	private int rayCharge;
	/**
	 * Starts at zero, so the first AEGIS AI step spawns a ring of wells.
	 */
	private int wellClock;
	private int burstTicks;
	/**
	 * Started by unchain or by loading a phase 2 save; stopped by remove and at the end of
	 * tickDeath.
	 */
	private final ArenaGravity gravity = new ArenaGravity();

	public LunarisPrimeEntity(EntityType<? extends Monster> type, Level level) {
		super(type, level);
		this.xpReward = 500;
		// The bar starts pink, matching barColour for AEGIS; it gets a random id from the entity
		// RNG.
		this.bossEvent = new ServerBossEvent(Mth.createInsecureUUID(this.random), this.getDisplayName(), BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.NOTCHED_10);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, MAX_HEALTH).add(Attributes.ARMOR, 12.0).add(Attributes.ATTACK_DAMAGE, 14.0).add(Attributes.MOVEMENT_SPEED, 0.22).add(Attributes.FOLLOW_RANGE, 64.0).add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(PHASE, Phase.AEGIS.ordinal());
		builder.define(SHIELD, BITS);
		// Plates start visible; customServerAiStep hides them BURST_TICKS after unchain.
		builder.define(PLATES, true);
		builder.define(RAY_CHARGING, false);
	}

	public Phase phase() {
		// Indexes values() directly; stored values come only from Phase ordinals or from the
		// clamped load.
		return Phase.values()[this.entityData.get(PHASE)];
	}

	public int shield() {
		return this.entityData.get(SHIELD);
	}

	public boolean platesShown() {
		return this.entityData.get(PLATES);
	}

	/** Возвращает босса в AEGIS с полным щитом. */
	public void awaken(ServerLevel level) {
		this.entityData.set(PHASE, Phase.AEGIS.ordinal());
		this.entityData.set(SHIELD, BITS);
		this.wellClock = 0; // гравиколодцы — с первого тика
		this.setPersistenceRequired();
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
		this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 32.0F));
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Damage types tagged as bypassing invulnerability still go through the shield.
		if (this.phase() == Phase.AEGIS && this.shield() > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			// Returning false after stripping means a crown hit removes bits but deals no health
			// damage.
			if (crownStrike(this, source)) strip(level);
			return false; // щит = неуязвимость, урон не проходит
		}
		return super.hurtServer(level, source, amount);
	}

	/**
	 * Удар по короне: прямая атака живого существа в прыжке на высоте
	 * короны, не снарядом.
	 */
	public static boolean crownStrike(LunarisPrimeEntity boss, DamageSource source) {
		if (source.is(DamageTypeTags.IS_PROJECTILE)) return false; // снаряды не в счёт
		if (!(source.getEntity() instanceof LivingEntity attacker) || source.getDirectEntity() != attacker) return false;
		if (attacker.onGround()) return false; // бить корону надо в прыжке
		// Example: a boss standing at y 64 has its crown at 71 and crownTop at 69.5, so an
		// attacker with eyes at 70 passes this check.
		double crownTop = boss.getY() + CROWN_HEIGHT - 1.5;
		if (attacker.getEyeY() < crownTop) return false; // глаза не ниже короны больше чем на 1.5
		// не дальше 4.5 блока от короны
		double crownY = boss.getY() + CROWN_HEIGHT;
		// Compares squared distances to the crown centre, so 20.25 is the limit.
		return attacker.distanceToSqr(boss.getX(), crownY, boss.getZ()) <= 4.5 * 4.5;
	}

	void strip(ServerLevel level) {
		// Clamped so a hit on a shield with one bit gives 0, not -1.
		int left = Math.max(0, this.shield() - BITS_PER_CROWN_HIT);
		this.entityData.set(SHIELD, left);
		this.triggerAnim("action", "stagger"); // корона откинулась
		// The exposed timer starts only when a hit empties the shield.
		if (left == 0) this.exposedTicks = EXPOSED_TICKS;
	}

	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		boolean hit = super.doHurtTarget(level, target);
		if (hit) this.triggerAnim("action", "slash");
		return hit;
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);
		this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
		// Pre-decrement: with burstTicks 30 after unchain, the plates hide on the thirtieth AI
		// step.
		if (this.burstTicks > 0 && --this.burstTicks == 0) this.entityData.set(PLATES, false);

		if (this.phase() == Phase.AEGIS) {
			// 50% — переход в фазу 2
			if (this.getHealth() <= this.getMaxHealth() * 0.5F) {
				unchain(level);
				return;
			}
			// While the shield is empty, each tick lowers exposedTicks; on reaching zero the whole
			// shield is refilled at once.
			if (this.shield() == 0 && --this.exposedTicks <= 0) this.entityData.set(SHIELD, BITS);
			if (--this.wellClock <= 0) {
				this.wellClock = WELL_PERIOD;
				GravityWellEntity.ring(level, this, WELLS, WELL_DISTANCE);
			}
			return;
		}

		// Фаза 2: гравитация арены
		this.gravity.tick(level, this, ARENA_RADIUS);

		LivingEntity target = this.getTarget();
		if (this.rayCharge > 0) {
			// стоит на месте, пока заряжает луч
			getNavigation().stop();
			if (--this.rayCharge == 0) {
				this.entityData.set(RAY_CHARGING, false);
				// If the target is lost during the charge, the charge ends without a strike.
				if (target != null) OrbitalRayEntity.strike(level, this, target);
			}
			return; // ни слэша, ни нового луча во время заряда
		}
		if (target == null) return;

		// On the tick a charge begins, the method returns early, so the slash clock is not
		// decremented that tick.
		if (--this.rayClock <= 0) {
			this.rayClock = RAY_PERIOD;
			this.rayCharge = RAY_CHARGE_TICKS;
			this.entityData.set(RAY_CHARGING, true);
			return;
		}
		// The slash clock keeps decreasing while the target is out of range; once it is at or
		// below zero, a slash fires as soon as the target comes within 24 blocks (576 squared).
		if (--this.slashClock <= 0 && this.distanceToSqr(target) <= 24 * 24) {
			this.slashClock = SLASH_PERIOD;
			this.triggerAnim("action", "slash");
			// The direction passed is the raw offset from boss to target, not normalized.
			SlashWaveEntity.launch(level, this, target.position().subtract(this.position()));
		}
	}

	/** Цвет боссбара от фазы: красный в фазе 2, розовый в фазе 1. */
	static BossEvent.BossBarColor barColour(Phase phase) {
		// Used by unchain and by load, so the bar colour always follows the phase.
		return phase == Phase.UNCHAINED ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.PINK;
	}

	/** Текущий цвет боссбара. */
	public BossEvent.BossBarColor barColor() {
		return this.bossEvent.getColor();
	}

	public float barProgress() {
		return this.bossEvent.getProgress();
	}

	void unchain(ServerLevel level) {
		this.entityData.set(PHASE, Phase.UNCHAINED.ordinal());
		// An empty shield, together with the phase change, stops hurtServer blocking damage.
		this.entityData.set(SHIELD, 0);
		this.burstTicks = BURST_TICKS;
		AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null) {
			// ADD_MULTIPLIED_TOTAL with UNCHAINED_SPEED - 1 doubles the final speed (0.22 becomes 0.44); replacing
			// by a fixed id keeps repeat calls from stacking.
			speed.addOrReplacePermanentModifier(new AttributeModifier(UNCHAINED_SPEED_ID, UNCHAINED_SPEED - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
		}
		// The bar turns red here; the name and progress are updated elsewhere.
		this.bossEvent.setColor(barColour(Phase.UNCHAINED));
		// The radius given is the same as the one used for arena gravity.
		GravityWellEntity.clearAround(level, this, ARENA_RADIUS); // колодцы фазы 1 убираем
		this.gravity.start();
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putInt(TAG_PHASE, this.phase().ordinal());
		output.putInt(TAG_SHIELD, this.shield());
		output.putInt(TAG_EXPOSED, this.exposedTicks);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// Clamping keeps a corrupt or out-of-range saved ordinal from indexing past the enum.
		Phase phase = Phase.values()[Math.clamp(input.getIntOr(TAG_PHASE, Phase.AEGIS.ordinal()), 0, Phase.values().length - 1)];
		this.entityData.set(PHASE, phase.ordinal());
		this.entityData.set(SHIELD, Math.clamp(input.getIntOr(TAG_SHIELD, BITS), 0, BITS));
		this.exposedTicks = Math.max(0, input.getIntOr(TAG_EXPOSED, 0));
		// A boss reloaded in phase 2 gets its plates hidden, so the burst animation does not
		// replay.
		this.entityData.set(PLATES, phase == Phase.AEGIS);
		this.bossEvent.setColor(barColour(phase));
		if (phase == Phase.UNCHAINED) this.gravity.start();
		// Loading restores a custom name, but the bar was built with the display name in the
		// constructor, so it is refreshed here.
		if (this.hasCustomName()) this.bossEvent.setName(this.getDisplayName());
	}

	@Override
	public void setCustomName(Component name) {
		super.setCustomName(name);
		// Keeps the bar title in step with name tags and renames.
		this.bossEvent.setName(this.getDisplayName());
	}

	@Override
	public void remove(RemovalReason reason) {
		// гравитация арены снимается при любом удалении босса
		if (this.level() instanceof ServerLevel level) this.gravity.stop(level);
		super.remove(reason);
	}

	@Override
	public void startSeenByPlayer(ServerPlayer player) {
		super.startSeenByPlayer(player);
		this.bossEvent.addPlayer(player);
	}

	@Override
	public void stopSeenByPlayer(ServerPlayer player) {
		super.stopSeenByPlayer(player);
		this.bossEvent.removePlayer(player);
	}

	@Override
	protected void tickDeath() {
		// анимация смерти доигрывается, тело удаляется через DEATH_TICKS
		if (this.deathTime == 0) {
			this.triggerAnim("action", "death");
			this.bossEvent.setProgress(0.0F);
		}
		// The counter rises on both sides, but only the server removes the body; the isRemoved
		// check prevents a second removal.
		if (++this.deathTime >= DEATH_TICKS && !this.level().isClientSide() && !this.isRemoved()) {
			this.level().broadcastEntityEvent(this, (byte) 60); // частицы смерти
			this.gravity.stop((ServerLevel) this.level());
			this.remove(RemovalReason.KILLED);
		}
	}

	@Override
	public boolean removeWhenFarAway(double distance) {
		// The boss never despawns with distance; awaken also marks it persistent.
		return false;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// основной цикл фазы 1/2
		controllers.add(new AnimationController<>("main", 6, state ->
				state.setAndContinue(this.phase() == Phase.AEGIS ? IDLE : PHASE2_IDLE)
		));
		// орбита китов — только в фазе 1
		controllers.add(new AnimationController<>("bits", 0, state ->
				this.phase() == Phase.AEGIS ? state.setAndContinue(BITS_ORBIT) : PlayState.STOP
		));
		// разовые действия поверх цикла: слэш, отброс короны, смерть
		controllers.add(new AnimationController<>("action", 0, state -> PlayState.STOP)
				.triggerableAnim("slash", SLASH)
				.triggerableAnim("stagger", STAGGER)
				.triggerableAnim("death", DEATH));
		// заряд луча — держится до выстрела
		controllers.add(new AnimationController<>("charge", 0, state ->
				this.entityData.get(RAY_CHARGING) ? state.setAndContinue(RAY_CHARGE) : PlayState.STOP
		));
		// разлёт плит — пока плиты видны в фазе 2
		controllers.add(new AnimationController<>("burst", 0, state ->
				this.phase() == Phase.UNCHAINED && this.entityData.get(PLATES) ? state.setAndContinue(BURST) : PlayState.STOP
		));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	static Vec3 flat(Vec3 v) {
		// Drops only the vertical part; the result keeps its horizontal length and is not
		// normalized.
		return new Vec3(v.x, 0, v.z);
	}
}
