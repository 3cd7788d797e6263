// Stand-in for GeckoLib's GeoRenderer: only the members Cherry calls, doing plain work; it draws nothing.
package com.geckolib.renderer.base;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.layer.GeoRenderLayer;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Renders animatables of type {@code T}, with {@code O} the object drawn alongside (the item stack's
 * data for items, nothing for entities and block entities) and {@code R} the render state.
 */
public interface GeoRenderer<T extends GeoAnimatable, O, R extends GeoRenderState> {
	GeoModel<T> getGeoModel();

	/** The layers, in the order they were added. */
	List<GeoRenderLayer<T, O, R>> getRenderLayers();

	default Identifier getTextureLocation(R renderState) {
		return getGeoModel().getTextureResource(renderState);
	}

	default @Nullable RenderType getRenderType(R renderState, Identifier texture) {
		return RenderTypes.entityTranslucent(texture);
	}

	/** Fills a fresh render state: the default data, the renderer's own, then each layer's. */
	default void fillRenderState(T animatable, @Nullable O relatedObject, R renderState, float partialTick) {
		renderState.getDataMap().clear();
		captureDefaultRenderState(animatable, relatedObject, renderState, partialTick);
		addRenderData(animatable, relatedObject, renderState, partialTick);
		for (GeoRenderLayer<T, O, R> layer : getRenderLayers()) {
			layer.addRenderData(animatable, relatedObject, renderState, partialTick);
		}
	}

	default void captureDefaultRenderState(T animatable, @Nullable O relatedObject, R renderState, float partialTick) {
		getGeoModel().addAdditionalStateData(animatable, relatedObject, renderState);
	}

	/** The renderer's own data for the render state; none by default. */
	default void addRenderData(T animatable, @Nullable O relatedObject, R renderState, float partialTick) {
	}

	/** Changes the bones' poses after animation; nothing by default. */
	default void adjustModelBonesForRender(RenderPassInfo<R> renderPassInfo, BoneSnapshots snapshots) {
	}

	/** Submits the model with {@code renderType}; the stand-in draws nothing. */
	default void submitRenderTasks(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector renderTasks,
			@Nullable RenderType renderType) {
	}
}
