package com.drarivel.v1.client.firearm;

import com.drarivel.v1.common.firearm.CherryFirearmItem;
import com.drarivel.v1.common.firearm.FirearmType;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * The shooter's side of recoil. Each shot adds to a pending pitch and yaw, which are drained into
 * the local player's rotation every frame over {@link #CLIMB_MS} of wall-clock time, so the climb
 * does not depend on the frame rate.
 */
public final class FirearmRecoil {
    /** The time over which pending recoil is applied to the camera. */
    static final float CLIMB_MS = 50.0f;

    /** Fraction of the recoil applied while aimed. */
    static final float AIMED = 0.6f;

    /** Maximum yaw as a fraction of pitch. */
    static final float YAW_SHARE = 0.25f;

    /** Degrees of camera turn per unit passed to {@code player.turn()}. */
    static final double TURN_DEGREES = 0.15;

    /** Unapplied pitch from recent shots. Negative (upward). */
    private static float pendingPitch;

    /** Unapplied yaw from recent shots, drained at the same rate as pitch. */
    private static float pendingYaw;

    /** Time of the previous frame, in nanoseconds. */
    private static long lastFrameNanos;

    /**
     * Holds only static state; not meant to be instantiated.
     */
    private FirearmRecoil() {
    }

    /**
     * Registers the tick that clears recoil when no firearm is held; frame still has to be called
     * each rendered frame.
     */
    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(FirearmRecoil::tick);
    }

    /** Drops pending recoil once no firearm is held. */
    static void tick(Minecraft client) {
        var player = client.player;
        // Stops recoil left over from a shot from turning the camera after a weapon switch.
        if (player == null || CherryFirearmItem.typeOf(player.getMainHandItem()) == null) {
            pendingPitch = 0.0f;
            pendingYaw = 0.0f;
        }
    }

    /**
     * Adds one shot's recoil: the weapon's pitch, reduced while aimed and varied slightly, and a
     * random yaw share of it.
     */
    public static void kick(LocalPlayer player, FirearmType type) {
        float aimProgress = FirearmAim.progress(1.0f);
        // Aiming works as a switch at half progress, not as a gradual scale.
        float aimMultiplier = aimProgress >= 0.5f ? AIMED : 1.0f;
        // For a pitch of 2 degrees unaimed, the kick is 1.8 to 2.2; aimed, 1.08 to 1.32.
        float pitch = (float) type.recoilPitchDegrees()
            * aimMultiplier
            * (0.90f + player.getRandom().nextFloat() * 0.20f);
        pendingPitch -= pitch;
        // The yaw stays within plus or minus a quarter of this shot's pitch, in either direction.
        pendingYaw += (player.getRandom().nextFloat() * 2.0f - 1.0f) * pitch * YAW_SHARE;
    }

    /**
     * Drains pending pitch and yaw for this client frame: each frame applies the share of the
     * pending amount that its elapsed time is of {@link #CLIMB_MS}, capped at all of it. Nothing is
     * applied while a screen is open.
     */
    public static void frame(Minecraft client) {
        long now = System.nanoTime();
        // The first frame assumes about 16 ms, since it has no earlier time to measure from.
        float deltaMs = lastFrameNanos == 0L ? 16.0f : (now - lastFrameNanos) / 1_000_000.0f;
        // Updated even while a screen is open, so closing it does not release one large step.
        lastFrameNanos = now;

        var player = client.player;
        // Pending recoil is kept, not dropped, while a screen is open, and applies once it closes.
        if (player == null || client.gui.screen() != null) {
            return;
        }

        if (pendingPitch != 0.0f || pendingYaw != 0.0f) {
            // At 16 ms per frame, about a third of what remains applies each frame, so the climb
            // eases out; frames of 50 ms or longer apply all of it.
            float fraction = Math.min(1.0f, deltaMs / CLIMB_MS);
            float pitchStep = pendingPitch * fraction;
            float yawStep = pendingYaw * fraction;
            pendingPitch -= pitchStep;
            pendingYaw -= yawStep;
            // Snapping tiny remainders to zero ends the geometric drain, which would otherwise
            // never reach zero exactly.
            if (Math.abs(pendingPitch) < 0.001f && Math.abs(pendingYaw) < 0.001f) {
                pendingPitch = 0.0f;
                pendingYaw = 0.0f;
            }
            // Converts degrees to turn units: 1.5 degrees becomes 10 units.
            player.turn(yawStep / TURN_DEGREES, pitchStep / TURN_DEGREES);
        }
    }

    /** The pitch still waiting to be applied. */
    public static float pendingPitch() {
        return pendingPitch;
    }
}
