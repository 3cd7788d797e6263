package com.drarivel.v1.client.renderer;

import com.drarivel.v1.client.model.AircraftModel;
import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.drarivel.v1.common.aircraft.AircraftModelFrame;
import com.drarivel.v1.common.aircraft.AircraftVisuals;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

/**
 * Renderer for an aircraft, driven by its {@link AircraftVisuals} contract: the model,
 * the moving parts, the landing gear legs, the interior bone and the missile bones.
 *
 * <p>Flight data reaches {@link #adjustModelBonesForRender} through GeckoLib's
 * data tickets: the attitude, the part and leg values, the interior flag and the
 * missile count are stored on the {@link EntityRenderState} in {@link #addRenderData}.
 */
public class AircraftRenderer extends GeoEntityRenderer<AircraftEntity, EntityRenderState> {

    private final AircraftVisuals visuals;

    public AircraftRenderer(EntityRendererProvider.Context context, AircraftVisuals visuals) {
        // The model is built from the contract, so the bone names used below must exist in that
        // model; absent bones are skipped by ifPresent.
        super(context, new AircraftModel(visuals.model()));
        this.visuals = visuals;
        // Auto-resolved emissive mask for glowing parts; a no-op where no glow texture exists.
        withRenderLayer(AutoGlowingGeoLayer::new);
        // The translucent glass parts, drawn after the opaque body.
        withRenderLayer(GlassGeoLayer::new);
    }

    @Override
    public @Nullable RenderType getRenderType(EntityRenderState renderState, Identifier texture) {
        // The body is drawn opaque here; the glass layer adds the translucent parts separately.
        return CherryGlassTypes.opaque(texture);
    }

    /** The aircraft's attitude, applied to the whole model in {@link #applyRotations}. */
    static final DataTicket<Quaternionf> ATTITUDE = DataTicket.create("cherry_aircraft_attitude", Quaternionf.class);
    /** One value per contract part: a rotation, or a translation for reverser parts. */
    static final DataTicket<float[]> PARTS = DataTicket.create("cherry_aircraft_parts", float[].class);
    /** Per-leg values, three floats per leg: stow rotation, {@code oleo} lift, {@code wheel} steering. */
    static final DataTicket<float[]> LEGS = DataTicket.create("cherry_aircraft_legs", float[].class);
    /**
     * Whether the interior bone is shown: on when the camera entity rides this aircraft
     * or is within the model's {@linkplain AircraftVisuals#interiorDistance() interior distance}.
     */
    static final DataTicket<Boolean> INTERIOR = DataTicket.create("cherry_aircraft_interior", Boolean.class);
    /** The synced number of missiles left. */
    static final DataTicket<Integer> MISSILES = DataTicket.create("cherry_aircraft_missiles", Integer.class);

    @Override
    public void addRenderData(AircraftEntity aircraft, @Nullable Void relatedObject, EntityRenderState renderState, float partialTick) {
        // The attitude is converted once here into a JOML quaternion so the pose stack can take it
        // directly in applyRotations.
        renderState.addGeckolibData(ATTITUDE, AircraftModelFrame.joml(AircraftModelFrame.renderRotation(aircraft.renderAttitude(partialTick))));
        renderState.addGeckolibData(PARTS, aircraft.renderPartValues(partialTick));
        renderState.addGeckolibData(LEGS, aircraft.renderLegValues(partialTick));
        // The interior shows when the camera entity is aboard this aircraft or close to it.
        Minecraft mc = Minecraft.getInstance();
        // The camera entity is looked up per call and may be null, as before a level is loaded;
        // both tests then give false.
        boolean aboard = mc.getCameraEntity() != null && mc.getCameraEntity().getVehicle() == aircraft;
        double reach = visuals.interiorDistance();
        // Squared distances avoid a square root; a reach of 0 makes near always false, leaving
        // only the aboard test.
        boolean near = mc.getCameraEntity() != null && mc.getCameraEntity().distanceToSqr(aircraft) < reach * reach;
        renderState.addGeckolibData(INTERIOR, aboard || near);
        renderState.addGeckolibData(MISSILES, aircraft.syncedMissiles());
    }

    protected void applyRotations(RenderPassInfo<EntityRenderState> renderPassInfo, PoseStack poseStack, float nativeScale) {
        Quaternionf attitude = renderPassInfo.getGeckolibData(ATTITUDE);
        // Without attitude data the model keeps the renderer's default orientation instead of
        // failing.
        if (attitude != null) {
            poseStack.rotate(attitude);
        }
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> renderPassInfo, BoneSnapshots snapshots) {
        // Moving parts, added on top of the bones' own transforms: reversers translate,
        // everything else rotates, along the part's axis.
        float[] parts = renderPassInfo.getOrDefaultGeckolibData(PARTS, new float[0]);
        List<AircraftVisuals.Part> contract = visuals.parts();
        // Parts pair with the contract by index; a shorter value array leaves the remaining parts
        // at their snapshot pose, and extra values are ignored.
        for (int i = 0; i < contract.size() && i < parts.length; i++) {
            AircraftVisuals.Part part = contract.get(i);
            float value = parts[i];
            snapshots.ifPresent(part.bone(), bone -> {
                if (part.drive() == AircraftVisuals.Drive.REVERSER) {
                    switch (part.axis()) {
                        case X -> bone.setTranslateX(bone.getTranslateX() + value);
                        case Y -> bone.setTranslateY(bone.getTranslateY() + value);
                        case Z -> bone.setTranslateZ(bone.getTranslateZ() + value);
                    }
                } else {
                    // Rotations add to the snapshot's existing rotation rather than replacing it.
                    switch (part.axis()) {
                        case X -> bone.setRotX(bone.getRotX() + value);
                        case Y -> bone.setRotY(bone.getRotY() + value);
                        case Z -> bone.setRotZ(bone.getRotZ() + value);
                    }
                }
            });
        }
        // The landing gear, three values per leg: stow rotates the `leg` bone about its stow
        // axis, lift translates the `oleo` bone vertically, steer yaws the `wheel` bone.
        float[] legs = renderPassInfo.getOrDefaultGeckolibData(LEGS, new float[0]);
        List<AircraftVisuals.Leg> gear = visuals.gear();
        // Only whole triples are read: with seven floats, two legs are driven and the trailing
        // float is ignored, since a third leg would need index 8.
        for (int i = 0; i < gear.size() && (i * 3 + 2) < legs.length; i++) {
            AircraftVisuals.Leg leg = gear.get(i);
            float stow = legs[i * 3];
            float lift = legs[i * 3 + 1];
            float steer = legs[i * 3 + 2];
            snapshots.ifPresent(leg.leg(), bone -> {
                switch (leg.stowAxis()) {
                    case X -> bone.setRotX(bone.getRotX() + stow);
                    case Y -> bone.setRotY(bone.getRotY() + stow);
                    case Z -> bone.setRotZ(bone.getRotZ() + stow);
                }
            });
            snapshots.ifPresent(leg.oleo(), bone -> bone.setTranslateY(bone.getTranslateY() + lift));
            snapshots.ifPresent(leg.wheel(), bone -> bone.setRotY(bone.getRotY() + steer));
        }
        // Hide the interior bone and its children unless the interior flag is on.
        boolean interior = renderPassInfo.getOrDefaultGeckolibData(INTERIOR, Boolean.TRUE);
        snapshots.ifPresent(visuals.interiorBone(), bone -> bone.skipRender(!interior).skipChildrenRender(!interior));
        // Missile bones are released from the start of the list: with n missiles left,
        // only the last n bones are still drawn.
        int missiles = renderPassInfo.getOrDefaultGeckolibData(MISSILES, Integer.MAX_VALUE);
        List<String> missileBones = visuals.missileBones();
        for (int i = 0; i < missileBones.size(); i++) {
            // With three bones and one missile left, bone 2 needs missiles > 0 and stays, while
            // bones 0 and 1 need more than 2 and 1 and are released; zero missiles hides every
            // bone.
            boolean released = missiles <= (missileBones.size() - 1 - i);
            snapshots.ifPresent(missileBones.get(i), bone -> bone.skipRender(released).skipChildrenRender(released));
        }
    }

    @Override
    protected AABB getBoundingBoxForCulling(AircraftEntity entity, float partialTick) {
        // A cube around the interpolated position, sized by the model's culling reach.
        double reach = visuals.cullingReach();
        // The box is a cube of side twice the reach, so a reach of 20 gives a 40-block cube
        // centred on the interpolated position.
        return AABB.ofSize(entity.getPosition(partialTick), 2.0 * reach, 2.0 * reach, 2.0 * reach);
    }
}
