// Stand-in for GeckoLib's GeoEntity: only the members Cherry calls, doing plain work.
package com.geckolib.animatable;

import net.minecraft.world.entity.Entity;

/** An animated entity; its manager is keyed by the entity id. */
public interface GeoEntity extends GeoAnimatable {
	/** Records a trigger of the triggerable animation {@code animName} on the named controller. */
	default void triggerAnim(String controllerName, String animName) {
		// This stub triggers on both sides, where GeckoLib sends server triggers to clients.
		getAnimatableInstanceCache().getManagerForId(((Entity) this).getId())
				.tryTriggerAnimation(controllerName, animName);
	}
}
