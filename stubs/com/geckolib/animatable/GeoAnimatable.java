// Stand-in for GeckoLib's GeoAnimatable: only the members Cherry calls, doing plain work.
package com.geckolib.animatable;

import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;

/** Anything GeckoLib animates. */
public interface GeoAnimatable {
	/** Adds this animatable's controllers; called once for each new manager. */
	void registerControllers(AnimatableManager.ControllerRegistrar controllers);

	AnimatableInstanceCache getAnimatableInstanceCache();
}
