// Stand-in for GeckoLib's AnimatableManager: only the members Cherry calls, doing plain work.
package com.geckolib.animatable.manager;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The controllers of one animatable instance, by name. */
public class AnimatableManager {
	private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

	public AnimatableManager(GeoAnimatable animatable) {
		animatable.registerControllers(new ControllerRegistrar(controllers));
	}

	/** The controllers in the order they were added. */
	public Map<String, AnimationController<?>> getAnimationControllers() {
		return Collections.unmodifiableMap(controllers);
	}

	/** Triggers {@code animName} on the named controller; false if either is unknown. */
	public boolean tryTriggerAnimation(String controllerName, String animName) {
		AnimationController<?> controller = controllers.get(controllerName);
		return controller != null && controller.tryTriggerAnimation(animName);
	}

	/** What an animatable adds its controllers through. */
	public static final class ControllerRegistrar {
		private final Map<String, AnimationController<?>> controllers;

		ControllerRegistrar(Map<String, AnimationController<?>> controllers) {
			this.controllers = controllers;
		}

		/** Adds a controller; one with the same name replaces it. */
		public ControllerRegistrar add(AnimationController<?> controller) {
			controllers.put(controller.getName(), controller);
			return this;
		}
	}
}
