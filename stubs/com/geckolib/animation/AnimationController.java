// Stand-in for GeckoLib's AnimationController: only the members Cherry calls, doing plain work.
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;

import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * A named animation channel: its state handler picks what it plays, and triggerable animations can be
 * played over it by name.
 */
public class AnimationController<T extends GeoAnimatable> {
	private final String name;
	private final AnimationStateHandler<T> stateHandler;
	private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
	private @Nullable RawAnimation currentAnimation;
	private @Nullable String triggeredAnimation;

	/** The transition length blends between animations; the stand-in plays none, so it is not kept. */
	public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> stateHandler) {
		this.name = name;
		this.stateHandler = stateHandler;
	}

	/** Makes {@code animation} triggerable under {@code name}. */
	public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
		triggerableAnimations.put(name, animation);
		return this;
	}

	public String getName() {
		return name;
	}

	public void setAnimation(RawAnimation animation) {
		currentAnimation = animation;
	}

	/** What the controller is playing, or null if nothing. */
	public @Nullable RawAnimation getCurrentRawAnimation() {
		return currentAnimation;
	}

	/** Plays the triggerable animation {@code animName}; false if there is none by that name. */
	public boolean tryTriggerAnimation(String animName) {
		RawAnimation animation = triggerableAnimations.get(animName);
		if (animation == null) {
			return false;
		}
		triggeredAnimation = animName;
		currentAnimation = animation;
		return true;
	}

	/**
	 * One animation pass. A triggered animation takes the pass in place of the state handler and is
	 * then done; otherwise the handler picks the animation, and STOP leaves nothing playing.
	 */
	public PlayState process(boolean moving) {
		// A triggered animation lasts one pass here, where GeckoLib plays it until it finishes.
		if (triggeredAnimation != null) {
			triggeredAnimation = null;
			return PlayState.CONTINUE;
		}
		PlayState state = stateHandler.handle(new AnimationTest<>(this, moving));
		if (state == PlayState.STOP) {
			currentAnimation = null;
		}
		return state;
	}

	@FunctionalInterface
	public interface AnimationStateHandler<A extends GeoAnimatable> {
		PlayState handle(AnimationTest<A> test);
	}
}
