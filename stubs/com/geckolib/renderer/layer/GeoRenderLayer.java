// Stand-in for GeckoLib's GeoRenderLayer: only the members Cherry calls, doing plain work; it draws nothing.
package com.geckolib.renderer.layer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.PerBoneRender;
import com.geckolib.renderer.base.RenderPassInfo;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Extra data and drawing added to a GeckoLib renderer. */
public abstract class GeoRenderLayer<T extends GeoAnimatable, O, R extends GeoRenderState> {
	protected final GeoRenderer<T, O, R> renderer;

	public GeoRenderLayer(GeoRenderer<T, O, R> renderer) {
		this.renderer = renderer;
	}

	/** The texture the renderer's model gives. */
	protected Identifier getTextureResource(R renderState) {
		return renderer.getTextureLocation(renderState);
	}

	/** The layer's own data for the render state; none by default. */
	public void addRenderData(T animatable, @Nullable O relatedObject, R renderState, float partialTick) {
	}

	/** Hands drawing to be done at given bones to {@code perBoneRenderConsumer}; none by default. */
	public void addPerBoneRender(RenderPassInfo<R> renderPassInfo,
			BiConsumer<GeoBone, PerBoneRender<R>> perBoneRenderConsumer) {
	}

	/** The layer's drawing for a pass; none by default. */
	public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector renderTasks) {
	}

	/** Makes a layer for a renderer; what {@code withRenderLayer} takes. */
	@FunctionalInterface
	public interface Factory<T extends GeoAnimatable, O, R extends GeoRenderState> {
		GeoRenderLayer<T, O, R> create(GeoRenderer<T, O, R> renderer);
	}
}
