package com.drarivel.v1.client;

import com.drarivel.v1.client.hud.HudState;
import com.drarivel.v1.common.entity.FlightModel;

import net.minecraft.client.Minecraft;

import org.jspecify.annotations.Nullable;

/**
 * Camera shake inside a piloted rocket, scaled by flight phase and the
 * screen-effect option.
 */
public final class CabinVibration {
    /** ≈ 0.0105 rad. */
    static final float MAX_ROTATION_DEG = 0.6F;
    /** In blocks. */
    static final float MAX_OFFSET = 0.015F;

    private CabinVibration() {}

    /** One frame's pose: rotation in degrees, offset in blocks. */
    public record Shake(float yaw, float pitch, float up, float right) {}

    /** The current shake, or null when there is none. */
    public static @Nullable Shake current(float partialTick) {
        Minecraft client = Minecraft.getInstance();
        // Shake applies only while the player pilots a rocket and a HUD sample exists.
        if (client.level == null || CockpitState.pilotedRocket() == null) {
            return null;
        }
        HudState.Sample sample = HudState.sample(client.level.getGameTime(), partialTick);
        if (sample == null) return null;
        double strength = intensity(sample) * client.options.screenEffectScale().get();
        // Very weak shake, including a zero screen-effect option, is dropped as none rather than
        // as a tiny pose.
        if (strength <= 0.001) return null;
        // Partial ticks keep the sine phase continuous between frames.
        double ticks = client.level.getGameTime() + partialTick;
        return new Shake(
                (float) (wave(ticks, 0.0) * MAX_ROTATION_DEG * strength),
                (float) (wave(ticks, 2.1) * MAX_ROTATION_DEG * strength),
                (float) (wave(ticks, 4.7) * MAX_OFFSET * strength),
                (float) (wave(ticks, 6.3) * MAX_OFFSET * strength));
    }

    /**
     * 0 docked → 1 the climb's full kick.
     */
    public static double intensity(HudState.Sample sample) {
        return switch (sample.phase()) {
            case DOCKED, LANDED -> 0.0;
            // The countdown ramps from 0 at tick 80 to 0.3 at tick 100. For example, tick 90 gives
            // 0.15.
            case COUNTDOWN -> Math.clamp((sample.phaseTicks() - 80.0) / 20.0, 0.0, 1.0) * 0.3;
            case ASCENT -> {
                // the first 20 ticks are the launch
                if (sample.phaseTicks() < 20) yield 0.7;
                // tapering as vertical speed climbs and above 600 blocks
                double thrust = 0.35 + 0.65 * Math.min(1.0, Math.abs(sample.verticalSpeed()) / 1.5);
                // The air factor is 1 below 600 blocks and drops to a floor of 0.25 at 1000
                // blocks. For example, 800 blocks gives 0.625.
                double air = sample.altitude() < 600.0 ? 1.0
                        : Math.max(0.25, 1.0 - (sample.altitude() - 600.0) / 400.0 * 0.75);
                yield Math.min(1.0, thrust * air);
            }
            case TRANSFER -> 0.1;   // orbital coast
            // the braking burn, rougher near the ground
            case DESCENT -> sample.groundAltitude() < FlightModel.RETRO_ALTITUDE ? 0.35 : 0.1;
            // the landing bump, decaying fast
            case TOUCHDOWN -> Math.exp(-sample.phaseTicks() / 6.0);
        };
    }

    /**
     * Deterministic incommensurate sines, so the shake stays smooth.
     */
    public static double wave(double ticks, double seed) {
        // The weights 0.55, 0.30 and 0.15 add to 1, so the wave stays within -1 to 1 and the MAX
        // constants bound the shake.
        return Math.sin(ticks * 2.83 + seed) * 0.55
                + Math.sin(ticks * 4.41 + seed * 1.7 + 1.3) * 0.30
                + Math.sin(ticks * 7.23 + seed * 2.9 + 0.4) * 0.15;
    }
}
