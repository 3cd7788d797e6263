/*
 * Draws a cargo lift platform through GeckoLib and poses its scissor stages, lift cylinder, gate
 * leaves and beacon lamp from values captured each frame. addRenderData reads the entity at the
 * partial tick and stores yaw, travel, open side, gate progress and beacon angle in the render
 * state under this class's tickets. The size comes from CargoLiftModel's SIZE ticket.
 * applyRotations and adjustModelBonesForRender then read only those stored values, falling back to
 * defaults when one is absent. The culling box grows downward with the scissor height.
 */
package com.drarivel.v1.client.transit;

import com.drarivel.v1.client.renderer.CherryGlassTypes;
import com.drarivel.v1.common.transit.cargo.CargoLiftGeometry;
import com.drarivel.v1.common.transit.cargo.CargoLiftPlatformEntity;
import com.drarivel.v1.common.transit.cargo.CargoPlatformGeometry;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Renders one {@link CargoLiftPlatformEntity}. Per frame:
 * <ul>
 *   <li>{@code scissor_*} stages rise and swing with the platform's travel
 *       above its lowest landing, and {@code cylinder_*} follows.</li>
 *   <li>{@code gate_*} leaves on the open access side lift with the gate
 *       progress.</li>
 *   <li>{@code beacon_lamp} spins.</li>
 * </ul>
 */
public class CargoLiftRenderer
    extends GeoEntityRenderer<CargoLiftPlatformEntity, EntityRenderState> {

    /**
     * Keys for the per-frame values that addRenderData copies from the entity and that the posing
     * methods read back.
     */
    static final DataTicket<Float> YAW =
        DataTicket.create("cherry_cargo_yaw", Float.class);
    static final DataTicket<Double> TRAVEL =
        DataTicket.create("cherry_cargo_travel", Double.class);
    static final DataTicket<Integer> OPEN_SIDE =
        DataTicket.create("cherry_cargo_open_side", Integer.class);
    static final DataTicket<Float> GATE =
        DataTicket.create("cherry_cargo_gate", Float.class);
    static final DataTicket<Float> BEACON =
        DataTicket.create("cherry_cargo_beacon", Float.class);

    /**
     * Pixels per block: turns block distances into the pixel units the bone translations use.
     */
    static final float PX = 16.0F;

    public CargoLiftRenderer(EntityRendererProvider.Context context) {
        super(context, new CargoLiftModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
        withRenderLayer(CargoPanelLayer::new);
    }

    @Override
    public @Nullable RenderType getRenderType(
        EntityRenderState animatable,
        Identifier texture
    ) {
        return CherryGlassTypes.opaque(texture);
    }

    @Override
    public void addRenderData(
        CargoLiftPlatformEntity animatable,
        @Nullable Void relatedObject,
        EntityRenderState renderState,
        float partialTick
    ) {
        renderState.addGeckolibData(YAW, animatable.facing().toYRot());
        renderState.addGeckolibData(TRAVEL, travel(animatable, partialTick));
        // The access side at the current floor; null is stored as -1, which makes the gate posing
        // skip every leaf.
        var side = animatable.accessSide(animatable.floor());
        renderState.addGeckolibData(OPEN_SIDE,
            side == null ? -1 : side.ordinal());
        renderState.addGeckolibData(GATE, animatable.gateProgress());
        renderState.addGeckolibData(BEACON,
            animatable.beaconAngle(partialTick));
    }

    /** Blocks of travel above the lowest landing at this sub-tick, from the
     *  render-smoothed position so the pantograph glides between ticks. */
    static double travel(CargoLiftPlatformEntity animatable, float partialTick) {
        List<Integer> landings = animatable.landingYs();
        // With no landings there is no base height, so travel is 0 and the pantograph stays
        // folded.
        if (landings.isEmpty()) return 0.0;
        double interp = animatable.getPosition(partialTick).y;
        // Measured from the first landing in the list and clamped to [0, MAX_TRAVEL]. A first
        // landing at 64 and an interpolated y of 66.5 give 2.5 blocks; a y of 63 gives 0.
        return Math.clamp(interp - landings.getFirst(), 0.0, CargoLiftGeometry.MAX_TRAVEL);
    }

    protected void applyRotations(
        RenderPassInfo<EntityRenderState> renderPassInfo,
        PoseStack poseStack,
        float nativeScale
    ) {
        float yaw = renderPassInfo.getOrDefaultGeckolibData(YAW, 0.0F);
        // Turns by 180 minus the facing yaw, so a yaw of 90 turns the model 90 degrees about +Y.
        poseStack.rotate(Axis.YP.rotationDegrees(180.0F - yaw));
        // Small downward nudge against z-fighting.
        poseStack.translate(0.0F, -0.01F, 0.0F);
    }

    @Override
    public void adjustModelBonesForRender(
        RenderPassInfo<EntityRenderState> renderPassInfo,
        BoneSnapshots snapshots
    ) {
        poseScissor(snapshots, CargoLiftGeometry.of(
            renderPassInfo.getOrDefaultGeckolibData(CargoLiftModel.SIZE, CargoPlatformGeometry.MIN_SIZE)),
            renderPassInfo.getOrDefaultGeckolibData(TRAVEL, 0.0));

        int open = renderPassInfo.getOrDefaultGeckolibData(OPEN_SIDE, -1);
        float progress = renderPassInfo.getOrDefaultGeckolibData(GATE, 0.0F);
        // The ordinal is range-checked before it indexes Side.values(). Zero progress skips the
        // loop, since every lift would be zero.
        if (open >= 0 && open < CargoPlatformGeometry.Side.values().length
            && progress > 0.0F) {
            String side = CargoPlatformGeometry.Side.values()[open].boneName();
            for (int leaf = 0;
                 leaf < CargoPlatformGeometry.GATE_LEAVES.length; leaf++) {
                // Each leaf rises by its own gateLift share in blocks, scaled to pixels and by
                // progress. A gateLift of 0.5 at half progress lifts that leaf 16 * 0.5 * 0.5 = 4
                // pixels. ifPresent skips leaves the model lacks.
                float lift = (float)(PX
                    * CargoPlatformGeometry.gateLift(leaf) * progress);
                snapshots.ifPresent("gate_" + side + "_" + leaf, bone ->
                    bone.setTranslateY(bone.getTranslateY() + lift));
            }
        }

        // The stored angle is in degrees and bone rotations are in radians. The spin is added to
        // the snapshot's own rotation rather than replacing it.
        float beacon = (float) Math.toRadians(beaconDegrees(renderPassInfo));
        snapshots.ifPresent("beacon_lamp", bone ->
            bone.setRotY(bone.getRotY() + beacon));
    }

    private void poseScissor(
        BoneSnapshots snapshots,
        CargoLiftGeometry geometry,
        double travel
    ) {
        // Every offset below is the current pose minus the folded rest pose, so at the rest height
        // each bone keeps its authored position.
        double rest = CargoLiftGeometry.FOLDED_HEIGHT;
        double height = CargoLiftGeometry.scissorHeight(travel);
        double angle = safeAngle(geometry, height);
        double restAngle = safeAngle(geometry, rest);
        // Both arms swing in opposite directions by the change in leg angle
        // from the rest pose.
        float turn = (float)(angle - restAngle);
        for (int stage = 0; stage < geometry.stages(); stage++) {
            // rise is how far the stage centre has moved relative to the scissor height between
            // rest and now, in pixels. A stage whose centre stays the same distance from the
            // height does not move.
            float rise = (float)(PX * (geometry.stageCentre(height, stage)
                - height - (geometry.stageCentre(rest, stage) - rest)));
            snapshots.ifPresent("scissor_" + stage + "_a", bone -> {
                bone.setTranslateY(bone.getTranslateY() + rise);
                bone.setRotX(bone.getRotX() - turn);
            });
            snapshots.ifPresent("scissor_" + stage + "_b", bone -> {
                bone.setTranslateY(bone.getTranslateY() + rise);
                bone.setRotX(bone.getRotX() + turn);
            });
        }

        // The barrel drops by the full travel in pixels. lift is an elevation angle difference, so
        // it is not scaled by PX. The rod slides along -Z by the change in cylinder length.
        float drop = (float)(PX * travel);
        float lift = (float)(geometry.cylinderElevation(height)
            - geometry.cylinderElevation(rest));
        float stroke = (float)(PX * (geometry.cylinderLength(height)
            - geometry.cylinderLength(rest)));
        snapshots.ifPresent("cylinder_barrel", bone -> {
            bone.setTranslateY(bone.getTranslateY() - drop);
            bone.setRotX(bone.getRotX() + lift);
        });
        snapshots.ifPresent("cylinder_rod", bone ->
            bone.setTranslateZ(bone.getTranslateZ() - stroke));
    }

    private static double safeAngle(
        CargoLiftGeometry geometry,
        double height
    ) {
        double angle = geometry.legAngle(height);
        // A NaN leg angle falls back to a right angle, which keeps turn and the bone rotations
        // finite.
        return Double.isNaN(angle) ? Math.PI / 2.0 : angle;
    }

    private float beaconDegrees(
        RenderPassInfo<EntityRenderState> renderPassInfo
    ) {
        return renderPassInfo.getOrDefaultGeckolibData(BEACON, 0.0F);
    }

    @Override
    protected AABB getBoundingBoxForCulling(
        CargoLiftPlatformEntity animatable,
        float partialTick
    ) {
        Vec3 at = animatable.getPosition(partialTick);
        // The platform's half-width plus half a block of margin on each side.
        double half = CargoPlatformGeometry.half(animatable.size()) + 0.5;
        // Reaches below the position by 0.25, the scissor height at this sub-tick and a 0.5
        // margin, and reaches 3.5 above. A scissor height of 2 gives a box from 2.75 below to 3.5
        // above.
        double down = 0.25
            + CargoLiftGeometry.scissorHeight(travel(animatable, partialTick))
            + 0.5;
        return new AABB(at.x - half, at.y - down, at.z - half,
            at.x + half, at.y + 3.0 + 0.5, at.z + half);
    }
}
