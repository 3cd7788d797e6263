// Stand-in for GeckoLib's AnimatableInstanceCache: only the members Cherry calls, doing plain work.
package com.geckolib.animatable.instance;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.manager.AnimatableManager;

import java.util.HashMap;
import java.util.Map;

/** Keeps one manager per instance of an animatable: per entity id, per stack id, and so on. */
public class AnimatableInstanceCache {
	private final GeoAnimatable animatable;
	private final Map<Long, AnimatableManager> managers = new HashMap<>();

	public AnimatableInstanceCache(GeoAnimatable animatable) {
		this.animatable = animatable;
	}

	/** The manager for {@code uniqueId}, made (and its controllers registered) on first use. */
	public AnimatableManager getManagerForId(long uniqueId) {
		return managers.computeIfAbsent(uniqueId, id -> new AnimatableManager(animatable));
	}
}
