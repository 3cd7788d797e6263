// Stand-in for GeckoLib's CuboidGeoBone: a bone made of cubes.
package com.geckolib.cache.model.cuboid;

import com.geckolib.cache.model.GeoBone;

import java.util.List;

public class CuboidGeoBone extends GeoBone {
	public final GeoCube[] cubes;

	public CuboidGeoBone(String name, float pivotX, float pivotY, float pivotZ, List<GeoBone> children,
			GeoCube[] cubes) {
		super(name, pivotX, pivotY, pivotZ, children);
		this.cubes = cubes;
	}
}
