// Stand-in for GeckoLib's RawAnimation: only the members Cherry calls, doing plain work.
package com.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A sequence of named animation clips, each played once, held on its last frame, or looped. */
public final class RawAnimation {
	private final List<Stage> stages = new ArrayList<>();

	private RawAnimation() {
	}

	public static RawAnimation begin() {
		return new RawAnimation();
	}

	public RawAnimation thenPlay(String animationName) {
		return then(animationName, LoopType.PLAY_ONCE);
	}

	public RawAnimation thenPlayAndHold(String animationName) {
		return then(animationName, LoopType.HOLD_ON_LAST_FRAME);
	}

	public RawAnimation thenLoop(String animationName) {
		return then(animationName, LoopType.LOOP);
	}

	private RawAnimation then(String animationName, LoopType loopType) {
		stages.add(new Stage(animationName, loopType));
		return this;
	}

	public record Stage(String animationName, LoopType loopType) {
	}

	public enum LoopType {
		PLAY_ONCE,
		HOLD_ON_LAST_FRAME,
		LOOP
	}
}
