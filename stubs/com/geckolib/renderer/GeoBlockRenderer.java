// Stand-in for GeckoLib's GeoBlockRenderer: only the members Cherry calls, doing plain work; it draws nothing.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable, R extends BlockEntityRenderState & GeoRenderState>
		implements BlockEntityRenderer<T, R>, GeoRenderer<T, Void, R> {
	/** The facing of the block, for turning the model to it. */
	public static final DataTicket<Direction> DIRECTION_FACING = DataTicket.create("geckolib_direction_facing", Direction.class);

	private final GeoModel<T> model;
	private final List<GeoRenderLayer<T, Void, R>> renderLayers = new ArrayList<>();

	public GeoBlockRenderer(BlockEntityRendererProvider.Context context, GeoModel<T> model) {
		this.model = model;
	}

	public GeoBlockRenderer<T, R> withRenderLayer(GeoRenderLayer.Factory<T, Void, R> factory) {
		renderLayers.add(factory.create(this));
		return this;
	}

	@Override
	public GeoModel<T> getGeoModel() {
		return model;
	}

	@Override
	public List<GeoRenderLayer<T, Void, R>> getRenderLayers() {
		return renderLayers;
	}

	@SuppressWarnings("unchecked")
	@Override
	public R createRenderState() {
		return (R) new BlockEntityRenderState();
	}

	@Override
	public void extractRenderState(T blockEntity, R renderState, float partialTick, Vec3 cameraPosition,
			ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(blockEntity, renderState, partialTick, cameraPosition, breakProgress);
		fillRenderState(blockEntity, null, renderState, partialTick);
	}

	/** Draws the model; the stand-in draws nothing. */
	@Override
	public void submit(R renderState, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
	}

	/** Turns the model to the block's facing in a render pass; the stand-in runs no pass. */
	protected void tryRotateByBlockstate(RenderPassInfo<R> renderPassInfo, PoseStack poseStack) {
	}
}
