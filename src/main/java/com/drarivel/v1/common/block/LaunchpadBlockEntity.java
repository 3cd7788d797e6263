/*
 * Runs one launch pad's docking state machine on the server and mirrors it to clients so the
 * GeckoLib controllers can pick animations from it. dock, beginCountdown and release move the pad
 * between IDLE_OPEN, DOCKED and LAUNCHING, and each ends in sync, which marks the entity dirty and
 * sends a block update carrying the saved fields. serverTick does nothing until a rocket id is
 * held; it then checks once a second that the rocket still exists near rocketBase and vents steam
 * while docked. The trench burn is stored as an absolute end tick, so nothing counts down and both
 * sides compare it with the current game time.
 */
package com.drarivel.v1.common.block;

import com.drarivel.v1.common.registry.CherryParticles;
import com.drarivel.v1.common.registry.CherrySounds;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The brain behind one launch pad: which rocket is docked, whether the
 * countdown has begun, and whether the exhaust trench is still burning.
 * State is decided on the server and synced to clients for the animations.
 */
public class LaunchpadBlockEntity extends BlockEntity implements GeoBlockEntity {

    public static final RawAnimation IDLE_OPEN =
            RawAnimation.begin().thenLoop("animation.launch_pad.idle_open");
    /**
     * Played once and held on its last frame, so the clamps stay shut for as long as the state
     * stays DOCKED.
     */
    public static final RawAnimation DOCKING_LOCK =
            RawAnimation.begin().thenPlayAndHold("animation.launch_pad.docking_lock");
    public static final RawAnimation LAUNCH_COUNTDOWN =
            RawAnimation.begin().thenPlayAndHold("animation.launch_pad.launch_countdown");
    public static final RawAnimation IGNITION =
            RawAnimation.begin().thenLoop("animation.launch_pad.ignition");

    /** How long the exhaust trench burns after a launch. */
    public static final int IGNITION_TICKS = 120;
    /** Ticks between steam releases while docked (~3 s). */
    public static final int STEAM_INTERVAL_TICKS = 60;

    /**
     * Keys for the saved data; loadAdditional falls back to defaults for missing keys, so renaming
     * one silently resets existing pads.
     */
    private static final String TAG_STATE = "pad_state";
    private static final String TAG_ROCKET = "rocket";
    private static final String TAG_IGNITION_UNTIL = "ignition_until";

    /**
     * States are saved by ordinal, so reordering or inserting constants changes what existing
     * saved bytes load as.
     */
    public enum PadState { IDLE_OPEN, DOCKED, LAUNCHING }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private PadState state = PadState.IDLE_OPEN;
    private Optional<UUID> rocket = Optional.empty();
    /**
     * End tick of the trench burn; MIN_VALUE makes isIgniting false for every game time, so a pad
     * that never launched never burns.
     */
    private long ignitionUntil = Long.MIN_VALUE;

    public LaunchpadBlockEntity(BlockPos pos, BlockState state) {
        super(CherryBlockEntities.LAUNCH_PAD, pos, state);
    }

    // ------------------------------------------------------------------
    // State transitions (server)
    // ------------------------------------------------------------------

    public PadState padState() {
        return this.state;
    }

    public Optional<UUID> dockedRocket() {
        return this.rocket;
    }

    public boolean isFree() {
        // Needs both conditions, so a pad still holding a rocket id is not free; a burning trench
        // does not count against it.
        return this.state == PadState.IDLE_OPEN && this.rocket.isEmpty();
    }

    /** Where a docked rocket is expected to stand. */
    public Vec3 rocketBase() {
        // Centred on the block horizontally and 0.75 above its bottom, e.g. a pad at (10, 64, -3)
        // gives (10.5, 64.75, -2.5); the watchdog measures against this point.
        return new Vec3(this.worldPosition.getX() + 0.5,
                this.worldPosition.getY() + 0.75,
                this.worldPosition.getZ() + 0.5);
    }

    public void dock(UUID rocketId) {
        // No check of the current state is made, so any previously held rocket id is replaced.
        this.state = PadState.DOCKED;
        this.rocket = Optional.of(rocketId);
        if (this.level != null) {
            // A null player sends the sound to every nearby client instead of leaving one out.
            this.level.playSound(null, this.worldPosition, CherrySounds.ROCKET_CLAMP_LOCK.value(),
                    SoundSource.BLOCKS, 1.2f, 1.0f);
        }
        sync();
    }

    public void beginCountdown() {
        // The rocket id is kept, so the watchdog keeps tracking the rocket through the countdown.
        this.state = PadState.LAUNCHING;
        if (this.level != null) {
            this.level.playSound(null, this.worldPosition, CherrySounds.PAD_ARM_RETRACT.value(),
                    SoundSource.BLOCKS, 1.2f, 1.0f);
        }
        sync();
    }

    /**
     * Frees the pad. {@code ignited} starts the exhaust-trench burn; false
     * is an abort (rocket left the pad before liftoff).
     */
    public void release(boolean ignited) {
        this.state = PadState.IDLE_OPEN;
        this.rocket = Optional.empty();
        if (ignited && this.level != null) {
            // At game time 1000 this gives 1120, so isIgniting holds for ticks 1000 to 1119; an
            // abort leaves any earlier end tick untouched.
            this.ignitionUntil = this.level.getGameTime() + IGNITION_TICKS;
        }
        sync();
    }

    public boolean isIgniting(long gameTime) {
        return gameTime < this.ignitionUntil;
    }

    // ------------------------------------------------------------------
    // Ticking — docking watchdog + steam (server side)
    // ------------------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, LaunchpadBlockEntity pad) {
        // Entity lookup and particle sending need a ServerLevel; pads with no rocket id skip all
        // work, steam included.
        if (!(level instanceof ServerLevel server) || pad.rocket.isEmpty()) {
            return;
        }
        long now = level.getGameTime();

        // Once per second: if the docked rocket is gone or has moved away,
        // free the pad instead of stranding it.
        if (now % 20 == 0) {
            Entity docked = server.getEntityInAnyDimension(pad.rocket.get());
            // 4.0 is a squared distance, so the rocket may drift up to 2 blocks from rocketBase; a
            // rocket found in another dimension also counts as gone.
            if (docked == null || docked.level() != level
                    || docked.position().distanceToSqr(pad.rocketBase()) > 4.0) {
                pad.release(false);
                // Returning keeps the released pad from venting steam on the same tick.
                return;
            }
        }

        // Steam vents on a slow rhythm while docked.
        if (pad.state == PadState.DOCKED && now % STEAM_INTERVAL_TICKS == 0) {
            level.playSound(null, pos, CherrySounds.PAD_STEAM_VENT.value(),
                    SoundSource.BLOCKS, 0.8f, 0.9f + level.getRandom().nextFloat() * 0.2f);
            // One vent 1.35 blocks to each side along X, six particles each.
            for (int side : new int[] {-1, 1}) {
                server.sendParticles(CherryParticles.STEAM_VENT,
                        pos.getX() + 0.5 + side * 1.35, pos.getY() + 0.9, pos.getZ() + 0.5,
                        6, 0.05, 0.10, 0.05, 0.04);
            }
        }
    }

    /** Saves and pushes state to clients, whose animations key off it. */
    private void sync() {
        setChanged();
        if (this.level != null) {
            // Passing the same state as old and new only triggers a client refresh through
            // getUpdatePacket; the block itself is unchanged.
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // ------------------------------------------------------------------
    // GeckoLib animation
    // ------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The predicate reads the current state each frame, so a synced change switches animation
        // with a 6-tick blend.
        controllers.add(new AnimationController<>("pad", 6, test -> switch (this.state) {
            case IDLE_OPEN -> test.setAndContinue(IDLE_OPEN);
            case DOCKED -> test.setAndContinue(DOCKING_LOCK);
            case LAUNCHING -> test.setAndContinue(LAUNCH_COUNTDOWN);
        }));
        // Separate controller so the trench burn plays alongside the pad arms.
        controllers.add(new AnimationController<>("trench", 4, test -> {
            if (this.level != null && isIgniting(this.level.getGameTime())) {
                return test.setAndContinue(IGNITION);
            }
            return PlayState.STOP;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    // ------------------------------------------------------------------
    // Persistence + client sync
    // ------------------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putByte(TAG_STATE, (byte) this.state.ordinal());
        // Written only when present; an absent key reads back as empty on load.
        this.rocket.ifPresent(id -> output.store(TAG_ROCKET, UUIDUtil.CODEC, id));
        output.putLong(TAG_IGNITION_UNTIL, this.ignitionUntil);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        int ordinal = input.getByteOr(TAG_STATE, (byte) 0);
        // Clamping keeps a corrupt byte in range, e.g. 7 loads as LAUNCHING and -1 as IDLE_OPEN; a
        // missing key gives 0, IDLE_OPEN.
        this.state = PadState.values()[Math.clamp(ordinal, 0, PadState.values().length - 1)];
        // An absent key yields an empty Optional, which is how a client learns the rocket was
        // released.
        this.rocket = input.read(TAG_ROCKET, UUIDUtil.CODEC);
        this.ignitionUntil = input.getLongOr(TAG_IGNITION_UNTIL, Long.MIN_VALUE);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Carries the same fields saveAdditional writes, which loadAdditional reads on the client.
        return saveCustomOnly(registries);
    }
}
