package com.drarivel.v1.client.renderer;

import com.drarivel.v1.common.entity.DimensionalCleaveEntity;
import com.drarivel.v1.common.item.CleaveGeometry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * Client side of the Dimensional Cleave. Reads as two parts, a slash and its trail.
 * <ul>
 *     <li>The blades: two perpendicular planes crossed together, reaching forward from the entity.
 *     Their reach grows to full over the first few ticks.</li>
 *     <li>The trail: a brighter cross laid across the path, moving outward as the effect ages.</li>
 * </ul>
 *
 * <p>The width of both follows {@link CleaveGeometry#armLength} at each distance. Everything fades
 * out over the effect's life.
 */
public class DimensionalCleaveRenderer extends EntityRenderer<DimensionalCleaveEntity, DimensionalCleaveRenderer.State> {
    // the effect's own pink
    static final int R = 255;
    static final int G = 111;
    static final int B = 177;

    /** How many ticks the blades take to extend to their full reach. */
    static final float GROW_TICKS = 3.0F;
    /** How thick the trail is, across the line of the path. */
    static final float WAVE_THICKNESS = 0.35F;

    public DimensionalCleaveRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /** Which way it faces, carried into the submit pass. */
    public static final class State extends EntityRenderState {
        float yaw;
        float pitch;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(DimensionalCleaveEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.yaw = entity.getYRot();
        state.pitch = entity.getXRot();
    }

    @Override
    public boolean shouldRender(DimensionalCleaveEntity entity, Frustum frustum, double camX, double camY, double camZ, float partialTick) {
        // the effect reaches far beyond the entity's own bounds, so never cull it
        return true;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // The effect lasts 12 ticks; at age 6, life is 0.5 and fade is 0.5.
        float life = state.ageInTicks / DimensionalCleaveEntity.LIFETIME;
        if (life >= 1.0F) return; // expired
        float fade = 1.0F - life;

        // the blades' reach grows quickly to full; the trail moves out over the whole life
        float bladeReach = (float) CleaveGeometry.RANGE * Math.min(1.0F, state.ageInTicks / GROW_TICKS);
        // The trail travels from 0 to 25 blocks across the 12-tick life.
        float waveReach = (float) CleaveGeometry.RANGE * life;

        poseStack.pushPose();
        // face the path, so the blades cross along it and the trail runs away down it
        poseStack.rotate(Axis.YP.rotationDegrees(-state.yaw));
        // Yaw is negated and turned about Y before pitch about X, so the local +Z axis points
        // along the path.
        poseStack.rotate(Axis.XP.rotationDegrees(state.pitch));

        // The lightning type draws colour-only quads with additive blending, so the pink glows.
        collector.submitCustomGeometry(poseStack, RenderTypes.lightning(), (pose, vc) -> {
            blades(pose, vc, bladeReach, fade);
            cross(pose, vc, waveReach, fade);
        });

        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    /**
     * The blades, two crossed planes running from one block out to {@code reach}, fainter than the
     * trail.
     */
    private static void blades(PoseStack.Pose pose, VertexConsumer vc, float reach, float fade) {
        float nearReach = (float) CleaveGeometry.armLength(1.0F);
        float farReach = (float) CleaveGeometry.armLength(reach);
        // Blades peak at alpha 140, dimmer than the trail's 200, and both fall linearly with fade.
        int alpha = Math.round(140 * fade);
        quad(pose, vc,
            -nearReach, 0, 1, nearReach, 0, 1, farReach, 0, reach, -farReach, 0, reach,
            alpha);
        quad(pose, vc,
            0, -nearReach, 1, 0, nearReach, 1, 0, farReach, reach, 0, -farReach, reach,
            alpha);
    }

    /** The trail, two thin bars crossed at {@code distance}, as wide as the curve is there. */
    private static void cross(PoseStack.Pose pose, VertexConsumer vc, float distance, float fade) {
        // The trail is skipped until it is 1 block out, where the blades begin, which also keeps
        // armLength away from distances under 1.
        if (distance < 1) return;
        float reach = (float) CleaveGeometry.armLength(distance);
        float half = WAVE_THICKNESS * 0.5F;
        int alpha = Math.round(200 * fade);

        quad(pose, vc,
            -reach, -half, distance,
            reach, -half, distance,
            reach, half, distance,
            -reach, half, distance,
            alpha);
        quad(pose, vc,
            -half, -reach, distance,
            half, -reach, distance,
            half, reach, distance,
            -half, reach, distance,
            alpha);
    }

    /** One flat quad, drawn from both sides. */
    private static void quad(PoseStack.Pose pose, VertexConsumer vc, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, int alpha) {
        // Each quad is emitted a second time with reversed winding so it shows from both sides
        // even when back faces are culled.
        vc.addVertex(pose, x0, y0, z0).setColor(R, G, B, alpha);
        vc.addVertex(pose, x1, y1, z1).setColor(R, G, B, alpha);
        vc.addVertex(pose, x2, y2, z2).setColor(R, G, B, alpha);
        vc.addVertex(pose, x3, y3, z3).setColor(R, G, B, alpha);

        vc.addVertex(pose, x3, y3, z3).setColor(R, G, B, alpha);
        vc.addVertex(pose, x2, y2, z2).setColor(R, G, B, alpha);
        vc.addVertex(pose, x1, y1, z1).setColor(R, G, B, alpha);
        vc.addVertex(pose, x0, y0, z0).setColor(R, G, B, alpha);
    }
}
