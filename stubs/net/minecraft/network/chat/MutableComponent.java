// Stand-in for Minecraft's MutableComponent: a text, either literal or a translation key with arguments.
package net.minecraft.network.chat;

import java.util.Arrays;

import org.jspecify.annotations.Nullable;

public class MutableComponent implements Component {
	private final @Nullable String literal;
	private final @Nullable String key;
	private final Object[] args;

	MutableComponent(@Nullable String literal, @Nullable String key, Object[] args) {
		this.literal = literal;
		this.key = key;
		this.args = args;
	}

	@Override
	public String getString() {
		if (literal != null) {
			return literal;
		}
		return args.length == 0 ? key : key + Arrays.toString(args);
	}

	@Override
	public String toString() {
		return getString();
	}
}
