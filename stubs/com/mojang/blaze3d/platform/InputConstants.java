// Stand-in for Mojang's InputConstants: only the members Cherry uses.
package com.mojang.blaze3d.platform;

public final class InputConstants {
	private InputConstants() {
	}

	/** Where a key code comes from. */
	public enum Type {
		KEYBOARD,
		MOUSE
	}
}
