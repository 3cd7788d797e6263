// Stand-in for GeckoLib's BakedGeoModel: only the members Cherry calls, doing plain work.
package com.geckolib.cache.model;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/** A loaded model: its bone tree and its locators by name. */
public record BakedGeoModel(List<GeoBone> topLevelBones, Map<String, GeoLocator> locators) {
	/** The placeholder standing in for a model that failed to load. */
	public static final BakedGeoModel MISSINGNO = new BakedGeoModel(List.of(), Map.of());

	public boolean isMissingno() {
		return this == MISSINGNO;
	}

	public Optional<GeoBone> getBone(String name) {
		return Optional.ofNullable(find(topLevelBones, name));
	}

	public Optional<GeoLocator> getLocator(String name) {
		return Optional.ofNullable(locators.get(name));
	}

	private static @Nullable GeoBone find(List<GeoBone> bones, String name) {
		for (GeoBone bone : bones) {
			GeoBone found = bone.name().equals(name) ? bone : find(bone.children(), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
