// Stand-in for GeckoLib's DefaultedEntityGeoModel: a defaulted model of the entity folders.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;

import net.minecraft.resources.Identifier;

public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends DefaultedGeoModel<T> {
	public DefaultedEntityGeoModel(Identifier assetSubpath) {
		super(assetSubpath, "entity");
	}
}
