// Stand-in for Minecraft's FormattedCharSequence: a piece of styled text laid out for drawing. Cherry only hands
// it on to the (non-drawing) font, which measures and splits its characters.
package net.minecraft.util;

import java.util.function.IntPredicate;

public interface FormattedCharSequence {
	/** Hands each code point, in drawing order, to {@code sink} until it returns false; false if it stopped early. */
	boolean accept(IntPredicate sink);

	/** The text's code points, in order. */
	static FormattedCharSequence forward(String text) {
		// Takes no style, unlike Minecraft's forward, which also takes one.
		return sink -> text.codePoints().allMatch(sink);
	}
}
