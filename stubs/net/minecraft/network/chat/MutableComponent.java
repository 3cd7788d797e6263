// Stand-in for Minecraft's MutableComponent: a text, either literal or a translation key with arguments, and the texts appended to it.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;

import org.jspecify.annotations.Nullable;

public class MutableComponent implements Component {
	private final @Nullable String literal;
	private final @Nullable String key;
	private final Object[] args;
	private final List<Component> siblings = new ArrayList<>();

	MutableComponent(@Nullable String literal, @Nullable String key, Object[] args) {
		this.literal = literal;
		this.key = key;
		this.args = args;
	}

	@Override
	public String getString() {
		// An empty language, so every translation shows as its key; Minecraft reads the loaded
		// language.
		return getString(Map.of());
	}

	/**
	 * The plain text as a player reads it: the key looked up in the language (key to pattern with %s or
	 * %1$s for the arguments, which are looked up in turn), then each appended text read the same way; a key
	 * the language lacks shows as its key and arguments.
	 */
	public String getString(Map<String, String> language) {
		String pattern = literal != null ? null : language.get(key);
		StringBuilder text = new StringBuilder();
		if (literal != null) {
			text.append(literal);
		} else if (pattern == null) {
			// Minecraft shows a missing key alone, with no argument list after it.
			text.append(args.length == 0 ? key : key + Arrays.toString(args));
		} else {
			Object[] shown = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				shown[i] = args[i] instanceof MutableComponent component ? component.getString(language) : args[i];
			}
			text.append(String.format(pattern, shown));
		}
		siblings.forEach(sibling -> text.append(sibling instanceof MutableComponent part ? part.getString(language) : sibling.getString()));
		return text.toString();
	}

	/** Appends the sibling to this text, which keeps it as its own part; returns this text. */
	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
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
