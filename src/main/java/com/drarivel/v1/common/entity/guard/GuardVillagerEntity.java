/*
 * Drives a village guard mob that switches between halberd, crossbow, shield and relaxed postures
 * and answers to a shared village ledger. Each server AI step drops a player target whose offence
 * has lapsed, counts idle ticks, picks a stance with chooseStance and applies it; setStance stores
 * the stance as synced data and, on the server, swaps the main-hand item to match. While bound to
 * a bell, every tick reports chunk crossings to the ledger and periodically checks that the
 * village still exists, rebinding if not. Death, destroying removal and dimension changes take the
 * guard off the ledger's roster, and three GeckoLib controllers animate movement, stance and
 * one-shot actions from the same synced state.
 */
package com.drarivel.v1.common.entity.guard;

import com.drarivel.v1.common.entity.robot.SecurityRobotEntity;
import com.drarivel.v1.common.item.CherryItems;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.GolemRandomStrollInVillageGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.golem.SnowGolem;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The village guard: a humanoid with a halberd, a crossbow and a shield,
 * bound to the village home it was assigned.
 */
public class GuardVillagerEntity extends PathfinderMob implements GeoEntity, CrossbowAttackMob {

    /**
     * createAttributes passes these base values to the mob attribute builder; changing them
     * changes every guard's defaults.
     */
    public static final double MAX_HEALTH = 30.0;
    public static final double ARMOR = 8.0;
    public static final double ATTACK_DAMAGE = 1.0;
    public static final double MOVEMENT_SPEED = 0.3;
    public static final double FOLLOW_RANGE = 48.0;
    public static final double KNOCKBACK_RESISTANCE = 0.4;

    /** Village bond radius, blocks. */
    public static final int HOME_RADIUS = 48;

    /**
     * reportPosition counts homeCheck down once per server tick while bound and rechecks the
     * ledger when it reaches zero; bindToVillage refills it to this value.
     */
    static final int HOME_CHECK_TICKS = 100;

    /** Synced hand posture — the controller swaps idle loop on it. */
    static final EntityDataAccessor<Integer> DATA_STANCE = SynchedEntityData.defineId(GuardVillagerEntity.class, EntityDataSerializers.INT);
    /**
     * Synced so clients can see it: the "stance" controller reads it in CROSSBOW stance to pick
     * the charge pose over the plain hold loop.
     */
    static final EntityDataAccessor<Boolean> DATA_CHARGING = SynchedEntityData.defineId(GuardVillagerEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Save key for the home bell; it is written only when a home is present, so an unbound guard
     * loads back with an empty home.
     */
    private static final String TAG_HOME = "VillageHome";

    /**
     * Loops repeat, thenPlay runs once, and thenPlayAndHold freezes on the last frame; the "main"
     * controller uses the movement loops, "stance" uses the holds, and "action" triggers draw,
     * swing and fire by name.
     */
    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.guard_villager.idle");
    public static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.guard_villager.walk");
    public static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.guard_villager.run");
    public static final RawAnimation DRAW = RawAnimation.begin().thenPlay("animation.guard_villager.draw");
    public static final RawAnimation HALBERD_HOLD = RawAnimation.begin().thenLoop("animation.guard_villager.halberd_hold");
    public static final RawAnimation HALBERD_SWING = RawAnimation.begin().thenPlay("animation.guard_villager.halberd_swing");
    public static final RawAnimation CROSSBOW_HOLD = RawAnimation.begin().thenLoop("animation.guard_villager.crossbow_hold");
    public static final RawAnimation CROSSBOW_CHARGE = RawAnimation.begin().thenPlayAndHold("animation.guard_villager.crossbow_charge");
    public static final RawAnimation CROSSBOW_FIRE = RawAnimation.begin().thenPlay("animation.guard_villager.crossbow_fire");
    public static final RawAnimation SHIELD_RAISE = RawAnimation.begin().thenPlayAndHold("animation.guard_villager.shield_raise");

    /**
     * Returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Empty until bindToVillage or a load that finds the home tag; while empty, tick reports
     * nothing and stillOffending is false, so no player can be hurt.
     */
    private Optional<BlockPos> home = Optional.empty();
    /** Last chunk reported, so position traffic is per-crossing not per-tick. */
    private long sightedChunk = ChunkPos.INVALID_CHUNK_POS;
    /**
     * Starts at zero, so the first reportPosition call drops it to -1 and checks the village at
     * once; after that it checks every HOME_CHECK_TICKS ticks.
     */
    private int homeCheck;
    /** Ticks the guard has had nobody to fight. */
    private int noTargetTicks;
    /**
     * Server-side only and not synced; while true chooseStance returns SHIELD regardless of
     * target.
     */
    private boolean shieldRaised;
    /** The last bare weapon the guard held — the stance before the shield goes up. */
    private GuardStance lastWeapon = GuardStance.HALBERD;
    /** The crossbow set aside while the halberd is held. */
    private ItemStack stowedCrossbow = ItemStack.EMPTY;

    public GuardVillagerEntity(EntityType<? extends GuardVillagerEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ARMOR, ARMOR)
                .add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE)
                .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESISTANCE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The stance travels as its enum ordinal and is decoded by GuardStance.byId, so reordering
        // the enum constants changes what every synced value means.
        builder.define(DATA_STANCE, GuardStance.RELAXED.ordinal());
        builder.define(DATA_CHARGING, false);
    }

    @Override
    protected void registerGoals() {
        // Lower priority numbers win when goals compete; floating comes first so the guard keeps
        // its head above water.
        goalSelector.addGoal(0, new FloatGoal(this));
        // shield first so its hold outranks the melee swing
        goalSelector.addGoal(1, new GuardShieldGoal(this));
        // Creeper retreat outranks both weapon goals, and the crossbow goal outranks the halberd
        // goal.
        goalSelector.addGoal(2, new GuardCreeperRetreatGoal(this));
        goalSelector.addGoal(3, new GuardCrossbowGoal(this));
        goalSelector.addGoal(4, new GuardHalberdGoal(this));
        // The speed arguments scale movement speed: 0.8 to return home, 0.6 to stroll within the
        // village.
        goalSelector.addGoal(5, new GuardReturnToVillageGoal(this, 0.8));
        goalSelector.addGoal(6, new GolemRandomStrollInVillageGoal(this, 0.6));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Offender targeting comes first, then revenge, then hostile mobs; the classes given to
        // HurtByTargetGoal are attackers it will not retaliate against, so a stray hit from a
        // villager or golem never starts a fight.
        targetSelector.addGoal(1, new GuardOffenderTargetGoal(this));
        targetSelector.addGoal(2, new HurtByTargetGoal(this, GuardVillagerEntity.class,
                SecurityRobotEntity.class, IronGolem.class, SnowGolem.class, CopperGolem.class,
                AbstractVillager.class));
        targetSelector.addGoal(3, new GuardMobTargetGoal(this));
    }

    /** Removes every AI goal, for focused animation/lifecycle tests. */
    public void clearGoalsForTest() {
        // Both selectors are emptied so nothing moves or targets on its own.
        goalSelector.removeAllGoals(goal -> true);
        targetSelector.removeAllGoals(goal -> true);
    }

    /** Removes only target goals, for control-AI movement smoke tests. */
    public void clearTargetGoalsForTest() {
        targetSelector.removeAllGoals(goal -> true);
    }

    /**
     * Players and defender friends are never fought here; angry zombified
     * piglins, zombies, raiders and anything hostile are fair game.
     */
    public static boolean wantsToFight(LivingEntity target) {
        // Players and friends are rejected before anything else, so a player always returns false
        // here.
        if (target instanceof Player || isDefenderFriend(target)) {
            return false;
        }
        // Checked before the Zombie test because a zombified piglin is also a Zombie: a calm one
        // would otherwise count as fair game.
        if (target instanceof ZombifiedPiglin piglin) {
            return piglin.isAngry();
        }
        return target instanceof Zombie || target instanceof Raider || target instanceof Enemy;
    }

    /** Villagers, villager golems and their own kin. */
    public static boolean isDefenderFriend(LivingEntity entity) {
        return entity instanceof AbstractVillager
                || entity instanceof IronGolem
                || entity instanceof SnowGolem
                || entity instanceof CopperGolem
                || entity instanceof GuardVillagerEntity
                || entity instanceof SecurityRobotEntity;
    }

    /**
     * A player may be hurt only while still offending against the guard's
     * village; defender friends never.
     */
    public boolean mayHurt(LivingEntity victim) {
        // Only players go through the ledger check; every other victim is allowed unless it is a
        // defender friend.
        if (victim instanceof Player player) {
            return stillOffending(player);
        }
        return !isDefenderFriend(victim);
    }

    // stance / posture ---------------------------------------------------

    public GuardStance stance() {
        return GuardStance.byId(entityData.get(DATA_STANCE));
    }

    public void setStance(GuardStance stance) {
        // Set on both sides, but only HALBERD and CROSSBOW update lastWeapon, so SHIELD and
        // RELAXED leave it pointing at the last bare weapon.
        entityData.set(DATA_STANCE, stance.ordinal());
        if (stance == GuardStance.HALBERD || stance == GuardStance.CROSSBOW) {
            lastWeapon = stance;
        }
        // Hand items are changed only on the server.
        if (!level().isClientSide()) {
            holdWeaponFor(stance);
        }
    }

    public boolean chargingCrossbow() {
        return entityData.get(DATA_CHARGING);
    }

    public void setChargingCrossbow(boolean charging) {
        entityData.set(DATA_CHARGING, charging);
    }

    boolean shieldRaised() {
        return shieldRaised;
    }

    void setShieldRaised(boolean raised) {
        shieldRaised = raised;
    }

    /** The stance the current target is worth — patience sheathes the arm. */
    public GuardStance chooseStance() {
        // Precedence: raised shield, then a live target, then patience, then the current stance.
        if (shieldRaised) {
            return GuardStance.SHIELD;
        }
        LivingEntity target = getTarget();
        if (target != null && target.isAlive()) {
            GuardStance current = stance();
            // Under a raised shield the current stance is SHIELD, so lastWeapon is passed instead
            // and the rules see the weapon held beneath it.
            return GuardRules.stanceFor(distanceTo(target),
                    target instanceof Creeper,
                    current == GuardStance.SHIELD ? lastWeapon : current);
        }
        // The same RELAX_TICKS caps the count in customServerAiStep; about three seconds without a
        // target lowers the weapon.
        if (noTargetTicks >= GuardRules.RELAX_TICKS) {
            // Reached only when there is no live target and noTargetTicks has hit the cap.
            return GuardStance.RELAXED;
        }
        // not patient long enough yet: keep the drawn weapon
        GuardStance current = stance();
        // shieldRaised is false here, so a leftover SHIELD stance is replaced by the weapon held
        // before it.
        return current == GuardStance.SHIELD ? lastWeapon : current;
    }

    /**
     * Called every AI step, so the early return keeps an unchanged stance from resetting items or
     * replaying the draw.
     */
    private void applyStance(GuardStance next) {
        GuardStance was = stance();
        if (next == was) {
            return;
        }
        setStance(next);
        // The draw animation fires only on a change from a stance that is not drawn to one that
        // is, not when switching between two drawn stances.
        if (!was.drawn() && next.drawn()) {
            triggerAnim("action", "draw");
        }
    }

    /** The hand answers the stance: no crossbow swings as a halberd. */
    private void holdWeaponFor(GuardStance stance) {
        // SHIELD changes nothing in either hand, so the main hand keeps whatever weapon it had.
        if (stance == GuardStance.SHIELD) {
            return; // the off-hand keeps its shield
        }
        ItemStack held = getMainHandItem();
        if (stance == GuardStance.CROSSBOW) {
            if (!held.is(Items.CROSSBOW)) {
                // Reuses the stowed crossbow if there is one so its charge survives the swap;
                // otherwise a fresh, unloaded crossbow is made.
                setItemSlot(EquipmentSlot.MAINHAND, stowedCrossbow.isEmpty()
                        ? new ItemStack(Items.CROSSBOW) : stowedCrossbow);
                stowedCrossbow = ItemStack.EMPTY;
            }
            return;
        }
        // Every stance that is neither SHIELD nor CROSSBOW, RELAXED included, reaches this point
        // and ends with the halberd in hand.
        if (held.is(Items.CROSSBOW)) {
            stowedCrossbow = held; // keep the load for the next draw
        }
        if (!held.is(CherryItems.GUARD_HALBERD)) {
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(CherryItems.GUARD_HALBERD));
        }
    }

    // home ---------------------------------------------------------------

    public Optional<BlockPos> home() {
        return home;
    }

    /** Binds or rebinds the guard to a village anchored at the bell. */
    public void bindToVillage(BlockPos anchor) {
        // Copied with immutable so a mutable position from the caller cannot move the home later.
        BlockPos bell = anchor.immutable();
        home = Optional.of(bell);
        setHomeTo(bell, HOME_RADIUS);
        setPersistenceRequired();
        // Clearing sightedChunk makes the next tick report the current chunk under the new anchor,
        // and the full homeCheck delays the next village check by HOME_CHECK_TICKS ticks.
        sightedChunk = ChunkPos.INVALID_CHUNK_POS;
        homeCheck = HOME_CHECK_TICKS;
    }

    /** Main-hand weapon for the current stance plus an off-hand shield. */
    public void equipGear() {
        // Fresh stacks replace whatever was held; the main-hand item follows the current stance,
        // so a guard still in its default RELAXED stance gets the halberd.
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(stance() == GuardStance.CROSSBOW
                ? Items.CROSSBOW : CherryItems.GUARD_HALBERD));
        setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        // A chance of zero means neither hand item is dropped when the guard dies.
        setDropChance(EquipmentSlot.MAINHAND, gearDropChance());
        setDropChance(EquipmentSlot.OFFHAND, gearDropChance());
    }

    /** Guard gear never drops. */
    static float gearDropChance() {
        return 0f;
    }

    /** CrossbowAttackMob bookkeeping: the moment of the volley. */
    @Override
    public void onCrossbowAttackPerformed() {
        // noActionTime is Mob's idle counter; firing counts as activity and resets it.
        noActionTime = 0;
    }

    // behaviour ----------------------------------------------------------

    /** Whether the vanilla attack rules allow targeting this player. */
    public boolean mayTarget(Player player) {
        // Calls super.canAttack directly, skipping the override below, so the two methods do not
        // call each other forever.
        return super.canAttack(player);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return target instanceof Player player ? mayTarget(player) : super.canAttack(target);
    }

    public boolean stillOffending(Player player) {
        // The checks short-circuit: with no home, or on the client, the ledger is never consulted
        // and the answer is false.
        return home.isPresent() && level() instanceof ServerLevel server
                && VillageGuardLedger.get(server).isOffender(home.get(), player.getUUID(), server.getGameTime())
                && mayTarget(player);
    }

    /** Targets the offender, if the player may be targeted. */
    public void retaliateAgainst(ServerPlayer offender) {
        if (!mayTarget(offender)) {
            return;
        }
        setTarget(offender);
        // Resetting the idle count and applying the stance right away lets the guard draw in the
        // same tick instead of waiting for the next AI step.
        noTargetTicks = 0;
        applyStance(chooseStance());
    }

    @Override
    public ItemStack getProjectile(ItemStack weapon) {
        // Any crossbow is given a new arrow each time, so the guard never runs out of ammunition.
        if (weapon.getItem() instanceof CrossbowItem) {
            return new ItemStack(Items.ARROW);
        }
        return super.getProjectile(weapon);
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // Read before the shot, because firing uses up the crossbow's charge; the fire animation
        // then plays only when a loaded shot actually left.
        boolean loaded = CrossbowItem.isCharged(
                getItemInHand(ProjectileUtil.getWeaponHoldingHand(this, Items.CROSSBOW)));
        performCrossbowAttack(this, 1.6F);
        if (loaded) {
            triggerAnim("action", "fire");
        }
    }

    /** Village guards do not distance-despawn. */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    /**
     * A cut lead releases the tether, not the duty: the guard is still bound
     * to its bell, so its wander radius springs back.
     */
    @Override
    public void onLeashRemoved() {
        // Restores the wander limit around the bell; a guard with no home keeps whatever state the
        // leash removal left.
        super.onLeashRemoved();
        home.ifPresent(bell -> setHomeTo(bell, HOME_RADIUS));
    }

    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        BlockPos feet = blockPosition();
        BlockPos below = feet.below();
        // The block below the feet must support the guard before the space itself is tested.
        if (!level.getBlockState(below).entityCanStandOn(level, below, this)) {
            return false;
        }
        BlockPos head = feet.above();
        BlockState atHead = level.getBlockState(head);
        // Both the head and feet blocks must be valid empty spawn blocks, and no entity may
        // overlap the guard's bounding box.
        return NaturalSpawner.isValidEmptySpawnBlock(level, head, atHead, atHead.getFluidState(), getType())
                && NaturalSpawner.isValidEmptySpawnBlock(level, feet, level.getBlockState(feet),
                level.getFluidState(feet), getType())
                && level.isUnobstructed(this);
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  EntitySpawnReason reason, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, spawnData);
        // Always right-handed, so the main hand is the right hand for the animations and for
        // ProjectileUtil's hand lookup.
        setLeftHanded(false);
        equipGear();
        // spawn eggs, commands and dispensers bind to the nearest village
        if (reason == EntitySpawnReason.SPAWN_ITEM_USE
                || reason == EntitySpawnReason.COMMAND
                || reason == EntitySpawnReason.DISPENSER) {
            // Binds only when the ledger finds a village within HOME_RADIUS; other spawn reasons,
            // and misses, leave the guard unbound here.
            VillageGuardLedger.get(level.getLevel())
                    .nearestVillage(blockPosition(), HOME_RADIUS).ifPresent(this::bindToVillage);
        }
        return data;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        // Dropped before the base step runs so no goal keeps chasing a player whose offence has
        // lapsed.
        if (getTarget() instanceof Player player && !stillOffending(player)) {
            setTarget(null); // the offence is over
        }
        super.customServerAiStep(level);
        // Counts up only while there is no target and stops at RELAX_TICKS, so it cannot overflow;
        // any target resets it to zero.
        noTargetTicks = getTarget() == null
                ? Math.min(noTargetTicks + 1, GuardRules.RELAX_TICKS) : 0;
        applyStance(chooseStance());
    }

    // reporting ----------------------------------------------------------

    @Override
    public void tick() {
        // Reporting runs only on the server, only for a bound guard and only while it is alive.
        super.tick();
        if (level() instanceof ServerLevel server && home.isPresent() && isAlive()) {
            reportPosition(server, home.get());
        }
    }

    private void reportPosition(ServerLevel level, BlockPos anchor) {
        VillageGuardLedger ledger = VillageGuardLedger.get(level);
        long chunk = ChunkPos.pack(blockPosition());
        // With a chunk-sized move, a guard walking across two chunk borders sends two sightings
        // instead of one per tick.
        if (chunk != sightedChunk) {
            // report chunk crossings, not a per-tick heartbeat
            ledger.sighted(anchor, getUUID(), chunk);
            sightedChunk = chunk;
        }
        // When the countdown expires it is refilled before the check, so a failed rebind is simply
        // retried HOME_CHECK_TICKS ticks later.
        if (--homeCheck <= 0) {
            homeCheck = HOME_CHECK_TICKS;
            if (ledger.village(anchor).isEmpty()) {
                // the village is gone: rebind to the home the ledger has for this guard
                ledger.homeOf(getUUID()).ifPresent(this::bindToVillage);
            }
        }
    }

    // leaving ------------------------------------------------------------

    @Override
    public void die(DamageSource damage) {
        super.die(damage);
        if (level() instanceof ServerLevel server) {
            leaveRoster(server);
        }
    }

    /**
     * Chunk unload/save is not a departure. Only real destruction paths leave
     * the ledger.
     */
    @Override
    public void remove(Entity.RemovalReason reason) {
        // Unloading to a chunk and changing dimension do not destroy the entity, so only killed or
        // discarded guards leave the roster here.
        super.remove(reason);
        if (reason.shouldDestroy() && level() instanceof ServerLevel server) {
            leaveRoster(server);
        }
    }

    @Override
    protected void removeAfterChangingDimensions() {
        // A dimension change counts as leaving, even though remove skipped it.
        super.removeAfterChangingDimensions();
        if (level() instanceof ServerLevel server) {
            leaveRoster(server);
        }
    }

    private void leaveRoster(ServerLevel level) {
        VillageGuardLedger ledger = VillageGuardLedger.get(level);
        // The ledger's record of the home wins; the guard's own home is only a fallback, and with
        // neither nothing is reported.
        Optional<BlockPos> anchor = ledger.homeOf(getUUID()).or(() -> home);
        anchor.ifPresent(bell -> ledger.guardLost(bell, getUUID(), level.getGameTime()));
    }

    // persistence --------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the bell position is saved.
        home.ifPresent(bell -> output.store(TAG_HOME, BlockPos.CODEC, bell));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing tag reads back as empty, so an unbound guard stays unbound after loading.
        home = input.read(TAG_HOME, BlockPos.CODEC);
        // Puts the wander limit around the bell back in place after loading.
        home.ifPresent(bell -> setHomeTo(bell, HOME_RADIUS));
    }

    // animation ----------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A four-tick blend between loops; an aggressive guard runs while a calm one walks.
        controllers.add(new AnimationController<>("main", 4, test -> {
            if (test.isMoving()) {
                return test.setAndContinue(isAggressive() ? RUN : WALK);
            }
            return test.setAndContinue(IDLE);
        }));
        // RELAXED stops the controller so no arm pose is held.
        controllers.add(new AnimationController<>("stance", 3, test -> switch (stance()) {
            case RELAXED -> PlayState.STOP;
            case HALBERD -> test.setAndContinue(HALBERD_HOLD);
            case CROSSBOW -> test.setAndContinue(chargingCrossbow() ? CROSSBOW_CHARGE : CROSSBOW_HOLD);
            case SHIELD -> test.setAndContinue(SHIELD_RAISE);
        }));
        // The state handler always stops, so this controller plays only what triggerAnim starts;
        // the names "draw", "swing" and "fire" must match the triggerAnim calls.
        controllers.add(new AnimationController<GuardVillagerEntity>("action", 0, test -> PlayState.STOP)
                .triggerableAnim("draw", DRAW)
                .triggerableAnim("swing", HALBERD_SWING)
                .triggerableAnim("fire", CROSSBOW_FIRE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
