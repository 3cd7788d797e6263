// Stand-in for Mixin's CallbackInfo: records a handler's cancel for whoever calls the handler.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
	private boolean cancelled;

	/** The target method should return at once. */
	public void cancel() {
		cancelled = true;
	}
}
