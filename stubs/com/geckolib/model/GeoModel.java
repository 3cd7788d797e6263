// Stand-in for GeckoLib's GeoModel: only the members Cherry calls, doing plain work.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Names the model, texture and animation resources of an animatable. */
public abstract class GeoModel<T extends GeoAnimatable> {
	public abstract Identifier getModelResource(GeoRenderState renderState);

	public abstract Identifier getTextureResource(GeoRenderState renderState);

	public abstract Identifier getAnimationResource(T animatable);

	/** Adds the model's own data to the render state; a plain model has none. */
	public void addAdditionalStateData(T animatable, @Nullable Object relatedObject, GeoRenderState renderState) {
	}
}
