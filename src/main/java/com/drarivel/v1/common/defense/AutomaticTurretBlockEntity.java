package com.drarivel.v1.common.defense;

import com.drarivel.v1.common.CherryClientHooks;
import com.drarivel.v1.common.block.CherryBlockEntities;
import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.CherryDefenseAndTransitComponents;
import com.drarivel.v1.common.component.FirearmState;
import com.drarivel.v1.common.firearm.CherryFirearmItem;
import com.drarivel.v1.common.firearm.FirearmDischarge;
import com.drarivel.v1.common.firearm.FirearmMagazines;
import com.drarivel.v1.common.firearm.FirearmRules;
import com.drarivel.v1.common.firearm.FirearmSounds;
import com.drarivel.v1.common.firearm.FirearmType;
import com.drarivel.v1.common.power.CherryPower;
import com.drarivel.v1.common.power.PowerBuffer;
import com.drarivel.v1.common.power.PowerPort;
import com.drarivel.v1.common.power.PowerRatings;
import com.drarivel.v1.common.registry.CherryDamageTypes;
import com.drarivel.v1.common.registry.CherrySounds;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The automatic turret: a gun slot, four magazine slots feeding a reserve of
 * rounds, a power port and an owner. Server side it settles the gun, tracks,
 * and fires; the firearm state lives as a component on the {@link ItemStack}
 * in slot 0.
 */
public class AutomaticTurretBlockEntity extends BlockEntity implements GeoBlockEntity, WorldlyContainer, MenuProvider {
    /** The gun sits here; magazines feed from slots 1–4. */
    public static final int GUN_SLOT = 0;
    public static final int[] MAGAZINE_SLOTS = {1, 2, 3, 4};
    public static final int SIZE = 5;

    /** Scan cadence in ticks; acquisition is amortized, firing is not. */
    public static final int SCAN_INTERVAL = 10;

    /** Minimum ticks between syncs caused by pose change alone. */
    public static final int SYNC_INTERVAL = 2;
    /** At least this many ticks between servo whirs. */
    public static final int SERVO_REPEAT_TICKS = 12;
    public static final int STATUS_INTERVAL = 20;

    /** Pose change in degrees that counts as movement for syncing and servo sounds. */
    static final double SYNC_ANGLE = 0.5;

    /**
     * These keys are written to saves, so renaming one drops the stored value on load.
     */
    private static final String TAG_OWNER = "Owner";
    private static final String TAG_OWNER_NAME = "OwnerName";
    private static final String TAG_RESERVE = "Reserve";
    private static final String TAG_FED = "Fed";
    private static final String TAG_YAW = "Yaw";
    private static final String TAG_ELEVATION = "Elevation";
    private static final String TAG_POWER = "Power";
    private static final String TAG_GUN = "Gun";
    private static final String TAG_TARGET_ID = "TargetId";
    private static final String TAG_STATE = "State";
    private static final String TAG_SHOTS = "Shots";

    /** Turret status, synced and shown by ordinal. */
    public enum State {
        /**
         * Ordinals go over the wire and into the update tag, and the menu reads them by number.
         * Reordering or inserting values changes what clients show and what older saves load as.
         */
        NO_GUN, NO_MAGAZINE, OUT_OF_AMMO, NO_POWER, IDLE, TRACKING, ENGAGING
    }

    /** Number of values the menu reads. */
    private static final int MENU_DATA_COUNT = 10;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
    /**
     * The buffer is sized for the engaging draw, the one shown in the menu.
     */
    private final PowerPort power = new PowerPort(PowerBuffer.forDraw(PowerRatings.TURRET_FIRE),
            () -> this.worldPosition, this::isRemoved, true);

    private Optional<UUID> owner = Optional.empty();
    private String ownerName = "";
    private int reserve;
    private boolean fed;
    private double yaw;
    private double elevation;
    private State state = State.NO_GUN;
    private @Nullable LivingEntity targetEntity;
    private int shots;
    private int syncs;
    private FirearmDischarge.@Nullable Volley lastVolley;
    /**
     * Starting at Long.MIN_VALUE / 4 makes the first "now - lastScan >= SCAN_INTERVAL" check pass
     * at once. The subtraction cannot overflow, as it would when starting from Long.MIN_VALUE
     * itself.
     */
    private long lastScan = Long.MIN_VALUE / 4;
    private long lastServo = Long.MIN_VALUE / 4;

    // Anti-spam sync state: debounce on gun identity, target identity, state
    // identity, and half-degree pose deltas with a rate cap while motion is
    // continuous.
    private ItemStack syncedGun = ItemStack.EMPTY;
    /**
     * This starts at -2 because -1 already means "no target". The first syncIfNeeded therefore
     * always sees a change and sends.
     */
    private int syncedTargetId = -2;
    private State syncedState = State.NO_GUN;
    private double syncedYaw;
    private double syncedElevation;
    private long syncedAt = Long.MIN_VALUE / 4;

    // The first load snaps the display to the pose instead of swinging into it.
    private boolean everLoaded;
    private boolean snapPending;
    // Client-side interpolated pose; only stepDisplay writes these.
    private float displayYaw;
    private float displayElevation;
    private float prevDisplayYaw;
    private float prevDisplayElevation;
    // Target entity id as received from the server; -1 for none.
    private int clientTargetId = -1;

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return menuValue(index);
        }

        @Override
        public void set(int index, int value) {
            // The menu never writes back.
        }

        @Override
        public int getCount() {
            return MENU_DATA_COUNT;
        }
    };

    public AutomaticTurretBlockEntity(BlockPos pos, BlockState state) {
        super(CherryBlockEntities.AUTO_TURRET, pos, state);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AutomaticTurretBlockEntity turret) {
        // The tick runs only on a ServerLevel and uses the game time as its clock.
        if (level instanceof ServerLevel sl) turret.tickServer(sl, sl.getGameTime());
    }

    /**
     * Client half: step the display toward the synced pose, then run the
     * client hook.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, AutomaticTurretBlockEntity turret) {
        turret.stepDisplay();
        CherryClientHooks.turretClientTick.accept(turret);
    }

    /**
     * One server tick: power, feed, gun settling and reload, target
     * acquisition, aiming, power draw, firing, then sync.
     */
    private void tickServer(ServerLevel level, long now) {
        if (!active()) {
            targetEntity = null;
            return;
        }
        power.tick(level);
        feed();
        FirearmType type = type();
        if (type == null) {
            state = State.NO_GUN;
            targetEntity = null;
            syncIfNeeded(level, now);
            return;
        }

        ItemStack gun = items.get(GUN_SLOT);
        Vec3 pivot = AutoTurretAim.pivot(worldPosition, facing());
        FirearmState stored = CherryFirearmItem.state(gun);
        FirearmState settled = FirearmRules.settle(type, stored, now);
        // The component is written only when settling changed it. This keeps syncedGun matching,
        // so idle ticks do not force syncs.
        if (!settled.equals(stored)) gun.set(CherryDataComponents.FIREARM_STATE, settled);
        handlingSounds(level, type, settled, now, pivot);

        // The turret needs a magazine fed since the gun was mounted. Until one has been fed,
        // nothing is tracked, even if the gun still holds rounds.
        if (!TurretRules.armed(true, fed)) {
            state = State.NO_MAGAZINE;
            targetEntity = null;
            syncIfNeeded(level, now);
            return;
        }
        // An empty or reload-needing gun is out of ammo only when the reserve cannot fill a whole
        // magazine. A partial reserve is never loaded.
        if (TurretRules.needsReload(settled) && reserve < type.capacity()) {
            state = State.OUT_OF_AMMO;
            targetEntity = null;
            syncIfNeeded(level, now);
            return;
        }
        // Reload draws from the reserve and reuses the new state for the rest of this tick, so the
        // gun cannot fire on the same tick it starts reloading.
        if (TurretRules.mayReload(reserve, type, settled)) {
            FirearmState reloading = FirearmRules.reload(type, settled, now);
            gun.set(CherryDataComponents.FIREARM_STATE, reloading);
            settled = reloading;
            reserve = TurretRules.afterReload(reserve, type);
            FirearmSounds.playAt(level, pivot, CherrySounds.FIREARM_MAG_OUT, SoundSource.BLOCKS,
                    FirearmSounds.HANDLING_VOLUME, level.getRandom());
            setChanged();
        }

        double range = TurretRules.acquisitionRange(type);
        AutoTurretAim.MountFrame frame = AutoTurretAim.frame(facing());
        // A target leaving range or arc is dropped; the scan resumes from
        // wherever the barrel stands.
        if (targetEntity != null && !stillTargetable(level, pivot, frame, range)) targetEntity = null;
        if (targetEntity == null && now - lastScan >= SCAN_INTERVAL) {
            lastScan = now;
            // The scan starts from the current barrel pose, so a target near where the barrel
            // points can be found first.
            targetEntity = TurretTargeting.scan(level, worldPosition, facing(),
                    new AutoTurretAim.Pose(yaw, elevation), range);
        }

        LivingEntity target = targetEntity;
        if (target == null) {
            state = State.IDLE;
            syncIfNeeded(level, now);
            return;
        }

        Vec3 aim = target.getBoundingBox().getCenter();
        Vec3 toTarget = aim.subtract(pivot);
        AutoTurretAim.Pose pose = new AutoTurretAim.Pose(yaw, elevation);
        AutoTurretAim.Solution goal = AutoTurretAim.solve(frame, toTarget, pose.yaw());
        AutoTurretAim.Pose newPose = AutoTurretAim.step(pose, goal);
        // The turret is engaging once the new pose is within 2° of the target. Tracking alone
        // never fires.
        boolean engaging = AutoTurretAim.offTarget(frame, newPose, toTarget) <= AutoTurretAim.ON_TARGET;

        // Power: draw the full rate; an engaging turret short of it may still
        // track on the smaller draw, but holds fire.
        boolean holdFire = false;
        // The full draw is tried first. If it fails while engaging, the 2500 fallback keeps the
        // turret aiming but holds fire. Without engagement, a failed draw leaves the pose
        // unchanged this tick.
        if (!power.buffer().draw(TurretRules.draw(true, engaging))) {
            if (engaging && power.buffer().draw(PowerRatings.TURRET_TRACK)) {
                holdFire = true;
            } else {
                state = State.NO_POWER;
                syncIfNeeded(level, now);
                return;
            }
        }

        // Yaw movement is measured through wrap, so a turn from 359° to 1° counts as 2° and not
        // 358°. Elevation does not wrap because it is clamped.
        double moved = Math.abs(AutoTurretAim.wrap(newPose.yaw() - pose.yaw()))
                + Math.abs(newPose.elevation() - pose.elevation());
        yaw = newPose.yaw();
        elevation = newPose.elevation();
        // The servo sound needs both real motion (at least SYNC_ANGLE) and SERVO_REPEAT_TICKS
        // since the last whir, so small jitter stays silent.
        if (moved >= SYNC_ANGLE && now - lastServo >= SERVO_REPEAT_TICKS) {
            soundServo(level, pivot);
            lastServo = now;
        }

        Vec3 muzzle = AutoTurretAim.muzzle(worldPosition, facing(), newPose);
        // Firing needs all of these: on target, full power, a gun ready to fire, and a clear line
        // from the muzzle. The line is cast from the muzzle and not the pivot.
        if (engaging && !holdFire && FirearmRules.canFire(type, settled, now)
                && TurretTargeting.clearShot(level, muzzle, aim, target) == TurretTargeting.Shot.CLEAR) {
            double spread = FirearmRules.spreadDegrees(type, settled, now, true);
            // The fired state is stored before the volley, so the gun's new state is already in
            // place when the volley runs.
            gun.set(CherryDataComponents.FIREARM_STATE, FirearmRules.fire(type, settled, now));
            DamageSource source = new DamageSource(CherryDamageTypes.holder(level, CherryDamageTypes.TURRET), muzzle);
            lastVolley = FirearmDischarge.volley(level, muzzle, aim.subtract(muzzle), spread,
                    level.getRandom(), type, null, TurretTargeting::spares, source, now);
            // The shot count feeds the update tag, and clients never let it go backwards.
            shots++;
            FirearmSounds.playAt(level, muzzle, fireSound(type), SoundSource.BLOCKS, FirearmSounds.fireVolume(type),
                    level.getRandom());
            setChanged();
        }

        // The state is set after the shot, so a hold-fire tick still reports ENGAGING.
        state = engaging ? State.ENGAGING : State.TRACKING;
        syncIfNeeded(level, now);
    }

    /** The persisted target, judged against this tick's range and arc. */
    private boolean stillTargetable(ServerLevel level, Vec3 pivot, AutoTurretAim.MountFrame frame, double range) {
        LivingEntity target = targetEntity;
        if (target == null || !target.isAlive() || target.isRemoved() || target.level() != level
                || !TurretTargeting.mayTarget(target)) {
            return false;
        }
        Vec3 centre = target.getBoundingBox().getCenter();
        return pivot.distanceTo(centre) <= range
                && AutoTurretAim.solve(frame, centre.subtract(pivot), yaw).reachable();
    }

    /**
     * Magazine feed: while the reserve has room, one magazine from the first
     * matching stack in slots 1–4 is consumed and its capacity joins the
     * reserve. Never from the gun slot.
     */
    private void feed() {
        FirearmType type = type();
        // Magazines feed only while TurretRules allows more reserve. A full reserve leaves the
        // slots untouched.
        if (type == null || !TurretRules.mayFeed(reserve, type)) return;
        for (int slot : MAGAZINE_SLOTS) {
            ItemStack stack = items.get(slot);
            if (FirearmMagazines.isMagazineFor(stack, type)) {
                // Exactly one magazine is used per tick, and the slot is reset to EMPTY once it
                // runs out.
                stack.shrink(1);
                if (stack.isEmpty()) items.set(slot, ItemStack.EMPTY);
                reserve += type.capacity();
                fed = true;
                setChanged();
                return;
            }
        }
    }

    /** Reload and cycling sounds, timed on the server — see {@link FirearmSounds}. */
    private void handlingSounds(ServerLevel level, FirearmType type, FirearmState state, long now, Vec3 pivot) {
        switch (state.busy()) {
            case RELOAD_TACTICAL, RELOAD_EMPTY -> {
                long total = FirearmRules.duration(type, state.busy());
                long elapsed = now - (state.busyUntil() - total);
                // Elapsed time is rebuilt from busyUntil minus the full duration, and exact
                // equality makes each sound play on a single tick. For example, with a total of 40
                // ticks the mag-in sound plays at tick 26 and the bolt release at tick 35. If a
                // tick is skipped, that sound is lost.
                if (elapsed == Math.round(total * FirearmSounds.MAG_IN_FRACTION)) {
                    FirearmSounds.playAt(level, pivot, CherrySounds.FIREARM_MAG_IN, SoundSource.BLOCKS,
                            FirearmSounds.HANDLING_VOLUME, level.getRandom());
                }
                if (state.busy() == FirearmState.Busy.RELOAD_EMPTY
                        && elapsed == total - FirearmSounds.BOLT_RELEASE_LEAD_TICKS) {
                    FirearmSounds.playAt(level, pivot, CherrySounds.FIREARM_BOLT_RELEASE, SoundSource.BLOCKS,
                            FirearmSounds.HANDLING_VOLUME, level.getRandom());
                }
            }
            case CYCLE -> {
                // The cycling sound plays exactly 4 ticks after the last shot, and only while the
                // state is CYCLE.
                if (now - state.lastShot() == FirearmSounds.CYCLE_SOUND_TICKS) {
                    FirearmSounds.playAt(level, pivot, FirearmSounds.cycle(type), SoundSource.BLOCKS,
                            FirearmSounds.HANDLING_VOLUME, level.getRandom());
                }
            }
            default -> {
            }
        }
    }

    /** Fire sound for the mounted gun's type. */
    Holder<SoundEvent> fireSound(FirearmType type) {
        return FirearmSounds.fire(type);
    }

    /** Servo whirr played at the pivot on motion bursts. */
    void soundServo(ServerLevel level, Vec3 at) {
        level.playSound(null, at.x, at.y, at.z, CherrySounds.AUTO_TURRET_SERVO, SoundSource.BLOCKS, 1f, 1f);
    }

    /** Debounced sync: gun/target/state changes immediately, pose on deltas while moving. */
    private void syncIfNeeded(ServerLevel level, long now) {
        int targetId = targetEntity == null ? -1 : targetEntity.getId();
        boolean changed = !ItemStack.matches(syncedGun, items.get(GUN_SLOT))
                || targetId != syncedTargetId
                || state != syncedState;
        if (!changed) {
            double moved = Math.abs(AutoTurretAim.wrap(yaw - syncedYaw))
                    + Math.abs(elevation - syncedElevation);
            // A pose change alone syncs at most every SYNC_INTERVAL ticks. Gun, target or state
            // changes skip that cap.
            changed = moved >= SYNC_ANGLE && now - syncedAt >= SYNC_INTERVAL;
        }
        if (changed) sync(level, now);
    }

    private void sync(ServerLevel level, long now) {
        // A copy is kept so that later in-place changes to the gun stack still compare as
        // different.
        syncedGun = items.get(GUN_SLOT).copy();
        syncedTargetId = targetEntity == null ? -1 : targetEntity.getId();
        syncedState = state;
        syncedYaw = yaw;
        syncedElevation = elevation;
        syncedAt = now;
        syncs++;
        setChanged();
        // The update goes to clients without neighbour updates.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Client tick: step the display toward the latest synced pose. After the
     * first load the display snaps straight to the pose, with no
     * interpolation from the previous values.
     */
    private void stepDisplay() {
        // Until the first update tag arrives, the pose is unknown, so the display is not stepped.
        if (!everLoaded) return;
        prevDisplayYaw = displayYaw;
        prevDisplayElevation = displayElevation;
        if (snapPending) {
            snapPending = false;
            displayYaw = (float) yaw;
            displayElevation = (float) elevation;
            // Setting the previous values to the snapped pose as well keeps partial-tick lerp from
            // sweeping in from the old values.
            prevDisplayYaw = displayYaw;
            prevDisplayElevation = displayElevation;
            return;
        }
        AutoTurretAim.Pose next = AutoTurretAim.step(new AutoTurretAim.Pose(displayYaw, displayElevation),
                new AutoTurretAim.Solution(yaw, elevation, true));
        displayYaw = (float) next.yaw();
        displayElevation = (float) next.elevation();
    }

    /** Wrap-aware: the render path sees the shortest spin, never the teleport. */
    public float displayYaw(float partialTick) {
        // rotLerp takes the short way across ±180°.
        return Mth.rotLerp(partialTick, prevDisplayYaw, displayYaw);
    }

    public float displayElevation(float partialTick) {
        return Mth.lerp(partialTick, prevDisplayElevation, displayElevation);
    }

    /** Target entity id as last synced to the client. */
    public int syncedTargetId() {
        return clientTargetId;
    }

    /** The mount direction; UP when the block state has no facing. */
    Direction facing() {
        BlockState block = getBlockState();
        // Block states without FACING use UP.
        return block.hasProperty(AutoTurretBlock.FACING) ? block.getValue(AutoTurretBlock.FACING) : Direction.UP;
    }

    /** Whether the turret runs; always true. */
    public boolean active() {
        return true;
    }

    // Owner: set by claim; gates opening and breaking.
    public Optional<UUID> owner() {
        return owner;
    }

    public void claim(UUID owner, String name) {
        this.owner = Optional.of(owner);
        this.ownerName = name;
        setChanged();
    }

    /** Opening the panel: the bound owner or a gamemaster. */
    public boolean mayOpen(Player player) {
        return mayOperate(owner, player);
    }

    /** Breaking: the same rule as opening. */
    public boolean mayBreak(Player player) {
        return mayOperate(owner, player);
    }

    /**
     * Is this player allowed past an owner gate — the bound owner or a
     * gamemaster. Static so it can be judged without a live block entity.
     */
    static boolean mayOperate(Optional<UUID> owner, Player player) {
        // && binds tighter than ||: this is either the stored owner matching or gamemaster
        // permission. With no owner set, only a gamemaster passes.
        return owner.isPresent() && owner.get().equals(player.getUUID())
                || player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    public ItemStack gun() {
        return items.get(GUN_SLOT);
    }

    /** Decoded from the mounted gun's stack; null when the slot is empty. */
    public @Nullable FirearmType type() {
        return CherryFirearmItem.typeOf(gun());
    }

    public int reserve() {
        return reserve;
    }

    public boolean fed() {
        return fed;
    }

    public float yaw() {
        return (float) yaw;
    }

    public float elevation() {
        return (float) elevation;
    }

    /** The current target's UUID, or null. */
    public @Nullable UUID target() {
        return targetEntity == null ? null : targetEntity.getUUID();
    }

    /** Lifetime shots fired. */
    public int shots() {
        return shots;
    }

    /** Number of syncs sent. */
    public int syncs() {
        return syncs;
    }

    /** The most recent volley. */
    public FirearmDischarge.@Nullable Volley lastVolley() {
        return lastVolley;
    }

    public PowerPort power() {
        return power;
    }

    public State state() {
        return state;
    }

    /** Test seam: set the barrel pose directly. */
    public void setPoseForTests(float yaw, float elevation) {
        this.yaw = AutoTurretAim.wrap(yaw);
        // Elevation is clamped to the same -10..90 range used on load.
        this.elevation = Math.max(AutoTurretAim.MIN_ELEVATION, Math.min(AutoTurretAim.MAX_ELEVATION, elevation));
        setChanged();
    }

    // MenuProvider ---------------------------------------------------------

    /** Power need shown in the menu: the engaging rate while engaging, else the tracking rate. */
    private long neededJoules() {
        return state == State.ENGAGING ? PowerRatings.TURRET_FIRE : PowerRatings.TURRET_TRACK;
    }

    /** Menu data values, computed live. */
    private int menuValue(int index) {
        FirearmType type = type();
        long needed = neededJoules();
        return switch (index) {
            case 0 -> state.ordinal();
            case 1 -> power.status(needed).ordinal();
            case 2 -> power.buffer().permille();
            case 3 -> reserve;
            case 4 -> {
                if (type == null) yield 0;
                FirearmState settled = FirearmRules.settle(type, CherryFirearmItem.state(gun()),
                        level == null ? 0 : level.getGameTime());
                yield settled.rounds();
            }
            case 5 -> power.link().ordinal();
            // The stored energy is split into two 16-bit halves so each menu value stays small;
            // the menu has to rebuild it as low | high << 16. For example, a full 50000 buffer
            // gives low 50000 and high 0, and 70000 would give low 4464 and high 1.
            case 6 -> (int) (power.buffer().stored() & 0xFFFF);
            // This is the upper half of the stored energy. Values above 32 bits are cut off, so
            // only stores under 2^32 survive the round trip.
            case 7 -> (int) ((power.buffer().stored() >>> 16) & 0xFFFF);
            case 8 -> (int) needed;
            // Index 9, and any other index, reports the grid reach.
            default -> CherryPower.gridReach();
        };
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.cherry.auto_turret");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new AutoTurretMenu(id, inventory, this, data, ContainerLevelAccess.create(level, worldPosition));
    }

    // WorldlyContainer -----------------------------------------------------

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // The gun is copied before removal, because removal may shrink or replace the same stack
        // and its type is needed to return the reserve.
        ItemStack before = slot == GUN_SLOT ? items.get(GUN_SLOT).copy() : ItemStack.EMPTY;
        ItemStack taken = ContainerHelper.removeItem(items, slot, amount);
        if (!taken.isEmpty()) {
            setChanged();
            // The reserve is returned only when the gun slot ends up empty, and only on the
            // server.
            if (slot == GUN_SLOT && items.get(GUN_SLOT).isEmpty() && level instanceof ServerLevel sl) {
                returnReserve(sl, before);
            }
        }
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack before = slot == GUN_SLOT ? items.get(GUN_SLOT).copy() : ItemStack.EMPTY;
        ItemStack taken = ContainerHelper.takeItem(items, slot);
        if (slot == GUN_SLOT && !taken.isEmpty() && level instanceof ServerLevel sl) returnReserve(sl, before);
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        ItemStack old = items.get(slot);
        // Setting the same instance again does not return the reserve. Only a different stack
        // replacing a non-empty gun does.
        if (slot == GUN_SLOT && old != stack && !old.isEmpty() && level instanceof ServerLevel sl) {
            returnReserve(sl, old.copy());
        }
        items.set(slot, stack);
        // The stored stack is capped in place to the container's stack limit.
        stack.limitSize(getMaxStackSize(stack));
        if (slot == GUN_SLOT && !stack.isEmpty() && level instanceof ServerLevel sl) {
            // Give the mounted gun its animatable id.
            GeoItem.getOrAssignId(stack, sl);
            // A newly mounted gun has to be fed again before it arms.
            fed = false;
            targetEntity = null;
        }
        setChanged();
    }

    /**
     * Gun pulled or replaced: the reserve returns as whole magazines, into
     * the magazine slots or dropped above the turret.
     */
    private void returnReserve(ServerLevel level, ItemStack oldGun) {
        FirearmType type = CherryFirearmItem.typeOf(oldGun);
        if (type != null) {
            // Only whole magazines come back. Any remainder of the reserve is cleared below.
            int count = TurretRules.magazinesIn(reserve, type);
            Item magazine = FirearmMagazines.magazine(type);
            if (magazine != null && count > 0) {
                ItemStack left = new ItemStack(magazine, count);
                for (int slot : MAGAZINE_SLOTS) {
                    ItemStack there = items.get(slot);
                    // The first pass tops up matching stacks. The second pass fills empty slots.
                    // Anything left over drops above the block.
                    if (!left.isEmpty() && ItemStack.isSameItemSameComponents(there, left)) {
                        int moved = Math.min(left.getCount(), there.getMaxStackSize() - there.getCount());
                        there.grow(moved);
                        left.shrink(moved);
                    }
                }
                for (int slot : MAGAZINE_SLOTS) {
                    if (!left.isEmpty() && items.get(slot).isEmpty()) {
                        int moved = Math.min(left.getCount(), left.getMaxStackSize());
                        items.set(slot, left.split(moved));
                    }
                }
                if (!left.isEmpty()) {
                    Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1.0,
                            worldPosition.getZ() + 0.5, left);
                }
            }
        }
        // The reserve and feed flag are cleared even when the old gun had no type or magazine.
        reserve = 0;
        fed = false;
        targetEntity = null;
        setChanged();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // A gun goes in only when the slot is empty, so swapping guns through automation never
        // happens.
        if (slot == GUN_SLOT) return items.get(GUN_SLOT).isEmpty() && CherryFirearmItem.typeOf(stack) != null;
        // A magazine is accepted only if it matches the mounted gun's type.
        return FirearmMagazines.isMagazineFor(stack, type());
    }

    @Override
    public boolean stillValid(Player player) {
        return mayOpen(player) && Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        items.clear();
        reserve = 0;
        fed = false;
        targetEntity = null;
        setChanged();
    }

    // Automation may insert magazines but takes nothing out.
    @Override
    public int[] getSlotsForFace(Direction side) {
        // The same shared array is returned from every face.
        return MAGAZINE_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    /**
     * Break in place: magazines fall as items. The reserve is not returned,
     * and the mounted gun is not dropped here.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level == null) return;
        for (int slot : MAGAZINE_SLOTS) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) {
                // Only the magazine slots drop here.
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
            }
        }
    }

    // Gun, reserve and pose travel as the turret slot component.
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        ItemStack gun = gun();
        components.set(CherryDefenseAndTransitComponents.TURRET_SLOT, new TurretSlotComponent(
                gun.isEmpty() ? Optional.empty() : Optional.of(ItemStackTemplate.fromNonEmptyStack(gun)),
                reserve, (float) yaw, (float) elevation));
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        TurretSlotComponent slot = components.getOrDefault(
                CherryDefenseAndTransitComponents.TURRET_SLOT, TurretSlotComponent.EMPTY);
        ItemStack gun = slot.mountedGun().map(ItemStackTemplate::create).orElse(ItemStack.EMPTY);
        // A component carrying a non-firearm stack leaves the gun slot empty.
        if (CherryFirearmItem.typeOf(gun) == null) gun = ItemStack.EMPTY;
        items.set(GUN_SLOT, gun);
        // The reserve is checked against the gun that was mounted.
        reserve = TurretRules.sanitizeReserve(slot.ammoRemaining(), CherryFirearmItem.typeOf(gun));
        fed = reserve > 0;
        yaw = slot.targetYaw();
        elevation = slot.targetPitch();
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // Items, reserve and pose already travel in the TURRET_SLOT component, so they are removed
        // from the tag to avoid holding them twice.
        output.discard("Items");
        output.discard(TAG_RESERVE);
        output.discard(TAG_YAW);
        output.discard(TAG_ELEVATION);
    }

    // GeckoLib: no animation controllers.
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    // Persistence ----------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        owner.ifPresent(uuid -> output.store(TAG_OWNER, UUIDUtil.CODEC, uuid));
        output.putString(TAG_OWNER_NAME, ownerName);
        output.putInt(TAG_RESERVE, reserve);
        output.putBoolean(TAG_FED, fed);
        output.putFloat(TAG_YAW, (float) yaw);
        output.putFloat(TAG_ELEVATION, (float) elevation);
        power.save(output, TAG_POWER);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Every slot is cleared first because loadAllItems only sets the slots present in the
        // input. Slots left out would otherwise keep their old stacks.
        for (int i = 0; i < SIZE; i++) items.set(i, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        // The update tag carries the gun under its own key.
        input.read(TAG_GUN, ItemStack.OPTIONAL_CODEC).ifPresent(gun -> items.set(GUN_SLOT, gun));
        owner = input.read(TAG_OWNER, UUIDUtil.CODEC);
        ownerName = input.getStringOr(TAG_OWNER_NAME, "");
        // The reserve is sanitized after the items load, so type() sees the new gun.
        reserve = TurretRules.sanitizeReserve(input.getIntOr(TAG_RESERVE, 0), type());
        fed = input.getBooleanOr(TAG_FED, reserve > 0);
        // Yaw is wrapped and elevation clamped to -10..90, the same ranges used by
        // setPoseForTests.
        yaw = AutoTurretAim.wrap(input.getFloatOr(TAG_YAW, 0f));
        elevation = Math.max(AutoTurretAim.MIN_ELEVATION,
                Math.min(AutoTurretAim.MAX_ELEVATION, input.getFloatOr(TAG_ELEVATION, 0f)));
        power.load(input, TAG_POWER, 0L);
        // Client display fields from the update tag.
        clientTargetId = input.getIntOr(TAG_TARGET_ID, -1);
        int ordinal = input.getIntOr(TAG_STATE, state.ordinal());
        State[] states = State.values();
        // An ordinal outside the enum keeps the current state.
        state = ordinal >= 0 && ordinal < states.length ? states[ordinal] : state;
        // The shot count never moves backwards.
        shots = Math.max(shots, input.getIntOr(TAG_SHOTS, 0));
        // Only the very first load snaps the display; later loads interpolate.
        if (!everLoaded) {
            everLoaded = true;
            snapPending = true;
        }
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        output.store(TAG_GUN, ItemStack.OPTIONAL_CODEC, gun());
        output.putFloat(TAG_YAW, (float) yaw);
        output.putFloat(TAG_ELEVATION, (float) elevation);
        // This is the entity id, which has meaning only within this session. -1 means no target.
        output.putInt(TAG_TARGET_ID, targetEntity == null ? -1 : targetEntity.getId());
        output.putInt(TAG_STATE, state.ordinal());
        output.putInt(TAG_SHOTS, shots);
        return output.buildResult();
    }
}
