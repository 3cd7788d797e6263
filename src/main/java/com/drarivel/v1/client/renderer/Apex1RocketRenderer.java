package com.drarivel.v1.client.renderer;

import com.drarivel.v1.client.model.Apex1RocketModel;
import com.drarivel.v1.common.entity.RocketEntity;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Renderer for the Apex-1 rocket. The model's three thruster nozzle bones tilt together
 * under the rocket's pitch/yaw attitude, clamped so the nozzles never tilt past their limit.
 */
public class Apex1RocketRenderer extends GeoEntityRenderer<RocketEntity, EntityRenderState> {

    /** Data tickets carrying the rocket's attitude into the bone pass. */
    public static final DataTicket<Float> ATTITUDE_PITCH = DataTicket.create("cherry_rocket_attitude_pitch", Float.class);
    public static final DataTicket<Float> ATTITUDE_YAW = DataTicket.create("cherry_rocket_attitude_yaw", Float.class);

    /** Max nozzle tilt, degrees. */
    static final float NOZZLE_LIMIT_DEG = 12f;
    /** How strongly the attitude drives the nozzle before the clamp bites. */
    static final float NOZZLE_GAIN = 0.8f;

    private static final String[] NOZZLES = { "thruster_nozzle_1", "thruster_nozzle_2", "thruster_nozzle_3" };

    public Apex1RocketRenderer(EntityRendererProvider.Context context) {
        super(context, new Apex1RocketModel());
        // Auto-resolved emissive mask, same as the aircraft.
        withRenderLayer(AutoGlowingGeoLayer::new);
        // The translucent glass parts over the opaque body.
        withRenderLayer(GlassGeoLayer::new);
    }

    @Override
    public @Nullable RenderType getRenderType(EntityRenderState renderState, Identifier texture) {
        return CherryGlassTypes.opaque(texture);
    }

    @Override
    public void addRenderData(RocketEntity entity, @Nullable Void relatedObject, EntityRenderState renderState, float partialTick) {
        renderState.addGeckolibData(ATTITUDE_PITCH, entity.attitudePitch());
        renderState.addGeckolibData(ATTITUDE_YAW, entity.attitudeYaw());
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> renderPassInfo, BoneSnapshots snapshots) {
        // Missing attitude data leaves the nozzles straight at zero degrees.
        float pitch = renderPassInfo.renderState().getOrDefaultGeckolibData(ATTITUDE_PITCH, 0f);
        float yaw = renderPassInfo.renderState().getOrDefaultGeckolibData(ATTITUDE_YAW, 0f);
        // The nozzle tips opposite the pitch, clamped to the limit.
        float rx = Mth.DEG_TO_RAD * Mth.clamp(-pitch * NOZZLE_GAIN, -NOZZLE_LIMIT_DEG, NOZZLE_LIMIT_DEG);
        // Yaw drives roll about Z with the same sign; negative yaw clamps at -12 degrees likewise.
        float rz = Mth.DEG_TO_RAD * Mth.clamp(yaw * NOZZLE_GAIN, -NOZZLE_LIMIT_DEG, NOZZLE_LIMIT_DEG);
        for (String nozzle : NOZZLES) {
            // The rotation replaces the snapshot's own X and Z rotation rather than adding to it,
            // so all three nozzles share the same tilt.
            snapshots.ifPresent(nozzle, bone -> { bone.setRotX(rx); bone.setRotZ(rz); });
        }
    }

    @Override
    protected AABB getBoundingBoxForCulling(RocketEntity entity, float partialTick) {
        // Widen the box sideways and extend it downwards below the rocket.
        return entity.getInterpolatedBoundingBox(partialTick)
                .inflate(1.0, 0.0, 1.0)
                .expandTowards(0.0, -6.0, 0.0);
    }
}
