// Stand-in for GeckoLib's GeoLocator: a named point on a bone, offsets in model pixels.
package com.geckolib.cache.model;

public record GeoLocator(String name, GeoBone parent, float offsetX, float offsetY, float offsetZ) {
}
