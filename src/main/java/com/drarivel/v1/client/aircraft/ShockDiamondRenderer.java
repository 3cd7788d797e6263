package com.drarivel.v1.client.aircraft;

import com.drarivel.v1.client.renderer.CherryLateGlass;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The aircraft afterburner plume: a camera-facing ribbon strip per plume, drawn
 * through {@link ShockDiamondRenderTypes#SHOCK_DIAMONDS} and submitted on
 * {@code COLLECT_SUBMITS}.
 */
public final class ShockDiamondRenderer {
    /** Strip segments along the plume. */
    static final int SEGMENTS = 12;

    /** One plume to draw: nozzle world position plus direction/length/shape. */
    public record Plume(Vec3 nozzle, Vec3 direction, float length, float halfWidth, int argb) {}

    /**
     * Empty until init installs a source.
     */
    private static Supplier<List<Plume>> plumes = List::of;

    private ShockDiamondRenderer() {}

    public static void init(Supplier<List<Plume>> source) {
        plumes = source;
        LevelRenderEvents.COLLECT_SUBMITS.register(ShockDiamondRenderer::submit);
        // Touch the render type so a missing one fails here rather than on the first submit.
        if (ShockDiamondRenderTypes.SHOCK_DIAMONDS == null) {
            throw new IllegalStateException("the shock diamond render type is missing");
        }
    }

    private static void submit(LevelRenderContext context) {
        // Pulled once per submit so every plume in this pass comes from one list.
        final List<Plume> snapshot = plumes.get();
        if (snapshot.isEmpty()) {
            return;
        }
        final Vec3 camera =
                context.levelState().cameraRenderState.pos;
        final PoseStack poseStack = context.poseStack();
        final OrderedSubmitNodeCollector collector = collector(context);
        for (Plume plume : snapshot) {
            final Vec3 nozzle = plume.nozzle();
            poseStack.pushPose();
            // Camera-relative translation keeps float vertex coordinates small far from origin.
            poseStack.translate(nozzle.x - camera.x, nozzle.y - camera.y, nozzle.z - camera.z);
            // Camera position in the strip's local frame.
            final Vector3f eye = new Vector3f(
                    (float) (camera.x - nozzle.x),
                    (float) (camera.y - nozzle.y),
                    (float) (camera.z - nozzle.z));
            // The lambda captures this plume and eye; it may run after the loop has moved on.
            collector.submitCustomGeometry(poseStack, ShockDiamondRenderTypes.SHOCK_DIAMONDS, (pose, buffer) -> strip(pose, buffer, plume, eye));
            poseStack.popPose();
        }
    }

    /** Plumes are submitted through the late glass collector at order -1. */
    static OrderedSubmitNodeCollector collector(LevelRenderContext context) {
        return CherryLateGlass.LATE.order(-1);
    }

    /**
     * Emits the camera-facing strip. The render transform applies no rotation,
     * so a local-space {@code axis × toEye} side offset stays camera-facing.
     */
    static void strip(PoseStack.Pose pose, VertexConsumer buffer, Plume plume, Vector3f eye) {
        final Vector3f axis = new Vector3f((float) plume.direction().x, (float) plume.direction().y, (float)
                plume.direction().z);
        // A zero-length direction has no axis to build a strip along, so nothing is drawn.
        if (axis.lengthSquared() < 1e-8F) {
            return;
        }
        axis.normalize();
        final Vector3f point = new Vector3f();
        final Vector3f next = new Vector3f();
        final Vector3f side = new Vector3f();
        final Vector3f nextSide = new Vector3f();
        side(axis, point, eye, plume.halfWidth(), side);
        // Each segment reuses the previous end edge as its start, so the strip has no gaps.
        for (int segment = 0; segment < SEGMENTS; segment++) {
            final float t0 = segment / (float) SEGMENTS;
            final float t1 = (segment + 1) / (float) SEGMENTS;
            next.set(axis).mul(plume.length() * t1);
            side(axis, next, eye, plume.halfWidth(), nextSide);
            // u runs along the plume, v across it.
            vertex(pose, buffer, point.x - side.x, point.y - side.y, point.z - side.z, t0, 0F, plume.argb());
            vertex(pose, buffer, point.x + side.x, point.y + side.y, point.z + side.z, t0, 1F, plume.argb());
            vertex(pose, buffer, next.x + nextSide.x, next.y + nextSide.y, next.z + nextSide.z, t1, 1F, plume.argb());
            vertex(pose, buffer, next.x - nextSide.x, next.y - nextSide.y, next.z - nextSide.z, t1, 0F, plume.argb());
            point.set(next);
            side.set(nextSide);
        }
    }

    static void side(Vector3f axis, Vector3f at, Vector3f eye, float halfWidth, Vector3f out) {
        // Perpendicular to both the axis and the view ray, giving a ribbon that faces the eye.
        out.set(eye).sub(at).cross(axis);
        float length = out.length();
        // The eye lies on the axis line; a fixed up (or X when the axis is near vertical) gives a
        // usable side.
        if (length < 1e-5F) {
            out.set(Math.abs(axis.y) < 0.99F ? 0F : 1F, Math.abs(axis.y) < 0.99F ? 1F : 0F, 0F)
                    .cross(axis);
            length = out.length();
        }
        // Scales the side vector to exactly halfWidth.
        out.mul(halfWidth / length);
    }

    static void vertex(PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float z, float u, float v, int argb) {
        buffer.addVertex(pose, x, y, z).setUv(u, v).setColor(argb);
    }
}
