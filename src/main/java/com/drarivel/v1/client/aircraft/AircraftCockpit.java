package com.drarivel.v1.client.aircraft;

import com.drarivel.v1.common.aircraft.AircraftEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * Client-side cockpit state: which aircraft the local player is piloting, and the sonic-boom camera shake.
 */
public final class AircraftCockpit {
    /** Peak sonic-boom camera kick, degrees. */
    static final float SHAKE_DEGREES = 0.6F;
    /** Shake duration, ticks: a sub-second thump, felt rather than seasick. */
    static final int SHAKE_TICKS = 12;
    /** Dominant shake frequency, Hz. */
    static final float SHAKE_HERTZ = 9.0F;

    /** Game-time axis the shake measures against; far in the past so a fresh world reads "long ago". */
    private static long shakeStartTick = Long.MIN_VALUE / 2;

    private AircraftCockpit() {
    }

    /**
     * The aircraft the local player is piloting, or null. Every cockpit subsystem (camera, input, HUD) keys off this
     * so they can never disagree about which airframe is under control.
     */
    public static @Nullable AircraftEntity pilotedAircraft() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Only the first passenger counts as pilot, so a rider in a rear seat gets no cockpit HUD,
        // input or shake.
        if (player != null && player.getVehicle() instanceof AircraftEntity aircraft
                && aircraft.getFirstPassenger() == player) {
            return aircraft;
        }
        return null;
    }

    /**
     * A sonic boom just happened: start the camera thump, but only if it is this client's own cockpit that cracked
     * the barrier.
     */
    public static void sonicBoom(AircraftEntity aircraft) {
        Minecraft minecraft = Minecraft.getInstance();
        // Booms from other aircraft, or from this one while the player is not piloting it, leave
        // the shake window untouched.
        if (minecraft.level != null && pilotedAircraft() == aircraft) {
            shakeStartTick = minecraft.level.getGameTime();
        }
    }

    /**
     * One component of the sonic-boom thump as a small camera rotation in radians ({@code axis} 0 = pitch, 1 = yaw):
     * a linearly decaying tone, ~0.6 s. Zero while the camera is detached or outside the short window; the two axes
     * are a quarter period apart so the motion reads as one tremor.
     */
    public static float cameraShakeRadians(boolean detached, int axis) {
        Minecraft minecraft = Minecraft.getInstance();
        if (detached || minecraft.level == null) {
            return 0.0F;
        }
        // Whole ticks since the boom plus the partial tick, so the shake moves smoothly between
        // ticks; a start far in the past makes this large, so the window reads as closed.
        float elapsed = minecraft.level.getGameTime() - shakeStartTick
                + minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        if (elapsed < 0.0F || elapsed >= SHAKE_TICKS) {
            return 0.0F;
        }
        float envelope = SHAKE_DEGREES * (1.0F - elapsed / SHAKE_TICKS);
        // Game time runs at 20 ticks per second, so elapsed / 20 is seconds; at 9 Hz a 12-tick
        // window is 0.6 s, about 5.4 cycles. Any axis other than 0 gets the quarter-period offset.
        float phase = (float) (2.0 * Math.PI * SHAKE_HERTZ * elapsed / 20.0
                + (axis == 0 ? 0.0 : Math.PI / 2.0));
        return envelope * Mth.sin(phase) * Mth.DEG_TO_RAD;
    }
}
