// Stand-in for Minecraft's Component: a text, either literal or a translation key with arguments.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
	/** The plain text: a literal as written, a translation as its key followed by its arguments, then what is appended to it. */
	String getString();

	/** The text laid out for drawing: its plain string, in order. */
	default FormattedCharSequence getVisualOrderText() {
		return FormattedCharSequence.forward(getString());
	}

	static MutableComponent empty() {
		return new MutableComponent("", null, new Object[0]);
	}

	static MutableComponent translatable(String key, Object... args) {
		return new MutableComponent(null, key, args);
	}

	static MutableComponent literal(String text) {
		return new MutableComponent(text, null, new Object[0]);
	}
}
