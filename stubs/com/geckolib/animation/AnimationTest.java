// Stand-in for GeckoLib's animation test: what a controller's state handler is given, doing plain work.
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;

public final class AnimationTest<T extends GeoAnimatable> {
	private final AnimationController<T> controller;
	private final boolean moving;

	public AnimationTest(AnimationController<T> controller, boolean moving) {
		this.controller = controller;
		this.moving = moving;
	}

	/** Whether the animatable is moving this pass. */
	public boolean isMoving() {
		return moving;
	}

	/** Tells the controller to play {@code animation}. */
	public PlayState setAndContinue(RawAnimation animation) {
		controller.setAnimation(animation);
		return PlayState.CONTINUE;
	}
}
