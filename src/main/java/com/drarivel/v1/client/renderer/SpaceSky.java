package com.drarivel.v1.client.renderer;

import com.drarivel.v1.common.world.MoonDimension;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;
import org.joml.Vector4f;
import org.joml.Vector4fc;

/**
 * Space rendered by thinning the sky you already have: no second skybox, no orbital geometry.
 * In the overworld the sky and fog fade to black as the camera climbs; on the moon the sky
 * angles are captured for other renderers, the stars are raised and the sunrise glow removed.
 * <p>
 * The fade uses a smoothstep ramp, which is monotone with zero derivative at both ends, so
 * nothing pops.
 */
public final class SpaceSky {

    private SpaceSky() {
    }

    /** Altitude where the fade to space starts. */
    static final double FADE_START = 900.0;
    /** Altitude where the fade completes. */
    static final double FADE_END = 1000.0;
    /** Minimum star brightness in space. */
    static final float SPACE_STAR_BRIGHTNESS = 0.85f;
    private static final Vector4fc NO_SUNRISE = new Vector4f(0.0f, 0.0f, 0.0f, 0.0f);

    /** Sky angles captured from the latest moon frame. */
    private static volatile float moonAngle = (float) Math.toRadians(28.0);
    private static volatile float sunAngle;

    public static float moonAngle() {
        return moonAngle;
    }

    public static float sunAngle() {
        return sunAngle;
    }

    /**
     * Smoothstep 0→1 over the flight band; zero at and below {@link #FADE_START}.
     */
    public static double altitudeBlend(double playerY) {
        // The band is FADE_START to FADE_END. For example, at Y 950 t is 0.5 and the smoothstep
        // gives 0.5, while at Y 925 t is 0.25 and it gives 0.15625.
        double t = Math.clamp((playerY - FADE_START) / (FADE_END - FADE_START), 0, 1);
        return t * t * (3 - 2 * t);
    }

    /**
     * Fade the overworld sky toward space. On the moon, record the sky angles, keep the starfield
     * bright and drop the sunrise/sunset colour.
     */
    public static void blendSky(ClientLevel level, double playerY, SkyRenderState sky) {
        if (MoonDimension.isMoon(level)) {
            // These fields are volatile so other renderers reading them get the latest frame's
            // angles. They keep their defaults until a moon frame is rendered.
            moonAngle = sky.moonAngle;
            sunAngle = sky.sunAngle;
            // Space is star-dense: keep at least this much starlight.
            sky.starBrightness = Math.max(sky.starBrightness, SPACE_STAR_BRIGHTNESS);
            // No dawn or dusk glow on the moon.
            sky.sunriseAndSunsetColor = NO_SUNRISE;
            return;
        }
        if (!Level.OVERWORLD.equals(level.dimension())) {
            return;
        }
        double t = altitudeBlend(playerY);
        if (t <= 0) {
            return;
        }

        float keep = (float) (1 - t);
        // A new vector is made instead of scaling in place, so the original sky colour object is
        // left unchanged.
        sky.skyColor = new Vector3f(sky.skyColor).mul(keep);
        // Stars brighten in step with the fade but never drop below what the vanilla sky already
        // gives.
        sky.starBrightness = Math.max(sky.starBrightness, (float) (SPACE_STAR_BRIGHTNESS * t));
        Vector4fc dawn = sky.sunriseAndSunsetColor;
        // Only the alpha fades, so the dawn glow keeps its hue while vanishing.
        sky.sunriseAndSunsetColor = new Vector4f(dawn.x(), dawn.y(), dawn.z(), dawn.w() * keep);
    }

    /**
     * Fade the overworld fog toward black and push its band outward with altitude. On the moon,
     * only record the fog start distances for {@link EarthPlacement}.
     */
    public static void blendFog(ClientLevel level, double playerY, FogData fog) {
        if (MoonDimension.isMoon(level)) {
            EarthPlacement.recordMoonFog(fog.environmentalStart, fog.renderDistanceStart);
            return;
        }
        if (!Level.OVERWORLD.equals(level.dimension())) {
            return;
        }
        double t = altitudeBlend(playerY);
        if (t <= 0) {
            return;
        }
        float keep = (float) (1 - t);
        // Alpha is kept, so the fog's coverage stays the same while its colour darkens.
        fog.color.set(fog.color.x() * keep, fog.color.y() * keep, fog.color.z() * keep, fog.color.w());
        // At full blend the fog is pushed out to 2048 to 4096 blocks, so terrain far below stays
        // visible from altitude.
        fog.environmentalStart = lerp(fog.environmentalStart, 2048, t);
        fog.environmentalEnd = lerp(fog.environmentalEnd, 4096, t);
        fog.skyEnd = lerp(fog.skyEnd, 4096, t);
        fog.cloudEnd = lerp(fog.cloudEnd, 4096, t);
    }

    /**
     * Whether the vanilla moon should be hidden: true while the client is in the moon dimension.
     */
    public static boolean hidesVanillaMoon() {
        ClientLevel level = Minecraft.getInstance().level;
        return level != null && MoonDimension.isMoon(level);
    }

    private static float lerp(float a, float b, double t) {
        return (float) (a + (b - a) * t);
    }
}
