/*
 * Renders the guided missile pointed along its flight. addRenderData samples the missile's view
 * yaw and pitch at the frame's partial tick and stores them under two tickets. applyRotations
 * later reads them back, with zero as the fallback, and turns the pose to match. The stored angles
 * are in degrees because the rotation calls take degrees.
 */
package com.drarivel.v1.client.renderer;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.weapon.GuidedMissileEntity;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedEntityGeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.jspecify.annotations.Nullable;

/**
 * The Guided Missile painted angled along its flight. GeckoLib's auto-glow
 * layer brings its emissive bands alight.
 */
public class GuidedMissileRenderer extends GeoEntityRenderer<GuidedMissileEntity, EntityRenderState> {
    static final DataTicket<Float> YAW = DataTicket.create("cherry_missile_yaw", Float.class);
    static final DataTicket<Float> PITCH = DataTicket.create("cherry_missile_pitch", Float.class);

    public GuidedMissileRenderer(final EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<>(CherryMod.id("guided_missile")));
        this.withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void addRenderData(final GuidedMissileEntity missile, final @Nullable Void relatedObject,
            final EntityRenderState renderState, final float partialFrameTime) {
        // Reading the partial-tick view rotation, instead of a per-tick value, lets the angle move
        // smoothly between ticks.
        renderState.addGeckolibData(YAW, missile.getViewYRot(partialFrameTime));
        renderState.addGeckolibData(PITCH, missile.getViewXRot(partialFrameTime));
    }

    @Override
    protected void applyRotations(final RenderPassInfo<EntityRenderState> renderPassInfo,
            final PoseStack poseStack, final float nativeScale) {
        // When the ticket is absent the yaw is 0, which still gives a 180-degree turn about Y. For
        // example, a yaw of 90 gives a 90-degree turn.
        final float yaw = renderPassInfo.getOrDefaultGeckolibData(YAW, 0.0F);
        final float pitch = renderPassInfo.getOrDefaultGeckolibData(PITCH, 0.0F);

        // Yaw mirrored around the renderer's axis, pitch tipping the nose.
        poseStack.rotate(Axis.YP.rotationDegrees(180.0F - yaw));
        // The pitch is applied after the yaw, so it tips the nose about the already-turned X axis.
        // For example, a pitch of 30 rotates the pose by -30 degrees.
        poseStack.rotate(Axis.XP.rotationDegrees(-pitch));
    }
}
