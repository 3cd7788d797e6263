// Stand-in for GeckoLib's PlayState: what a controller's state handler answers.
package com.geckolib.animation.object;

public enum PlayState {
	/** Keep playing the animation the handler set. */
	CONTINUE,
	/** Play nothing. */
	STOP
}
