package com.drarivel.v1.common.firearm;

import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.FirearmState;
import com.drarivel.v1.common.deck.DeckContact;
import com.drarivel.v1.common.deck.DeckRegistry;
import com.drarivel.v1.common.entity.RocketEntity;
import com.drarivel.v1.common.naval.LargeVesselEntity;
import com.drarivel.v1.common.registry.CherryDamageTypes;
import com.drarivel.v1.common.registry.CherrySounds;
import com.drarivel.v1.network.FirearmActionC2SPayload;
import com.google.common.collect.MapMaker;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Server-authoritative C-Firearm shooting, per-tick.
 */
public final class FirearmService {
    /**
     * How long one trigger packet keeps the trigger held, in ticks.
     */
    public static final int TRIGGER_TTL_TICKS = 4;

    /**
     * Size of each connection's token bucket for firearm actions, in packets.
     */
    public static final int BUCKET_CAPACITY = 10;

    /**
     * Packets the bucket recovers per tick.
     */
    public static final int BUCKET_REFILL_PER_TICK = 2;

    /**
     * Fraction of damage a round keeps after piercing.
     */
    public static final float PIERCE_FALLOFF = 0.7F;

    /**
     * Vanilla's per-tick gravity for a player.
     */
    public static final double VANILLA_GRAVITY = 0.08;

    /**
     * Share of vanilla gravity a player's gravity may reach for recoil to still push them.
     */
    public static final double RECOIL_JUMP_GRAVITY_FRACTION = 0.5;

    /**
     * Ceiling on the player's speed after a recoil push, in blocks per tick.
     */
    public static final double RECOIL_MAX_SPEED = 1.5;

    /**
     * Each shooting connection's own state. Weak-keyed so a closed connection's entry is collected.
     */
    private static final Map<ServerGamePacketListenerImpl, Shooter> SHOOTERS = new MapMaker().weakKeys().makeMap();

    private FirearmService() {
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(FirearmService::tick);
    }

    /**
     * One connection's firearm state: the action rate limit, the trigger, the current draw, and the
     * verification counters.
     *
     * <p>Tick fields store ticks, compared by elapsed time; {@link Long#MIN_VALUE} means "never".
     */
    public static final class Shooter {
        /**
         * Token-bucket state, in packets. Starts full: a fresh connection may burst.
         */
        long tokens = BUCKET_CAPACITY;
        long refilledAt = Long.MIN_VALUE;

        /**
         * Last tick at which the trigger counts as held.
         */
        long triggerUntil = Long.MIN_VALUE;

        /**
         * Whether the next pull may fire; cleared by a shot or a dry fire.
         */
        boolean triggerArmed = true;

        /**
         * The stack last seen drawn from {@link #drawnSlot}, and when.
         */
        @Nullable ItemStack drawn;
        int drawnSlot = -1;
        long drawnAt;

        /**
         * Volleys fired on this connection.
         */
        int shots;

        /**
         * Tick of the last inspect; MIN_VALUE until the first.
         */
        long inspectedAt = Long.MIN_VALUE;

        /**
         * The most recent volley; null until the first shot.
         */
        @Nullable Volley lastVolley;

        /**
         * Spends one token if the bucket can pay.
         */
        public boolean take(long tick) {
            // A first use or a clock that moved backwards restarts the refill from this tick, so
            // no refill is computed from a negative or overflowing gap.
            if (refilledAt == Long.MIN_VALUE || tick < refilledAt) {
                refilledAt = tick;
            }
            // Refill is added before the spend: with an empty bucket, three ticks later it holds
            // min(10, 0 + 3 * 2) = 6 tokens.
            tokens = Math.min(BUCKET_CAPACITY, tokens + (tick - refilledAt) * BUCKET_REFILL_PER_TICK);
            refilledAt = tick;
            if (tokens < 1) {
                return false;
            }
            tokens--;
            return true;
        }

        void release() {
            triggerUntil = Long.MIN_VALUE;
            triggerArmed = true;
        }
    }

    /**
     * One volley's record: what it hit, the damage dealt, the rounds, and whether it recoiled.
     */
    public record Volley(long tick, List<LivingEntity> targets, List<Float> damage, List<Ballistics.Round> rounds,
                         boolean recoiled) {
    }

    /**
     * A client firearm action off the wire (1 trigger, 2 release, 3 reload, 4 inspect); {@code false} means
     * discard and correct.
     */
    public static boolean receive(ServerPlayer player, byte action) {
        // Range is checked before any lookup so an unknown action costs no token and creates no
        // shooter.
        if (action < FirearmActionC2SPayload.TRIGGER_HELD || action > FirearmActionC2SPayload.INSPECT) {
            return false;
        }
        if (player.connection == null || !player.connection.isAcceptingMessages()) {
            return false;
        }
        long tick = player.level().getGameTime();
        var shooter = SHOOTERS.computeIfAbsent(player.connection, connection -> new Shooter());
        // Every accepted action, release included, spends a token, so spamming any action is
        // throttled alike.
        if (!shooter.take(tick)) {
            return false;
        }
        // Release is handled before the held-item check, so it still rearms after the gun is put
        // away.
        if (action == FirearmActionC2SPayload.TRIGGER_RELEASED) {
            shooter.release();
            return true;
        }
        ItemStack stack = player.getMainHandItem();
        FirearmType type = CherryFirearmItem.typeOf(stack);
        if (type == null || !mayUse(player)) {
            return false;
        }
        return switch (action) {
            case FirearmActionC2SPayload.TRIGGER_HELD -> {
                // The trigger stays held for the next TRIGGER_TTL_TICKS ticks.
                shooter.triggerUntil = tick + TRIGGER_TTL_TICKS - 1;
                yield true;
            }
            case FirearmActionC2SPayload.RELOAD -> {
                FirearmState settledNow = FirearmRules.settle(type, CherryFirearmItem.state(stack), tick);
                // A reload that would start needs a magazine to load.
                if (FirearmRules.reload(type, settledNow, tick).busy() != settledNow.busy()
                        && !FirearmMagazines.has(player, type)) {
                    FirearmMagazines.tellMissing(player, type);
                    yield false;
                }
                // The stack is written only through reload(stack...), and the magazine is consumed
                // only after it reports a start.
                boolean started = reload(stack, type, tick);
                if (started) {
                    FirearmMagazines.consume(player, type);
                    FirearmSounds.play(player, CherrySounds.FIREARM_MAG_OUT, FirearmSounds.HANDLING_VOLUME);
                    // Read back from the stack after the reload was stored, to choose the clip
                    // matching the reload actually begun.
                    boolean empty = CherryFirearmItem.state(stack).busy() == FirearmState.Busy.RELOAD_EMPTY;
                    clip(player, stack, empty ? "reload_empty" : "reload_tactical");
                }
                yield started;
            }
            default -> {
                boolean inspecting = inspect(shooter, stack, type, tick);
                if (inspecting) {
                    clip(player, stack, "inspect");
                }
                yield inspecting;
            }
        };
    }

    /**
     * May this player work a firearm right now?
     *
     * <p>Refused to the dead, spectators and sleepers, to the pilot of an aircraft or rocket, and to a
     * player manning the large vessel they stand on.
     */
    static boolean mayUse(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator() || player.isSleeping()) {
            return false;
        }
        Entity vehicle = player.getVehicle();
        // Only the first passenger, the pilot, is refused; other riders of an aircraft or rocket
        // may still shoot.
        if (vehicle != null && vehicle.getFirstPassenger() == player
                && (vehicle instanceof AircraftEntity || vehicle instanceof RocketEntity)) {
            return false;
        }
        DeckContact contact = DeckRegistry.contact(player);
        return !(contact != null
                && contact.vehicle() instanceof LargeVesselEntity vessel
                && vessel.mans(player.getUUID()));
    }

    /**
     * The reload key: begins a reload if there is one to begin, and stores the settled state.
     */
    static boolean reload(ItemStack stack, FirearmType type, long gameTime) {
        FirearmState stored = CherryFirearmItem.state(stack);
        FirearmState settled = FirearmRules.settle(type, stored, gameTime);
        FirearmState reloading = FirearmRules.reload(type, settled, gameTime);
        // Compared with the stored state, not the settled one, so a state changed only by settling
        // is also persisted.
        if (!reloading.equals(stored)) {
            stack.set(CherryDataComponents.FIREARM_STATE, reloading);
        }
        // Whether one began is the busy state changing, not the states differing: settling alone can
        // change the stored state.
        return reloading.busy() != settled.busy();
    }

    /**
     * The inspect gesture. A busy gun refuses it. Returns whether it started.
     */
    static boolean inspect(Shooter shooter, ItemStack stack, FirearmType type, long gameTime) {
        // Inspect records only the tick; the stored state is not written here.
        if (FirearmRules.settle(type, CherryFirearmItem.state(stack), gameTime).busy()
                != FirearmState.Busy.NONE) {
            return false;
        }
        shooter.inspectedAt = gameTime;
        return true;
    }

    /**
     * Resolves every shooter's trigger, once per tick.
     */
    static void tick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            tickShooter(player);
        }
    }

    /**
     * One tick of one shooter: tracks the draw, plays handling sounds, and fires if the trigger is held and
     * the weapon can fire.
     *
     * <p>An automatic weapon fires every time it can while the trigger is held; any other fires once per
     * armed pull.
     */
    static void tickShooter(ServerPlayer player) {
        if (player.connection == null) {
            return;
        }
        ItemStack stack = player.getMainHandItem();
        FirearmType type = CherryFirearmItem.typeOf(stack);
        // A shooter is created lazily here too, so a player who never sent a packet still gets
        // draw tracking.
        var shooter = SHOOTERS.get(player.connection);
        if (type == null) {
            // Holstered: the next draw is a fresh one, and its draw time must not be inherited.
            if (shooter != null) {
                shooter.drawn = null;
            }
            return;
        }
        if (shooter == null) {
            shooter = new Shooter();
            SHOOTERS.put(player.connection, shooter);
        }
        ServerLevel level = player.level();
        long now = level.getGameTime();

        // A new stack or a slot change is a fresh draw: it sounds, restarts the draw timer and rearms.
        int slot = player.getInventory().getSelectedSlot();
        // Identity comparison on the stack: a replaced stack, even with equal contents, counts as
        // a fresh draw.
        if (shooter.drawn != stack || shooter.drawnSlot != slot) {
            shooter.drawn = stack;
            shooter.drawnSlot = slot;
            shooter.drawnAt = now;
            shooter.triggerArmed = true;
            FirearmSounds.play(player, CherrySounds.FIREARM_DRAW, FirearmSounds.HANDLING_VOLUME);
            clip(player, stack, "draw");
        }

        FirearmState stored = CherryFirearmItem.state(stack);
        FirearmState state = FirearmRules.settle(type, stored, now);

        handlingSounds(player, type, state, now);

        // Inclusive, so the final tick of the trigger hold still fires.
        boolean held = now <= shooter.triggerUntil;
        if (!held && rearmsOnLapse()) {
            shooter.triggerArmed = true;
        }
        // An empty chamber clicks once per armed pull, once the draw is done.
        boolean drawnOut = now - shooter.drawnAt >= type.drawTicks();
        // busy must be NONE so a reload or cycle in progress does not click; dry fire disarms the
        // trigger like a shot does.
        if (held && shooter.triggerArmed && drawnOut && state.busy() == FirearmState.Busy.NONE
                && !state.chambered() && mayUse(player)) {
            shooter.triggerArmed = false;
            FirearmSounds.play(player, CherrySounds.FIREARM_DRY_FIRE, FirearmSounds.HANDLING_VOLUME);
        }
        boolean ready = held && mayUse(player) && drawnOut
                && (type.action().automatic() || shooter.triggerArmed)
                && FirearmRules.canFire(type, state, now);
        if (!ready) {
            // Even without a shot the settled state is written back, so completed reloads and
            // cycles persist on the stack.
            if (!state.equals(stored)) {
                stack.set(CherryDataComponents.FIREARM_STATE, state);
            }
            return;
        }
        boolean aiming = player.isUsingItem() && player.getUseItem() == stack;
        // The state used for spread is the pre-shot one passed to shoot, so this shot's own heat
        // does not widen its own cone.
        stack.set(CherryDataComponents.FIREARM_STATE, FirearmRules.fire(type, state, now));
        shooter.triggerArmed = false;
        shooter.shots++;
        shooter.lastVolley = shoot(level, player, type, state, now, aiming);
        FirearmSounds.playToOthers(player, FirearmSounds.fire(type), FirearmSounds.fireVolume(type));
    }

    /**
     * Whether a trigger rearms by itself when its hold lapses. Off: only a release or a fresh draw rearms it.
     */
    static boolean rearmsOnLapse() {
        return false;
    }

    /**
     * Plays a named animation clip on the held gun, if it is a {@link CherryFirearmItem}.
     */
    static void clip(ServerPlayer player, ItemStack stack, String name) {
        if (stack.getItem() instanceof CherryFirearmItem gun) {
            gun.playClip(player, stack, name);
        }
    }

    /**
     * The timed handling sounds of a reload or a bolt cycle.
     */
    static void handlingSounds(ServerPlayer player, FirearmType type, FirearmState state, long now) {
        // The reload timeline: magazine in at ~65%; an empty reload also releases the bolt shortly before
        // it lands.
        switch (state.busy()) {
            case RELOAD_TACTICAL, RELOAD_EMPTY -> {
                long duration = FirearmRules.duration(type, state.busy());
                // Busy start is recovered as busyUntil minus the duration; each sound fires only
                // on the single tick where elapsed matches exactly.
                long elapsed = now - (state.busyUntil() - duration);
                // With a 40-tick reload the magazine-in sound plays at elapsed round(26.0) = 26.
                if (elapsed == Math.round(duration * FirearmSounds.MAG_IN_FRACTION)) {
                    FirearmSounds.play(player, CherrySounds.FIREARM_MAG_IN, FirearmSounds.HANDLING_VOLUME);
                }
                if (state.busy() == FirearmState.Busy.RELOAD_EMPTY
                        && elapsed == duration - FirearmSounds.BOLT_RELEASE_LEAD_TICKS) {
                    FirearmSounds.play(player, CherrySounds.FIREARM_BOLT_RELEASE, FirearmSounds.HANDLING_VOLUME);
                }
            }
            case CYCLE -> {
                // The cycle sound plays a fixed number of ticks after the shot.
                if (now - state.lastShot() == FirearmSounds.CYCLE_SOUND_TICKS) {
                    FirearmSounds.play(player, FirearmSounds.cycle(type), FirearmSounds.HANDLING_VOLUME);
                }
            }
            case NONE -> {
                // Nothing to clock between shots.
            }
        }
    }

    /**
     * One volley along the aim vector, through {@link FirearmDischarge}, followed by any recoil.
     */
    static Volley shoot(ServerLevel level, ServerPlayer player, FirearmType type, FirearmState state, long now,
                        boolean aiming) {
        Vec3 eyePosition = player.getEyePosition();
        Vec3 aim = player.getViewVector(1.0F);
        double spreadDegrees = FirearmRules.spreadDegrees(type, state, now, aiming);
        Predicate<Entity> spared = spared(player);
        RandomSource random = player.getRandom();
        DamageSource source = CherryDamageTypes.source(level, CherryDamageTypes.FIREARM, player, player);
        var result = FirearmDischarge.volley(level, eyePosition, aim, spreadDegrees, random,
                type, player, spared, source, now);
        boolean recoiled = recoil(player, type, aim);
        return new Volley(now, result.targets(), result.damage(), result.rounds(), recoiled);
    }

    /**
     * Entities a shot never hits: the shooter, and anything riding the shooter's vehicle stack.
     */
    static Predicate<Entity> spared(ServerPlayer player) {
        Entity root = player.getVehicle() != null ? player.getRootVehicle() : null;
        // Without a vehicle root is null and only the shooter is spared; with one, every entity on
        // the same root vehicle is spared.
        return entity -> entity == player || root != null && entity.getRootVehicle() == root;
    }

    /**
     * A random direction within the cone around {@code dir}.
     */
    static Vec3 cone(Vec3 dir, double halfAngleDegrees, RandomSource random) {
        return FirearmDischarge.cone(dir, halfAngleDegrees, random);
    }

    /**
     * Pushes an airborne, non-flying, unmounted player against the aim, if the weapon has recoil and the
     * player's gravity is low enough. The resulting speed is capped at {@link #RECOIL_MAX_SPEED}.
     */
    static boolean recoil(ServerPlayer player, FirearmType type, Vec3 aim) {
        if (type.recoilImpulse() <= 0 || player.onGround() || player.getAbilities().flying
                || player.isPassenger()) {
            return false;
        }
        // With vanilla gravity 0.08 and fraction 0.5, recoil applies only when the player's
        // gravity is 0.04 or less.
        if (player.getGravity() > VANILLA_GRAVITY * RECOIL_JUMP_GRAVITY_FRACTION) {
            return false;
        }
        // The impulse is divided by 20, read as per second and turned into per tick; aim is
        // negated so the push is opposite the shot.
        var velocity = player.getKnownMovement().add(aim.scale(-type.recoilImpulse() / 20.0));
        double speed = velocity.length();
        if (speed > RECOIL_MAX_SPEED) {
            // Scaling keeps the direction and cuts only the length to the cap.
            velocity = velocity.scale(RECOIL_MAX_SPEED / speed);
        }
        player.setDeltaMovement(velocity);
        // Set so the new velocity is sent to the client; a server-side change of a player's motion
        // is otherwise not applied on their side.
        player.hurtMarked = true;
        return true;
    }

    /**
     * Volleys fired on this player's connection.
     */
    public static int shots(ServerPlayer player) {
        var shooter = player.connection == null ? null : SHOOTERS.get(player.connection);
        return shooter == null ? 0 : shooter.shots;
    }

    /**
     * The most recent volley record, or null if none.
     */
    public static @Nullable Volley lastVolley(ServerPlayer player) {
        var shooter = player.connection == null ? null : SHOOTERS.get(player.connection);
        return shooter == null ? null : shooter.lastVolley;
    }

    /**
     * Tick of the last inspect, {@code Long.MIN_VALUE} until the shooter makes one.
     */
    public static long inspectedAt(ServerPlayer player) {
        var shooter = player.connection == null ? null : SHOOTERS.get(player.connection);
        return shooter == null ? Long.MIN_VALUE : shooter.inspectedAt;
    }
}
