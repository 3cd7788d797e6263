// Stand-in for Minecraft's MutableComponent: a text, either literal or a translation key with arguments.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Map;

import net.minecraft.ChatFormatting;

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

	/**
	 * The plain text as a player reads it: the key looked up in the language (key to pattern with %s or
	 * %1$s for the arguments, which are looked up in turn); a key the language lacks shows as getString.
	 */
	public String getString(Map<String, String> language) {
		String pattern = literal != null ? null : language.get(key);
		if (pattern == null) {
			return getString();
		}
		Object[] shown = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			shown[i] = args[i] instanceof MutableComponent component ? component.getString(language) : args[i];
		}
		return String.format(pattern, shown);
	}

	/** A new text: this one followed by the sibling, kept as the plain string both show. */
	public MutableComponent append(Component sibling) {
		return new MutableComponent(getString() + sibling.getString(), null, new Object[0]);
	}

	/** The stand-in shows plain text, so the formatting is not kept. */
	public MutableComponent withStyle(ChatFormatting format) {
		return this;
	}

	/** The stand-in shows plain text, so the colour is not kept. */
	public MutableComponent withColor(int color) {
		return this;
	}

	@Override
	public String toString() {
		return getString();
	}
}
