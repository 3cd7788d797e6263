// Stand-in for GeckoLib's GeoRenderProvider: only the members Cherry calls, doing plain work.
package com.geckolib.animatable.client;

import com.geckolib.renderer.GeoItemRenderer;

import org.jspecify.annotations.Nullable;

/** Hands out the renderer of a GeckoLib item. */
public interface GeoRenderProvider {
	/** The item's renderer, or null if it is not drawn by GeckoLib. */
	default @Nullable GeoItemRenderer<?> getGeoItemRenderer() {
		return null;
	}
}
