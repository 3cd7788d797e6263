package com.drarivel.v1.client.renderer;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.entity.robot.SecurityRobotEntity;
import com.drarivel.v1.common.entity.robot.SentryState;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedEntityGeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * Feeds the sentry state the entity already syncs into the {@code visor}, {@code visor_alarm} and
 * {@code beacon} bones, hiding the light bones the current state does not show.
 */
public final class SecurityRobotRenderer extends GeoEntityRenderer<SecurityRobotEntity, EntityRenderState> {

    static final DataTicket<Integer> SENTRY = DataTicket.create("cherry_robot_sentry", Integer.class);

    static final String[] LIGHT_BONES = {"visor", "visor_alarm", "beacon"};

    public SecurityRobotRenderer(EntityRendererProvider.Context context) {
        this(context, true);
    }

    /** {@code glow} toggles the auto-glowing layer. */
    public SecurityRobotRenderer(EntityRendererProvider.Context context, boolean glow) {
        super(context, new DefaultedEntityGeoModel<>(CherryMod.id("security_robot")));
        if (glow) {
            withRenderLayer(AutoGlowingGeoLayer::new);
        }
    }

    @Override
    public void captureDefaultRenderState(SecurityRobotEntity entity, Void relatedObject, EntityRenderState renderState, float partialTick) {
        super.captureDefaultRenderState(entity, relatedObject, renderState, partialTick);
        renderState.addGeckolibData(SENTRY, entity.sentryState().ordinal());
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> renderPassInfo, BoneSnapshots snapshots) {
        super.adjustModelBonesForRender(renderPassInfo, snapshots);

        // The ordinal is stored as an Integer in the render state and turned back into the enum
        // here. With no data it falls back to SCAN.
        SentryState state = SentryState.byId(renderPassInfo.getOrDefaultGeckolibData(SENTRY, SentryState.SCAN.ordinal()));

        /* Skipping here (post-animation) rather than in a controller leaves the render pass with
           the last word on whether these bones are drawn. */
        for (String bone : LIGHT_BONES) {
            boolean shown = state.shows(bone);
            // Bones missing from the model are skipped without error, so a model may leave out any
            // of these lights.
            snapshots.ifPresent(bone, snapshot -> snapshot.skipRender(!shown));
        }
    }
}
