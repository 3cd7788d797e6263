// Stand-in for GeckoLib's GeoEntityRenderer: only the members Cherry calls, doing plain work; it draws nothing.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable, R extends EntityRenderState & GeoRenderState>
		extends EntityRenderer<T, R> implements GeoRenderer<T, Void, R> {
	private final GeoModel<T> model;
	private final List<GeoRenderLayer<T, Void, R>> renderLayers = new ArrayList<>();

	public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
		super(context);
		this.model = model;
	}

	public GeoEntityRenderer<T, R> withRenderLayer(GeoRenderLayer.Factory<T, Void, R> factory) {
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
		return (R) new EntityRenderState();
	}

	@Override
	public void extractRenderState(T entity, R renderState, float partialTick) {
		super.extractRenderState(entity, renderState, partialTick);
		fillRenderState(entity, null, renderState, partialTick);
	}

	/** The box tested against the view when culling; the entity's own by default. */
	protected AABB getBoundingBoxForCulling(T entity, float partialTick) {
		return entity.getBoundingBox();
	}

	/** Turns the model to the entity's facing in a render pass; the stand-in runs no pass. */
	protected void applyRotations(RenderPassInfo<R> renderPassInfo, PoseStack poseStack, float nativeScale) {
	}
}
