// Stand-in for Minecraft's Mob: only the members Cherry calls, doing plain work.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Mob extends LivingEntity {
	protected final GoalSelector goalSelector = new GoalSelector();
	protected final GoalSelector targetSelector = new GoalSelector();
	protected final LookControl lookControl = new LookControl(this);
	protected final MoveControl moveControl = new MoveControl(this);
	protected final JumpControl jumpControl = new JumpControl(this);
	protected final PathNavigation navigation = new PathNavigation(this);
	private final Sensing sensing = new Sensing(this);
	/** Experience dropped at death. */
	protected int xpReward;
	/** Ticks since the mob last did something that counts as acting. */
	protected int noActionTime;
	private boolean persistenceRequired;
	private @Nullable LivingEntity target;
	private boolean aggressive;
	private BlockPos homePosition = BlockPos.ZERO;
	private int homeRadius = -1;

	protected Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
		if (!level.isClientSide()) {
			registerGoals();
		}
	}

	public static AttributeSupplier.Builder createMobAttributes() {
		return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
	}

	/** Natural spawn rule for walking mobs: something to stand on below the spot. */
	public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		BlockPos below = pos.below();
		// Tests only for a collision shape below; Minecraft asks the block's isValidSpawn and
		// skips it for spawners.
		return !level.getBlockState(below).getCollisionShape(level, below).isEmpty();
	}

	protected void registerGoals() {
	}

	/** Called once when the mob is spawned into the world; returns the group data to pass on. */
	public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
			EntitySpawnReason reason, @Nullable SpawnGroupData spawnData) {
		return spawnData;
	}

	/** Whether the mob may spawn where it stands; a plain mob takes any spot. */
	public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason reason) {
		// Always true; Minecraft requires a walk target value of zero or more at the spot.
		return true;
	}

	/** Whether the spot the mob stands on leaves room for it. */
	public boolean checkSpawnObstruction(LevelReader level) {
		return level.isUnobstructed(this);
	}

	// --- Thinking

	/** Senses, picks targets and goals, walks the path and turns, then the mob's own step. */
	@Override
	protected void serverAiStep(ServerLevel level) {
		// The despawn check before the tick starts a persistent mob's idle count over.
		if (persistenceRequired) {
			noActionTime = 0;
		}
		noActionTime++;
		sensing.tick();
		targetSelector.tick();
		goalSelector.tick();
		navigation.tick();
		customServerAiStep(level);
		moveControl.tick();
		lookControl.tick();
		jumpControl.tick();
	}

	protected void customServerAiStep(ServerLevel level) {
	}

	public PathNavigation getNavigation() {
		return navigation;
	}

	public LookControl getLookControl() {
		return lookControl;
	}

	public MoveControl getMoveControl() {
		return moveControl;
	}

	public JumpControl getJumpControl() {
		return jumpControl;
	}

	public Sensing getSensing() {
		return sensing;
	}

	public int getNoActionTime() {
		return noActionTime;
	}

	public @Nullable LivingEntity getTarget() {
		return target;
	}

	public void setTarget(@Nullable LivingEntity target) {
		this.target = target;
	}

	public boolean isAggressive() {
		return aggressive;
	}

	public void setAggressive(boolean aggressive) {
		this.aggressive = aggressive;
	}

	/** Keeps the mob from despawning, so it is never counted idle (the stand-in despawns nothing). */
	public void setPersistenceRequired() {
		persistenceRequired = true;
	}

	/** Which hand the mob holds its weapon in; the stand-in draws no arms. */
	public void setLeftHanded(boolean leftHanded) {
	}

	/** How likely the slot's item drops at death; the stand-in drops no loot, so it is not kept. */
	public void setDropChance(EquipmentSlot slot, float chance) {
	}

	/** Whether the mob may despawn with the nearest player this far; the stand-in despawns nothing. */
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return true;
	}

	public boolean canBeLeashed() {
		return true;
	}

	public void onLeashRemoved() {
	}

	// --- Home

	public void setHomeTo(BlockPos pos, int radius) {
		this.homePosition = pos;
		this.homeRadius = radius;
	}

	public BlockPos getHomePosition() {
		return homePosition;
	}

	public boolean hasHome() {
		return homeRadius != -1;
	}

	public boolean isWithinHome() {
		return isWithinHome(blockPosition());
	}

	public boolean isWithinHome(BlockPos pos) {
		return !hasHome() || homePosition.distSqr(pos) < (double) homeRadius * homeRadius;
	}

	// --- Fighting and use

	/** A melee blow for the mob's attack damage. */
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
		// No knockback or weapon enchantment effects follow the blow, unlike Minecraft.
		boolean hurt = target.hurtServer(level, damageSources().mobAttack(this), damage);
		if (hurt) {
			noActionTime = 0;
		}
		return hurt;
	}

	/** Whether the target stands within arm's reach of the mob's box. */
	public boolean isWithinMeleeAttackRange(LivingEntity target) {
		return getBoundingBox().inflate(0.83, 0.0, 0.83).intersects(target.getBoundingBox());
	}

	@Override
	public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
		return isAlive() ? mobInteract(player, hand) : InteractionResult.PASS;
	}

	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		return InteractionResult.PASS;
	}
}
