// Stand-in for Minecraft's Component: a text, either literal or a translation key with arguments.
package net.minecraft.network.chat;

public interface Component {
	/** The plain text: a literal as written, a translation as its key followed by its arguments. */
	String getString();

	static MutableComponent empty() {
		return new MutableComponent("", null, new Object[0]);
	}

	static MutableComponent translatable(String key, Object... args) {
		return new MutableComponent(null, key, args);
	}
}
