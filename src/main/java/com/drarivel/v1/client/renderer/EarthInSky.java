package com.drarivel.v1.client.renderer;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.world.MoonDimension;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Earth, drawn in the sky of the moon dimension as a textured disc shaded by the sun's direction.
 * Its position follows {@link SpaceSky}, its distance and size {@link EarthPlacement}.
 */
public final class EarthInSky {

    static final Identifier TEXTURE = CherryMod.id("textures/environment/earth.png");
    /** Base half size of the disc, passed to {@link EarthPlacement#halfSizeFor}. */
    static final float HALF_SIZE = 14.0F;

    /** Cells per side of the square grid the disc is built from, so the shading reads smooth. */
    static final int GRID = 16;

    /** Brightness of the unlit side. */
    static final float NIGHT_LEVEL = 0.06F;

    private EarthInSky() {
    }

    public static void init() {
        LevelRenderEvents.COLLECT_SUBMITS.register(EarthInSky::submit);
    }

    /**
     * The unit direction in the sky for {@code angle}, turning in the X/Y plane.
     */
    public static Vector3f skyDirection(float angle) {
        // Angle 0 gives straight up (0,1,0) and pi/2 gives (-1,0,0), so the body turns through the
        // X/Y plane.
        return new Vector3f((float) -Math.sin(angle), (float) Math.cos(angle), 0.0F);
    }

    /**
     * A rotation whose local +Z points back along {@code direction}, with up chosen as near +Y as the
     * direction allows.
     */
    static Quaternionf facing(Vector3f direction) {
        Vector3f forward = new Vector3f(direction).negate().normalize();
        // Near straight up or down, the +Y hint is almost parallel to forward and the cross
        // product would collapse, so +Z is used as the up hint there.
        Vector3f up = Math.abs(forward.y) > 0.999F
            ? new Vector3f(0.0F, 0.0F, 1.0F)
            : new Vector3f(0.0F, 1.0F, 0.0F);
        Vector3f right = up.cross(forward, new Vector3f()).normalize();
        Vector3f trueUp = forward.cross(right, new Vector3f()).normalize();
        return new Quaternionf().setFromNormalized(new Matrix3f(right, trueUp, forward));
    }

    /**
     * Brightness of the sphere point behind disc position ({@code nx}, {@code ny}): Lambert shading
     * against the sun, smoothstepped across the terminator and raised to at least the night level.
     */
    static float brightness(float nx, float ny, Vector3f sunLocal) {
        // Points off the unit circle are clamped to nz 0 so the square grid's corners stay valid.
        float nz = (float) Math.sqrt(Math.max(0.0F, 1.0F - nx * nx - ny * ny));
        float sunDot = nx * sunLocal.x + ny * sunLocal.y + nz * sunLocal.z;
        // Smoothstep over dot products from -0.08 to 0.18 gives a soft terminator; a dot of 0.05
        // gives t 0.5, which shades to 0.53.
        float t = Math.clamp((sunDot + 0.08F) / 0.26F, 0.0F, 1.0F);
        return NIGHT_LEVEL + (1.0F - NIGHT_LEVEL) * (t * t * (3.0F - 2.0F * t));
    }

    private static void submit(LevelRenderContext context) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !MoonDimension.isMoon(minecraft.level)) return;

        Vector3f direction = skyDirection(SpaceSky.moonAngle());
        Quaternionf facing = facing(direction);
        // The sun's direction in the disc's own frame, for the per-vertex shading.
        Vector3f sunLocal = new Vector3f(skyDirection(SpaceSky.sunAngle())).rotate(new Quaternionf(facing).conjugate());
        float distance = EarthPlacement.distanceFor(EarthPlacement.moonFogStart());
        float halfSize = EarthPlacement.halfSizeFor(distance, HALF_SIZE);

        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        poseStack.translate(direction.x * distance, direction.y * distance, direction.z * distance);
        poseStack.rotate(facing);

        context.submitNodeCollector().submitCustomGeometry(
            poseStack,
            RenderTypes.entityTranslucentEmissive(TEXTURE),
            (pose, vc) -> disc(pose, vc, sunLocal, halfSize)
        );

        poseStack.popPose();
    }

    private static void disc(PoseStack.Pose pose, VertexConsumer vc, Vector3f sunLocal, float halfSize) {
        for (int x = 0; x < GRID; x++) {
            for (int y = 0; y < GRID; y++) {
                float u0 = x / (float) GRID;
                float u1 = (x + 1) / (float) GRID;
                float v0 = y / (float) GRID;
                float v1 = (y + 1) / (float) GRID;

                vertex(pose, vc, u0, v1, sunLocal, halfSize);
                vertex(pose, vc, u1, v1, sunLocal, halfSize);
                vertex(pose, vc, u1, v0, sunLocal, halfSize);
                vertex(pose, vc, u0, v0, sunLocal, halfSize);
            }
        }
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer vc, float u, float v, Vector3f sunLocal, float halfSize) {
        float nx = u * 2.0F - 1.0F;
        float ny = 1.0F - v * 2.0F; // a painting's rows run top down
        int level = Math.round(brightness(nx, ny, sunLocal) * 255.0F);
        // An opaque grey ARGB colour; a level of 255 gives 0xFFFFFFFF.
        int colour = 0xFF000000 | (level << 16) | (level << 8) | level;

        vc.addVertex(pose, nx * halfSize, ny * halfSize, 0.0F)
            .setColor(colour)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(PapiLightRenderer.FULL_BRIGHT)
            .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }
}
