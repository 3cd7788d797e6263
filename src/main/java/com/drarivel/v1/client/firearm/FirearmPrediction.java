package com.drarivel.v1.client.firearm;

import com.drarivel.v1.common.component.FirearmState;
import com.drarivel.v1.common.firearm.CherryFirearmItem;
import com.drarivel.v1.common.firearm.FirearmRules;
import com.drarivel.v1.common.firearm.FirearmSounds;
import com.drarivel.v1.common.firearm.FirearmType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The client half of owner prediction. The server is authoritative, but waiting for its answer
 * costs a round trip on every shot, so the client keeps a mirror of the held weapon's state and
 * plays a shot locally as soon as the trigger allows it.
 *
 * <p>Each predicted shot is counted as unanswered until the server's {@code lastShot} moves past
 * it. A shot the server reports that the client did not predict is played as an echo. If the
 * server stays silent for {@link #ECHO_TICKS}, the mirror is dropped and the server's state is
 * used again.</p>
 */
public final class FirearmPrediction {
    /**
     * How long a predicted shot waits for the server to answer before the mirror is given up and
     * the server's state is followed again.
     */
    static final long ECHO_TICKS = 20;

    /** The slot and weapon held on the previous tick; changing it is a fresh draw. */
    private static @Nullable String drawn;

    /**
     * When the current draw began; shots wait for the weapon's draw ticks to pass after this.
     */
    private static long drawnAt;
    /** Whether the trigger has been released since the last shot, for non-automatic actions. */
    private static boolean triggerArmed = true;

    /** The state the client believes the weapon is in while it has unanswered shots. */
    private static @Nullable FirearmState predicted;

    /** When {@link #predicted} last moved, for {@link #ECHO_TICKS}. */
    private static long predictedAt = Long.MIN_VALUE;

    /** Shots predicted here that the server has not yet reported. */
    private static int unanswered;

    /** The server's {@code lastShot} as last seen. */
    private static long echoed = FirearmState.NEVER;

    /** When the most recent shot was predicted, whether or not the server agreed. */
    private static long lastPredictedShot = FirearmState.NEVER;

    /**
     * Holds only static state; not meant to be instantiated.
     */
    private FirearmPrediction() {
    }

    /**
     * One client tick of the predictor: follow the server while idle, and fire locally when the
     * trigger and the weapon's rules allow it.
     */
    static void tick(Minecraft minecraft, boolean trigger) {
        // Runs every client tick, with or without a weapon, so putting a weapon away clears the
        // mirror through reset.
        var player = minecraft.player;
        ItemStack stack = player == null ? ItemStack.EMPTY : player.getMainHandItem();
        FirearmType type = CherryFirearmItem.typeOf(stack);
        if (player == null || type == null) {
            reset();
            return;
        }

        long now = player.level().getGameTime();
        int slot = player.getInventory().getSelectedSlot();
        FirearmState synced = CherryFirearmItem.state(stack);
        // The slot is part of the key, so swapping between two slots that hold the same weapon
        // type still counts as a fresh draw.
        String held = slot + "|" + type.id();

        if (!held.equals(drawn)) {
            // A different slot or weapon is a fresh draw.
            drawn = held;
            drawnAt = now;
            triggerArmed = true;
            predicted = null;
            unanswered = 0;
            // Taking the server's current lastShot as the baseline stops a shot fired before the
            // draw from being echoed as new.
            echoed = synced.lastShot();
        }

        // Several shots can come back in one update, so the number answered is derived from how
        // far lastShot moved rather than assumed to be one.
        if (synced.lastShot() > echoed) {
            // The gap is measured from no earlier than one cycle before the first pending shot, so
            // a pause before a burst is not counted as shots.
            long answered = answered(
                Math.max(echoed, lastPredictedShot - (long) unanswered * type.cycleTicks()),
                synced.lastShot(), type.cycleTicks());
            echoed = synced.lastShot();
            if (unanswered > 0) {
                // More answers than pending shots clamp at zero, not below.
                unanswered = (int) Math.max(0, unanswered - answered);
            } else {
                // The server fired a shot the client did not predict: play it here too.
                echo(player, type);
                // An echoed shot disarms the trigger, so a held trigger on a non-automatic weapon
                // does not fire a predicted shot right after it.
                triggerArmed = false;
            }
        }
        // A shot predicted more than ECHO_TICKS ago with no answer is dropped; the mirror goes
        // back to the synced state.
        if (unanswered > 0 && now - predictedAt > ECHO_TICKS) {
            // The server never answered; fall back to its state.
            unanswered = 0;
            predicted = null;
        }
        if (!trigger) {
            triggerArmed = true;
        }
        // The mirror is used only while shots are pending; otherwise the server's state is the
        // base, so a stale mirror never blocks firing.
        FirearmState base = predicted != null && unanswered > 0 ? predicted : synced;
        boolean firing = trigger
            && now - drawnAt >= type.drawTicks()
            && (type.action().automatic() || triggerArmed)
            && FirearmRules.canFire(type, base, now);
        if (!firing) {
            return;
        }

        predicted = FirearmRules.fire(type, base, now);
        predictedAt = now;
        lastPredictedShot = now;
        // Counted before the effects play; the covering lastShot update later subtracts from this.
        unanswered++;
        triggerArmed = false;
        shoot(player, stack, type, now);
    }

    /**
     * How many server shots a {@code lastShot} update covers, measured from the previous one in
     * whole shot cycles, and at least one.
     */
    static long answered(long previous, long echoed, int cycleTicks) {
        // The sentinel baseline from reset or startup has no real gap to measure from.
        if (previous == FirearmState.NEVER) {
            // No earlier shot to measure from: count it as one.
            return 1;
        }
        // With cycleTicks of 3 and lastShot moving from 100 to 109, three shots are answered. A
        // cycle of zero is treated as one so this never divides by zero.
        return Math.max(1,
            (echoed - previous) / Math.max(1, cycleTicks));
    }

    /**
     * The local face of a shot: recoil, flash, casings, the fire sound and the fire animation,
     * played on the client so they come with the click rather than with the next packet.
     */
    static void shoot(LocalPlayer player, ItemStack stack, FirearmType type, long now) {
        // Called both for predicted shots and for echoes, so every effect here must be harmless to
        // run for a shot the server fired.
        FirearmRecoil.kick(player, type);
        FirearmFlash.predict(player.getId(), now,
            (double) now + Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false));
        FirearmCasings.schedule(player, type, now);
        // A slight random pitch so repeated shots do not sound identical.
        float pitch = 0.96f + player.getRandom().nextFloat() * 0.08f;
        player.level().playLocalSound(
            player.getX(), player.getEyeY(), player.getZ(),
            FirearmSounds.fire(type).value(),
            SoundSource.PLAYERS,
            FirearmSounds.fireVolume(type),
            pitch,
            false
        );
        if (stack.getItem() instanceof CherryFirearmItem gun) {
            gun.playClipHere(player, stack, "fire");
        }
    }

    /** Plays a shot the server reported but the client did not predict. */
    static void echo(LocalPlayer player, FirearmType type) {
        // Uses the current game time because the server's shot time is not passed in.
        shoot(player, player.getMainHandItem(), type, player.level().getGameTime());
    }

    /** Whether shots of the given entity are predicted here: the local player holding a firearm. */
    public static boolean covers(int entityId) {
        var player = Minecraft.getInstance().player;
        // A draw key exists only while a firearm is held, so this is false between weapons.
        return player != null && player.getId() == entityId && drawn != null;
    }

    /** Shots predicted but not yet answered; zero when the client and the server agree. */
    public static int unanswered() {
        return unanswered;
    }

    /** When the last shot was predicted here. */
    public static long lastPredictedShot() {
        return lastPredictedShot;
    }

    /**
     * Keeps drawnAt, predictedAt and lastPredictedShot; the next draw overwrites drawnAt, and
     * predictedAt matters only while shots are pending.
     */
    static void reset() {
        drawn = null;
        predicted = null;
        unanswered = 0;
        // The sentinel that makes answered() count the next update as one shot.
        echoed = FirearmState.NEVER;
        triggerArmed = true;
    }
}
