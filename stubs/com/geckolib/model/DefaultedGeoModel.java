// Stand-in for GeckoLib's DefaultedGeoModel: resources found by one id under the usual folders.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;

/**
 * For {@code ns:name} of subtype {@code entity}: {@code ns:geo/entity/name.geo.json},
 * {@code ns:textures/entity/name.png} and {@code ns:animations/entity/name.animation.json}.
 */
public abstract class DefaultedGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
	private final Identifier model;
	private final Identifier texture;
	private final Identifier animation;

	protected DefaultedGeoModel(Identifier assetSubpath, String subtype) {
		this.model = resource(assetSubpath, "geo/" + subtype + "/", ".geo.json");
		this.texture = resource(assetSubpath, "textures/" + subtype + "/", ".png");
		this.animation = resource(assetSubpath, "animations/" + subtype + "/", ".animation.json");
	}

	private static Identifier resource(Identifier id, String folder, String extension) {
		return Identifier.fromNamespaceAndPath(id.getNamespace(), folder + id.getPath() + extension);
	}

	@Override
	public Identifier getModelResource(GeoRenderState renderState) {
		return model;
	}

	@Override
	public Identifier getTextureResource(GeoRenderState renderState) {
		return texture;
	}

	@Override
	public Identifier getAnimationResource(T animatable) {
		return animation;
	}
}
