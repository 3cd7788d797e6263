/*
 * Renders the elevator cabin entity with GeckoLib. Each frame, addRenderData copies the cabin's
 * door progress and facing yaw into the render state under two data tickets. applyRotations then
 * reads the yaw to turn the model, and adjustModelBonesForRender reads the door progress to slide
 * the two door bones apart. Glowing, glass and panel layers are stacked on the model, and culling
 * uses a fixed box around the cabin.
 */
package com.drarivel.v1.client.transit;

import com.drarivel.v1.client.renderer.CherryGlassTypes;
import com.drarivel.v1.client.renderer.GlassGeoLayer;
import com.drarivel.v1.common.transit.elevator.ElevatorCabinEntity;
import com.drarivel.v1.common.transit.elevator.ElevatorCabinGeometry;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public class ElevatorCabinRenderer extends GeoEntityRenderer<ElevatorCabinEntity, EntityRenderState> {

	/**
	 * Door travel in model pixels, taken from the shared {@link ElevatorCabinGeometry} travel.
	 */
	public static final float DOOR_TRAVEL_PX = (float) (ElevatorCabinGeometry.DOOR_TRAVEL * 16);

	/**
	 * Door openness from the cabin's doorProgress(); adjustModelBonesForRender multiplies it by
	 * DOOR_TRAVEL_PX, so a value of 1 moves each door by the full travel.
	 */
	static final DataTicket<Float> DOOR = DataTicket.create("cherry_elevator_door", Float.class);

	/**
	 * Facing yaw in degrees from facing().toYRot(); it is read back with a default of 0 if absent.
	 */
	static final DataTicket<Float> YAW = DataTicket.create("cherry_elevator_yaw", Float.class);

	public ElevatorCabinRenderer(EntityRendererProvider.Context context) {
		super(context, new ElevatorCabinModel());
		// The panel layer added below reads its own tickets from the cabin in its own
		// addRenderData.
		withRenderLayer(AutoGlowingGeoLayer::new);
		withRenderLayer(GlassGeoLayer::new);
		withRenderLayer(ElevatorPanelLayer::new);
	}

	@Override
	public @Nullable RenderType getRenderType(EntityRenderState renderState, Identifier texture) {
		return CherryGlassTypes.opaque(texture);
	}

	@Override
	public void addRenderData(ElevatorCabinEntity cabin, @Nullable Void relatedObject, EntityRenderState renderState, float partialTick) {
		renderState.addGeckolibData(DOOR, cabin.doorProgress());
		renderState.addGeckolibData(YAW, cabin.facing().toYRot());
	}

	/**
	 * Turns the model by 180 minus the yaw, so a yaw of 90 gives a 90° turn and a yaw of 0 a half
	 * turn, then lowers it by 0.01 blocks.
	 */
	protected void applyRotations(RenderPassInfo<EntityRenderState> renderPassInfo, PoseStack poseStack, float nativeScale) {
		float yaw = renderPassInfo.getOrDefaultGeckolibData(YAW, 0f);
		poseStack.rotate(Axis.YP.rotationDegrees(180f - yaw));
		poseStack.translate(0.0F, -0.01F, 0.0F);
	}

	@Override
	public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> renderPassInfo, BoneSnapshots snapshots) {
		// With progress p and shared travel T blocks, each door moves p * T * 16 pixels; for
		// example, p = 0.5 moves each door half the full pixel travel.
		float open = renderPassInfo.getOrDefaultGeckolibData(DOOR, 0f) * DOOR_TRAVEL_PX;
		// The left bone gains and the right bone loses the same amount, so the doors part
		// symmetrically; ifPresent leaves the model alone if a bone is missing.
		snapshots.ifPresent("door_left", bone -> bone.setTranslateX(bone.getTranslateX() + open));
		snapshots.ifPresent("door_right", bone -> bone.setTranslateX(bone.getTranslateX() - open));
	}

	/**
	 * The box is centred 1.5 blocks above the interpolated position, so its height of 3.75 spans
	 * from 0.375 below to 3.375 above, and it reaches 1.75 to each side.
	 */
	@Override
	protected AABB getBoundingBoxForCulling(ElevatorCabinEntity cabin, float partialTick) {
		// Cull against the whole cabin rather than the entity's own box.
		return AABB.ofSize(cabin.getPosition(partialTick).add(0.0, 1.5, 0.0), 3.5, 3.75, 3.5);
	}
}
