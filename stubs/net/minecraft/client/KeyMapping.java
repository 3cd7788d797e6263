// Stand-in for Minecraft's KeyMapping: a named binding that is held down and counts its presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
	private final String name;
	private final InputConstants.Type type;
	private final int code;
	private final Category category;
	private boolean down;
	private int clickCount;

	public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
		this.name = name;
		this.type = type;
		this.code = code;
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public Category getCategory() {
		return category;
	}

	public boolean isDown() {
		return down;
	}

	/** Presses or releases the key; each press is one click. */
	public void setDown(boolean down) {
		// A press counts a click here, but the game's setDown only sets the state.
		if (down && !this.down) {
			clickCount++;
		}
		this.down = down;
	}

	/** Takes one counted press, if there is one. */
	public boolean consumeClick() {
		if (clickCount == 0) {
			return false;
		}
		clickCount--;
		return true;
	}

	/** The bound key's name, as key hints show it. */
	public Component getTranslatedKeyMessage() {
		return Component.translatable("key." + type.name().toLowerCase(Locale.ROOT) + "." + code);
	}

	/** A group of bindings in the controls screen. */
	public record Category(Identifier id) {
		public static Category register(Identifier id) {
			return new Category(id);
		}
	}
}
