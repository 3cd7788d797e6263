// Stand-in for GeckoLib's GeoBlockEntity: only the members Cherry calls, doing plain work.
package com.geckolib.animatable;

/** An animated block entity. */
public interface GeoBlockEntity extends GeoAnimatable {
}
