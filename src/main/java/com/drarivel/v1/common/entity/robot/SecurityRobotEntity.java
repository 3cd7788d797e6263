package com.drarivel.v1.common.entity.robot;

import com.drarivel.v1.common.block.SecurityTerminalBlock;
import com.drarivel.v1.common.block.SecurityTerminalBlockEntity;
import com.drarivel.v1.common.entity.guard.GuardVillagerEntity;
import com.drarivel.v1.common.power.PowerBuffer;
import com.drarivel.v1.common.power.PowerPort;
import com.drarivel.v1.common.power.PowerRatings;
import com.drarivel.v1.common.registry.CherrySounds;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Security Robot. It holds a post, links to a nearby Security Terminal for power and its member list,
 * and runs its sentry logic through {@link RobotSentry}; the policy itself lives in {@link SecurityRules}.
 */
public class SecurityRobotEntity extends PathfinderMob implements GeoEntity {

    // --- Tuning ---
    public static final double MAX_HEALTH = 40.0;
    public static final double ARMOR = 10.0;
    public static final double KNOCKBACK_RESISTANCE = 0.8;
    public static final double MOVEMENT_SPEED = 0.25;
    public static final double FOLLOW_RANGE = 16.0;

    /** The synced sentry state ({@link SentryState} ordinal), read by the animation controllers on the client. */
    static final EntityDataAccessor<Integer> DATA_SENTRY =
            SynchedEntityData.defineId(SecurityRobotEntity.class, EntityDataSerializers.INT);

    // --- Animation ---
    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.security_robot.idle");
    public static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.security_robot.walk");
    /** The salute: plays once and holds. */
    public static final RawAnimation SALUTE = RawAnimation.begin().thenPlayAndHold("animation.security_robot.salute");
    /** The alarm loop. */
    public static final RawAnimation ALARM = RawAnimation.begin().thenLoop("animation.security_robot.alarm");
    /** The aim pose: plays once and holds. ENGAGE holds this while {@link #FIRE} is triggered on top. */
    public static final RawAnimation AIM = RawAnimation.begin().thenPlayAndHold("animation.security_robot.aim");
    /** The one-shot fire trigger. */
    public static final RawAnimation FIRE = RawAnimation.begin().thenPlay("animation.security_robot.fire");

    // --- NBT ---
    private static final String TAG_DEPLOYER = "Deployer";
    private static final String TAG_POST = "Post";
    private static final String TAG_TERMINAL = "Terminal";
    /** Her battery ({@link PowerPort} / {@link PowerBuffer}). */
    public static final String TAG_BATTERY = "Battery";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /** Her sentry logic: what she's tracking and the warn-before-fire clocks. */
    private final RobotSentry sentry = new RobotSentry(this);

    private Optional<UUID> deployer = Optional.empty();
    private Optional<BlockPos> post = Optional.empty();
    /** The Security Terminal she is linked to (empty while unlinked). */
    private Optional<BlockPos> terminal = Optional.empty();

    /** Her battery, topped up by the linked terminal while in charge reach. */
    private final PowerPort power = new PowerPort(
            new PowerBuffer(PowerRatings.ROBOT_BATTERY, PowerRatings.ROBOT_CHARGE),
            this::blockPosition, this::isRemoved, false);

    /**
     * She starts full; a saved robot's stored charge replaces this in readAdditionalSaveData,
     * which falls back to the same 400,000 when no battery tag is present.
     */
    public SecurityRobotEntity(final EntityType<? extends SecurityRobotEntity> type, final Level level) {
        super(type, level);
        // She starts with a full battery.
        power.buffer().setStored(PowerRatings.ROBOT_BATTERY);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ARMOR, ARMOR)
                .add(Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE);
    }

    // --- Sentry state ---

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // The state travels as an ordinal, so the order of SentryState's constants is what the
        // client decodes. Reordering them changes which pose a synced number means.
        entityData.define(DATA_SENTRY, SentryState.SCAN.ordinal());
    }

    /** The robot's current sentry state. */
    public SentryState sentryState() { return SentryState.byId(entityData.get(DATA_SENTRY)); }

    public void setSentryState(final SentryState state) {
        entityData.set(DATA_SENTRY, state.ordinal());
    }

    @Override
    protected void registerGoals() {
        // A lower number means higher priority. Sentry work outranks returning to post, and
        // returning to post outranks patrolling and idle looking.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new RobotSentryGoal(this));
        goalSelector.addGoal(2, new ReturnToPostGoal(this, 0.8D));
        goalSelector.addGoal(3, new RobotPatrolGoal(this, 0.6D));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
    }

    /** Removes every goal and target goal, for tests. */
    public void clearGoalsForTest() {
        goalSelector.removeAllGoals(goal -> true);
        targetSelector.removeAllGoals(goal -> true);
    }

    // --- Sentry brain ---

    @Override
    protected void customServerAiStep(final ServerLevel level) {
        super.customServerAiStep(level);
        // No post yet: anchor here.
        if (post.isEmpty()) {
            // Runs once, on the first AI step of a robot that was never given a post, for example
            // one loaded or spawned without a deploy. It anchors her at her current block with no
            // deployer and resolves a terminal link.
            deploy(Optional.empty(), blockPosition());
        }
        if (active()) {
            sentry.tick(level, level.getGameTime());
        }
    }

    // --- Charge + upkeep ---

    @Override
    public void tick() {
        super.tick();
        // Charging and upkeep happen on the server only, and not for a robot already removed this
        // tick.
        if (level() instanceof ServerLevel server && !isRemoved()) {
            // Charging comes before power.tick, so charge drawn this tick is already in the buffer
            // when the port ticks.
            chargeFromTerminal(server);
            power.tick(server);
        }
    }

    /** Top her battery up from the linked Security Terminal when it is within charge reach and its chunk is
     *  loaded, crediting the moved amount to the terminal's power source. */
    void chargeFromTerminal(final ServerLevel level) {
        if (terminal.isEmpty()) { return; }
        final BlockPos at = terminal.get();
        // Charge reach is measured from the terminal's block centre to her current position, not
        // to her post. A robot that patrols beyond 16 blocks stops charging until she comes back.
        if (!SecurityRules.withinCharge(Vec3.atCenterOf(at).distanceTo(position()))) { return; }
        // getChunkNow returns null for an unloaded chunk and does not load one, so a far terminal
        // never forces a chunk load. ">> 4" turns block coordinates into chunk coordinates.
        final LevelChunk chunk = level.getChunkSource().getChunkNow(at.getX() >> 4, at.getZ() >> 4);
        if (chunk != null && chunk.getBlockEntity(at) instanceof SecurityTerminalBlockEntity block) {
            final long got = block.chargeRobot(power.buffer().demand());
            // Only an amount that actually moved is credited to the terminal's source. A zero
            // transfer records nothing.
            if (got > 0L) {
                power.creditExternal(block.power().source(), got);
            }
        }
    }

    /** Her power port. */
    public PowerPort power() { return power; }

    /** The battery readout: charge percentage and power description. */
    public Component readout() {
        // permille / 10 is integer division, so 875 permille shows as "87%".
        return Component.translatable("message.cherry.security_robot.battery",
                power.buffer().permille() / 10 + "%", power.describe(PowerRatings.STUN_SHOT));
    }

    /** A bare main-hand right-click shows her battery readout; anything else falls through to vanilla. */
    @Override
    protected InteractionResult mobInteract(final Player player, final InteractionHand hand) {
        // Only a bare main hand shows the readout. A held item or an off-hand click goes to the
        // vanilla handling.
        if (hand == InteractionHand.MAIN_HAND && player.getItemInHand(hand).isEmpty()) {
            if (player instanceof ServerPlayer server) {
                server.sendOverlayMessage(readout());
            }
            // SUCCESS is returned on both sides, so the client also treats the click as handled
            // even though only the server sends the message.
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    /** A spawn that didn't come through {@link #deploy} is anchored where it stands, with no deployer. */
    @Override
    public @Nullable SpawnGroupData finalizeSpawn(final ServerLevelAccessor level, final DifficultyInstance difficulty,
            final EntitySpawnReason reason, @Nullable final SpawnGroupData spawnGroupData) {
        final SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, spawnGroupData);
        // A deploy that ran before this spawn step has already set the post, and this leaves it
        // untouched.
        if (post.isEmpty()) {
            deploy(Optional.empty(), blockPosition());
        }
        return data;
    }

    // --- Deployment, the link, and the policy ---

    public Optional<UUID> deployer() { return deployer; }
    public Optional<BlockPos> post() { return post; }
    /** The Security Terminal she is currently linked to (empty when unlinked). */
    public Optional<BlockPos> linkedTerminal() { return terminal; }

    /** Record who deployed her and where her post stands, tether her to it, make her persistent, and link
     *  to the nearest eligible Security Terminal. */
    public void deploy(final Optional<UUID> deployer, final BlockPos post) {
        // An immutable copy, so a mutable position passed in cannot later move her post.
        final BlockPos at = post.immutable();
        this.deployer = deployer;
        this.post = Optional.of(at);
        keepPost(at);
        setPersistenceRequired();
        // findTerminal reads this.post and this.deployer, so both must be assigned before this
        // line.
        linkTerminal(findTerminal().orElse(null));
    }

    /** Tether her home to {@code post} within {@link SecurityRules#POST_RADIUS} blocks. */
    void keepPost(final BlockPos post) {
        setHomeTo(post, SecurityRules.POST_RADIUS);
    }

    /** Link her to a Security Terminal, or clear the link with null. */
    public void linkTerminal(@Nullable final BlockPos terminal) {
        this.terminal = Optional.ofNullable(terminal).map(BlockPos::immutable);
    }

    /** Re-link when unlinked or when the linked terminal has no registry entry; drop the registry entry and
     *  re-link when the terminal's chunk is loaded but its block is gone. Returns whether she is linked. */
    public boolean validateLink() {
        // The client has no registry, so it only reports the stored link.
        if (!(level() instanceof ServerLevel server)) { return linkedTerminal().isPresent(); }
        final SecurityRegistry registry = SecurityRegistry.get(server);
        // An empty link, or one whose terminal dropped out of the registry, is resolved again from
        // scratch.
        if (terminal.isEmpty() || registry.at(terminal.get()).isEmpty()) {
            relink();
            return terminal.isPresent();
        }
        // A registered terminal can still have lost its block.
        final BlockPos pos = terminal.get();
        final LevelChunk chunk = server.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        // An unloaded chunk cannot be checked, so the link is kept until the block can be seen.
        if (chunk == null || chunk.getBlockState(pos).getBlock() instanceof SecurityTerminalBlock) {
            return terminal.isPresent();
        }
        // The stale entry is removed first so that relink cannot choose the same vanished terminal
        // again.
        registry.remove(pos);
        relink();
        return terminal.isPresent();
    }

    /** The nearest registered terminal within link range of her post; with a deployer, only one listing
     *  the deployer as a member. */
    Optional<BlockPos> findTerminal() {
        if (!(level() instanceof ServerLevel server)) { return Optional.empty(); }
        // Before a post exists, her current block stands in as the search origin.
        final BlockPos from = post.orElse(blockPosition());
        final Vec3 centre = Vec3.atCenterOf(from);
        // The registry search is unbounded. The link range of 32 blocks from the post centre is
        // applied in the filter instead. A robot with no deployer accepts any terminal in range.
        return SecurityRegistry.get(server).nearest(from, Double.POSITIVE_INFINITY,
                candidate -> SecurityRules.withinLink(centre.distanceTo(
                        Vec3.atCenterOf(candidate.pos())))
                        && (deployer.isEmpty() || candidate.memberIds().contains(deployer.get())))
                .map(SecurityRegistry.Terminal::pos);
    }

    /** Re-resolve the terminal link now. */
    void relink() {
        linkTerminal(findTerminal().orElse(null));
    }

    /** Whether {@code player} is her deployer or a member of the linked terminal. */
    public boolean isRegistered(final UUID player) {
        return SecurityRules.isRegistered(player, deployer, linkedMembers());
    }

    /** The linked terminal's members from the registry (empty when unlinked or not registered). */
    private List<UUID> linkedMembers() {
        // On the client, or while unlinked, the member list is empty. Only the deployer then
        // counts as registered.
        if (terminal.isEmpty() || !(level() instanceof ServerLevel server)) { return List.of(); }
        return SecurityRegistry.get(server).at(terminal.get())
                .map(SecurityRegistry.Terminal::memberIds).orElse(List.<UUID>of());
    }

    /** Peaceful never targets anyone. */
    public boolean mayTarget(final Player player) {
        // Only the difficulty decides this; the player argument is not consulted.
        return level().getDifficulty() != Difficulty.PEACEFUL;
    }

    /** Whether she detects {@code player}: not creative or spectator, not registered, targeting allowed,
     *  within detect range and in line of sight. */
    public boolean detects(final ServerPlayer player) {
        // The cheap mode and membership checks run before the line-of-sight check.
        return SecurityRules.targetableMode(player.isCreative(), player.isSpectator())
                && !isRegistered(player.getUUID())
                && mayTarget(player)
                && SecurityRules.detects(distanceTo(player), hasLineOfSight(player));
    }

    /** An intruder is a server player she {@link #detects(ServerPlayer)}. */
    public boolean isIntruder(final LivingEntity candidate) {
        return candidate instanceof ServerPlayer player && detects(player);
    }

    /** She fights back against any living mob that isn't a defender's friend. */
    public boolean fightsBack(final LivingEntity attacker) {
        // Only mobs qualify, so a player who attacks her is never fought back through this check.
        return attacker instanceof Mob
                && attacker.isAlive()
                && !GuardVillagerEntity.isDefenderFriend(attacker);
    }

    /** Raise an alert against {@code intruder} while she is active. */
    public void alertTo(final ServerPlayer intruder) {
        if (active() && level() instanceof ServerLevel server) {
            sentry.alert(intruder, server.getGameTime());
        }
    }

    /** Play the scan sound at her eye height. */
    void soundSiren() {
        // A null player means the sound is sent to every nearby client, including any player who
        // caused it.
        level().playSound(null, getX(), getEyeY(), getZ(), CherrySounds.ROBOT_SCAN,
                SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    // --- Hooks ---

    /** Always active. */
    public boolean active() { return true; }

    /** Whether her battery holds at least 20,000 units. */
    public boolean powered() {
        return power.buffer().holds(PowerRatings.STUN_SHOT);
    }

    /** Who she is currently facing, or null. */
    @Nullable LivingEntity facing() {
        return sentry.facing();
    }

    /** The target she is engaging, or null. */
    public @Nullable LivingEntity engaged() {
        return sentry.engaged();
    }

    /** Never despawn. */
    public boolean removeWhenFarAway(final double distance) {
        return false;
    }

    /** She can't be leashed. */
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public void onLeashRemoved() {
        super.onLeashRemoved();
        // Releasing a leash resets the home restriction, so the post tether is restored
        // afterwards.
        post.ifPresent(this::keepPost); // re-apply the post tether
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    // --- Persistence ---

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Empty fields are not written, and reading an absent key yields empty. A robot saved
        // before deployment therefore loads with no post and anchors on its next AI step.
        if (deployer.isPresent()) { output.store(TAG_DEPLOYER, UUIDUtil.CODEC, deployer.get()); }
        if (post.isPresent()) { output.store(TAG_POST, BlockPos.CODEC, post.get()); }
        if (terminal.isPresent()) { output.store(TAG_TERMINAL, BlockPos.CODEC, terminal.get()); }
        power.save(output, TAG_BATTERY);
    }

    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
        super.readAdditionalSaveData(input);
        deployer = input.read(TAG_DEPLOYER, UUIDUtil.CODEC);
        post = input.read(TAG_POST, BlockPos.CODEC);
        terminal = input.read(TAG_TERMINAL, BlockPos.CODEC);
        power.load(input, TAG_BATTERY, PowerRatings.ROBOT_BATTERY);
        // The home tether itself is not saved, so it is rebuilt from the stored post.
        post.ifPresent(this::keepPost); // re-apply the post tether on load
    }

    // --- Animation ---

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        // This base layer always plays, walking while moving and idle otherwise, with a 4-tick
        // blend between them.
        controllers.add(new AnimationController<>("main", 4,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        controllers.add(new AnimationController<>("sentry", 3, state -> switch (sentryState()) {
            // Pose per sentry state; SCAN plays nothing here.
            case SALUTE -> state.setAndContinue(SALUTE);
            case WARN -> state.setAndContinue(ALARM);
            case ENGAGE -> state.setAndContinue(AIM);
            // In SCAN this controller plays nothing, which leaves only the base walk or idle layer
            // visible.
            case SCAN -> PlayState.STOP;
        }));
        // This controller never plays on its own. It only runs FIRE when the server triggers
        // "fire".
        controllers.add(new AnimationController<>("action", 0, state -> PlayState.STOP)
                .triggerableAnim("fire", FIRE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
