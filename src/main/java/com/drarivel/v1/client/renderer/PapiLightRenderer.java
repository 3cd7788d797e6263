package com.drarivel.v1.client.renderer;

import com.drarivel.v1.common.airport.PapiLightBlock;
import com.drarivel.v1.common.airport.PapiLightBlockEntity;
import com.drarivel.v1.common.airport.PapiLights;
import com.drarivel.v1.common.airport.PapiUnit;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the white-or-red of a single PAPI unit, seen from the approach.
 *
 * <p>The colour is recomputed every frame from where this unit stands in its
 * row and from the camera's elevation, so the render state carries the
 * unit's position in the row.
 */
public class PapiLightRenderer implements BlockEntityRenderer<PapiLightBlockEntity, PapiLightRenderer.State> {
    /** Half the lens's edge length. */
    static final float HALF_SIZE = 0.16F;

    /** The height of the unit's centre, in unrotated block coordinates. */
    public static final float CENTRE_Y = 0.28F;

    /** Set just in front of the unit's face. */
    public static final float FRONT_OFFSET = 0.378F;

    /**
     * Packed ARGB with full alpha, applied as the vertex tint over the white lens texture.
     */
    static final int WHITE = 0xFFF4F6FF;
    static final int RED = 0xFFFF2E2E;

    /**
     * White concrete, deliberately: the colour comes from the vertex tint.
     */
    static final Identifier LENS = Identifier.withDefaultNamespace("textures/block/white_concrete.png");

    /**
     * Packed light with block and sky both at the maximum, 0xF0 in each half.
     */
    static final int FULL_BRIGHT = 0xF000F0;

    /** The unit's facing and its position in the row. */
    public static final class State extends BlockEntityRenderState {
        Direction facing = Direction.NORTH;
        /**
         * -1 until extractRenderState sets it.
         */
        int position = -1;
    }

    public PapiLightRenderer(final BlockEntityRendererProvider.Context context) {
        // No model to bake: the lens is drawn as custom geometry.
    }

    @Override
    public PapiLightRenderer.State createRenderState() {
        return new PapiLightRenderer.State();
    }

    @Override
    public void extractRenderState(final PapiLightBlockEntity blockEntity, final PapiLightRenderer.State state,
            final float partialTick, final Vec3 cameraPosition,
            final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, breakProgress);

        final BlockState block = blockEntity.getBlockState();
        // Falls back to NORTH if the block has no FACING property.
        final Direction facing = block.hasProperty(PapiLightBlock.FACING)
                ? block.getValue(PapiLightBlock.FACING) : Direction.NORTH;
        state.facing = facing;

        // The row runs along the facing's counter-clockwise side.
        final Level level = blockEntity.getLevel();
        final BlockPos pos = blockEntity.getBlockPos();
        final Direction runway = facing.getCounterClockWise();
        // With no level the unit counts as position 0. Neighbours only count as part of the row
        // when they are PAPI blocks with the same facing.
        state.position = level == null ? 0 : PapiUnit.positionFromRunway(k -> {
            final BlockState other = level.getBlockState(pos.relative(runway, k));
            // The FACING read is safe here because the instanceof check has already matched a
            // PapiLightBlock.
            return other.getBlock() instanceof PapiLightBlock && other.getValue(PapiLightBlock.FACING) == facing;
        });
    }

    @Override
    public void submit(final PapiLightRenderer.State state, final PoseStack poseStack,
            final SubmitNodeCollector collector, final CameraRenderState camera) {
        // No light for this position in the row.
        final int light = PapiUnit.ruleLight(state.position);
        // A negative light value means this position has no light, so nothing is drawn.
        if (light < 0) {
            return;
        }

        // The angle is from the lens on the unit's face to the camera, in world coordinates.
        final double lensX = state.blockPos.getX() + 0.5 + state.facing.getStepX() * PapiLightRenderer.FRONT_OFFSET;
        final double lensY = state.blockPos.getY() + PapiLightRenderer.CENTRE_Y;
        final double lensZ = state.blockPos.getZ() + 0.5 + state.facing.getStepZ() * PapiLightRenderer.FRONT_OFFSET;

        final double elevation = PapiLights.elevationDeg(lensX, lensY, lensZ, state.facing.getStepX(), state.facing.getStepZ(),
                camera.pos.x, camera.pos.y, camera.pos.z);
        // A NaN elevation means no angle was found, so the lens is skipped.
        if (Double.isNaN(elevation)) {
            return;
        }

        // PapiLights.white decides white or red from this light's rule and the camera elevation.
        final int colour = PapiLights.white(light, elevation)
                ? PapiLightRenderer.WHITE : PapiLightRenderer.RED;

        poseStack.pushPose();
        // The pose steps must stay in this order: to the centre, then the turn by facing, then out
        // along local +Z to the face, matching lensX/Z.
        poseStack.translate(0.5F, PapiLightRenderer.CENTRE_Y, 0.5F);
        poseStack.rotate(Axis.YP.rotationDegrees(-state.facing.toYRot()));
        poseStack.translate(0.0F, 0.0F, PapiLightRenderer.FRONT_OFFSET);

        // Uses an emissive translucent type, so the tint shows at full strength and is not shaded.
        collector.submitCustomGeometry(poseStack,
                RenderTypes.entityTranslucentEmissive(PapiLightRenderer.LENS),
                (pose, buffer) -> PapiLightRenderer.lens(pose, buffer, colour));

        poseStack.popPose();
    }

    /** Both sides, so the light is not culled away from behind. */
    private static void lens(final PoseStack.Pose pose, final VertexConsumer buffer, final int colour) {
        final float h = PapiLightRenderer.HALF_SIZE;

        // The front quad runs counter-clockwise with its normal on +Z.
        PapiLightRenderer.vertex(pose, buffer, -h, -h, 0.0F, 1.0F, colour, 1.0F);
        PapiLightRenderer.vertex(pose, buffer, h, -h, 1.0F, 1.0F, colour, 1.0F);
        PapiLightRenderer.vertex(pose, buffer, h, h, 1.0F, 0.0F, colour, 1.0F);
        PapiLightRenderer.vertex(pose, buffer, -h, h, 0.0F, 0.0F, colour, 1.0F);

        // The back quad uses the same corners in reverse order with the normal on -Z, so it faces
        // the other way.
        PapiLightRenderer.vertex(pose, buffer, -h, h, 0.0F, 0.0F, colour, -1.0F);
        PapiLightRenderer.vertex(pose, buffer, h, h, 1.0F, 0.0F, colour, -1.0F);
        PapiLightRenderer.vertex(pose, buffer, h, -h, 1.0F, 1.0F, colour, -1.0F);
        PapiLightRenderer.vertex(pose, buffer, -h, -h, 0.0F, 1.0F, colour, -1.0F);
    }

    private static void vertex(final PoseStack.Pose pose, final VertexConsumer buffer, final float x, final float y,
            final float u, final float v, final int colour, final float normalZ) {
        // Fullbright regardless of the block's own light.
        buffer.addVertex(pose, x, y, 0.0F)
                .setColor(colour)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(PapiLightRenderer.FULL_BRIGHT)
                .setNormal(pose, 0.0F, 0.0F, normalZ);
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // Kept drawn when the block is outside the frustum, so a far lens does not pop out.
        return true;
    }

    @Override
    public int getViewDistance() {
        // Visible as far as the render distance reaches.
        return Minecraft.getInstance().options.getEffectiveRenderDistance() * 16;
    }
}
