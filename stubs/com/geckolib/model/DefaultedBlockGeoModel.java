// Stand-in for GeckoLib's DefaultedBlockGeoModel: a defaulted model of the block folders.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;

import net.minecraft.resources.Identifier;

public class DefaultedBlockGeoModel<T extends GeoAnimatable> extends DefaultedGeoModel<T> {
	public DefaultedBlockGeoModel(Identifier assetSubpath) {
		super(assetSubpath, "block");
	}
}
