/*
 * Renders the landing door block entity with GeckoLib. addRenderData stores the door's
 * visualProgress under the PROGRESS ticket. adjustModelBonesForRender reads it back to slide
 * panel_left and panel_right apart. Glowing and glass layers are added, but no panel layer.
 */
package com.drarivel.v1.client.transit;

import com.drarivel.v1.client.renderer.CherryGlassTypes;
import com.drarivel.v1.client.renderer.GlassGeoLayer;
import com.drarivel.v1.common.transit.elevator.ElevatorLandingDoorBlockEntity;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The landing door's panels slide by the same travel as the cabin's doors.
 */
public class ElevatorLandingDoorRenderer extends GeoBlockRenderer<ElevatorLandingDoorBlockEntity, BlockEntityRenderState> {

	/**
	 * Read with a default of 0, so a render state without it leaves both panels at their modelled
	 * positions.
	 */
	static final DataTicket<Float> PROGRESS = DataTicket.create("cherry_landing_door", Float.class);

	public ElevatorLandingDoorRenderer(BlockEntityRendererProvider.Context context) {
		super(context, new ElevatorLandingDoorModel());
		withRenderLayer(AutoGlowingGeoLayer::new);
		withRenderLayer(GlassGeoLayer::new);
	}

	@Override
	public @Nullable RenderType getRenderType(BlockEntityRenderState renderState, Identifier texture) {
		// Uses the same CherryGlassTypes.opaque type as the cabin and escalator renderers.
		return CherryGlassTypes.opaque(texture);
	}

	@Override
	public void addRenderData(ElevatorLandingDoorBlockEntity door, @Nullable Void relatedObject, BlockEntityRenderState renderState, float partialTick) {
		renderState.addGeckolibData(PROGRESS, door.visualProgress());
	}

	public void adjustModelBonesForRender(RenderPassInfo<BlockEntityRenderState> renderPassInfo, BoneSnapshots snapshots) {
		// Using the cabin's pixel constant means progress p moves each panel p * DOOR_TRAVEL_PX,
		// exactly as far as a cabin door at the same progress.
		float open = renderPassInfo.getOrDefaultGeckolibData(PROGRESS, 0f) * ElevatorCabinRenderer.DOOR_TRAVEL_PX;
		// Opposite signs on the two bones move the panels apart by equal amounts; a missing bone
		// is skipped by ifPresent.
		snapshots.ifPresent("panel_left", bone -> bone.setTranslateX(bone.getTranslateX() + open));
		snapshots.ifPresent("panel_right", bone -> bone.setTranslateX(bone.getTranslateX() - open));
	}
}
