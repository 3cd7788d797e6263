// Stand-in for Mixin's CallbackInfoReturnable: holds the target's return value and records a cancel.
package org.spongepowered.asm.mixin.injection.callback;

import org.jspecify.annotations.Nullable;

public class CallbackInfoReturnable<R> extends CallbackInfo {
	private @Nullable R returnValue;

	/** For a handler at HEAD, before the target has a value. */
	public CallbackInfoReturnable() {
	}

	/** For a handler at RETURN, holding the value the target returns. */
	public CallbackInfoReturnable(@Nullable R returnValue) {
		this.returnValue = returnValue;
	}

	/** Replaces the return value; the target returns it at once, so this cancels too. */
	public void setReturnValue(@Nullable R returnValue) {
		cancel();
		this.returnValue = returnValue;
	}

	public @Nullable R getReturnValue() {
		return returnValue;
	}

	/** The return value of a target returning {@code boolean}. */
	public boolean getReturnValueZ() {
		return (Boolean) returnValue;
	}
}
