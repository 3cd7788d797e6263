/*
 * Renders every large vessel with one GeckoLib renderer whose model, animated parts, interior bone
 * and culling reach all come from the VesselVisuals it is built with. addRenderData runs first and
 * freezes three values into the render state: the attitude quaternion, an array of per-part values
 * and whether the camera is near enough to see the interior. The render pass reads them back:
 * applyRotations turns the whole pose by the attitude, and adjustModelBonesForRender adds each
 * part value to its bone and shows or hides the interior bone. The part array is matched to
 * visuals.parts() by index, so both must list parts in the same order.
 */
package com.drarivel.v1.client.renderer;

import com.drarivel.v1.client.model.VesselModel;
import com.drarivel.v1.common.aircraft.AircraftModelFrame;
import com.drarivel.v1.common.naval.LargeVesselEntity;
import com.drarivel.v1.common.naval.VesselVisuals;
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
 * Data-mapped rendering: instead of one renderer class per vessel, every vessel gets this
 * renderer configured by its {@link VesselVisuals}.
 *
 * @see VesselVisuals
 */
public class VesselRenderer extends GeoEntityRenderer<LargeVesselEntity, EntityRenderState> {

    /**
     * Keys under which addRenderData stores per-frame values for the render pass to read back.
     */
    static final DataTicket<Quaternionf> ATTITUDE = DataTicket.create("cherry_vessel_attitude", Quaternionf.class);
    static final DataTicket<float[]> PARTS = DataTicket.create("cherry_vessel_parts", float[].class);
    static final DataTicket<Boolean> INTERIOR = DataTicket.create("cherry_vessel_interior", Boolean.class);

    /**
     * Fixed per instance, so one renderer serves only the vessel type whose visuals it was built
     * with.
     */
    private final VesselVisuals visuals;

    public VesselRenderer(EntityRendererProvider.Context context, VesselVisuals visuals) {
        super(context, new VesselModel(visuals.model()));
        this.visuals = visuals;
        withRenderLayer(AutoGlowingGeoLayer::new);
        // Glass parts are drawn by their own layer (see GlassGeoLayer/CherryGlassTypes).
        withRenderLayer(GlassGeoLayer::new);
    }

    @Override
    public @Nullable RenderType getRenderType(EntityRenderState renderState, Identifier texture) {
        // Every texture goes through CherryGlassTypes.opaque; the render state plays no part in
        // the choice.
        return CherryGlassTypes.opaque(texture);
    }

    @Override
    public void addRenderData(LargeVesselEntity entity, @Nullable Void relatedObject,
                              EntityRenderState renderState, float partialTick) {
        // JOML copy of the render rotation built from the vessel's attitude.
        renderState.addGeckolibData(ATTITUDE,
                AircraftModelFrame.joml(AircraftModelFrame.renderRotation(entity.renderAttitude(partialTick))));
        // The i-th value drives the i-th entry of visuals.parts() in adjustModelBonesForRender.
        renderState.addGeckolibData(PARTS, entity.renderPartValues(partialTick));
        // Draw the interior only when the camera is close enough to be inside it.
        Minecraft minecraft = Minecraft.getInstance();
        double range = visuals.interiorDistance();
        // Compares squared distances to skip a square root: with an interior distance of 20, the
        // interior shows while the squared distance is under 400. With no camera entity the
        // interior is hidden.
        boolean near = minecraft.getCameraEntity() != null
                && minecraft.getCameraEntity().distanceToSqr(entity) < range * range;
        renderState.addGeckolibData(INTERIOR, near);
    }

    /** Rotates the whole model by the vessel's attitude. */
    protected void applyRotations(RenderPassInfo<EntityRenderState> renderPassInfo, PoseStack poseStack, float nativeScale) {
        // With no attitude stored, this method leaves the pose unrotated.
        Quaternionf attitude = renderPassInfo.getGeckolibData(ATTITUDE);
        if (attitude != null) {
            poseStack.rotate(attitude);
        }
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> renderPassInfo, BoneSnapshots snapshots) {
        // Missing data gives an empty array, so no part moves; when the two lists differ in
        // length, entries past the shorter one are ignored.
        float[] values = renderPassInfo.getOrDefaultGeckolibData(PARTS, new float[0]);
        List<VesselVisuals.Part> contract = visuals.parts();
        // Turret recoil parts slide along their axis; every other part rotates about it.
        for (int i = 0; i < contract.size() && i < values.length; i++) {
            VesselVisuals.Part part = contract.get(i);
            // Raw value times the part's scale, e.g. 0.5 with scale 2.0 gives 1.0.
            float value = (float) (values[i] * part.scale());
            // Added to the bone's current value rather than set, so the offset stacks on whatever
            // the animation already posed; a bone absent from the model is skipped.
            snapshots.ifPresent(part.bone(), snapshot -> {
                if (part.drive() == VesselVisuals.Drive.TURRET_RECOIL) {
                    switch (part.axis()) {
                        case X:
                            snapshot.setTranslateX(snapshot.getTranslateX() + value);
                            break;
                        case Y:
                            snapshot.setTranslateY(snapshot.getTranslateY() + value);
                            break;
                        case Z:
                            snapshot.setTranslateZ(snapshot.getTranslateZ() + value);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (part.axis()) {
                        case X:
                            snapshot.setRotX(snapshot.getRotX() + value);
                            break;
                        case Y:
                            snapshot.setRotY(snapshot.getRotY() + value);
                            break;
                        case Z:
                            snapshot.setRotZ(snapshot.getRotZ() + value);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // Defaults to true, so the interior is drawn if no flag was captured; hiding skips the
        // bone and all its children.
        boolean interior = renderPassInfo.getOrDefaultGeckolibData(INTERIOR, true);
        snapshots.ifPresent(visuals.interiorBone(), snapshot -> snapshot.skipRender(!interior).skipChildrenRender(!interior));
    }

    @Override
    protected AABB getBoundingBoxForCulling(LargeVesselEntity entity, float partialTick) {
        // Cull by a cube of the vessel's culling reach around its position, so the model is never
        // culled by a hitbox smaller than its silhouette.
        double reach = visuals.cullingReach();
        // AABB.ofSize takes full widths around a centre, so a reach of 40 gives an 80-block cube
        // spanning 40 blocks each way from the interpolated position.
        return AABB.ofSize(entity.getPosition(partialTick), reach * 2, reach * 2, reach * 2);
    }
}
