// Stand-in for Minecraft's Font: only the members Cherry calls; a fixed-width font, 6 pixels a character.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
	/** The width of one character with its spacing, in pixels. */
	private static final int CHAR_WIDTH = 6;

	public final int lineHeight = 9;

	public int width(String text) {
		return text.codePointCount(0, text.length()) * CHAR_WIDTH;
	}

	public int width(Component text) {
		return width(text.getString());
	}

	public int width(FormattedCharSequence text) {
		int[] count = new int[1];
		text.accept(codePoint -> {
			count[0]++;
			return true;
		});
		return count[0] * CHAR_WIDTH;
	}

	/** The text broken into lines at most {@code maxWidth} wide, at spaces where it can. */
	public List<FormattedCharSequence> split(Component text, int maxWidth) {
		List<FormattedCharSequence> lines = new ArrayList<>();
		int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
		// Reads plain text, so styles are dropped; Minecraft keeps each part's style on the split
		// lines.
		String rest = text.getString();
		while (rest.length() > perLine) {
			int cut = rest.lastIndexOf(' ', perLine);
			if (cut <= 0) {
				cut = perLine;
			}
			lines.add(FormattedCharSequence.forward(rest.substring(0, cut)));
			rest = rest.substring(cut).stripLeading();
		}
		lines.add(FormattedCharSequence.forward(rest));
		return lines;
	}

	/** How text is drawn over the world: normally, or seen through blocks. */
	public enum DisplayMode {
		NORMAL,
		SEE_THROUGH
	}
}
