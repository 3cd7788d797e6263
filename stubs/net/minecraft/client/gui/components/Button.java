// Stand-in for Minecraft's Button: a labelled rectangle that runs its action when pressed while active.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's Button, this is no widget subclass: it has no rendering, focus, tooltip or
 * narration, only a message, bounds, active flag and action.
 */
public class Button {
	public boolean active = true;
	private Component message;
	private final OnPress onPress;
	private final ScreenRectangle bounds;

	protected Button(Component message, OnPress onPress, ScreenRectangle bounds) {
		this.message = message;
		this.onPress = onPress;
		this.bounds = bounds;
	}

	public static Builder builder(Component message, OnPress onPress) {
		return new Builder(message, onPress);
	}

	public Component getMessage() {
		return message;
	}

	public void setMessage(Component message) {
		this.message = message;
	}

	public ScreenRectangle getRectangle() {
		return bounds;
	}

	public void onPress() {
		if (active) {
			onPress.onPress(this);
		}
	}

	@FunctionalInterface
	public interface OnPress {
		void onPress(Button button);
	}

	public static final class Builder {
		private final Component message;
		private final OnPress onPress;
		private ScreenRectangle bounds = new ScreenRectangle(0, 0, 150, 20);

		private Builder(Component message, OnPress onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public Builder bounds(int x, int y, int width, int height) {
			bounds = new ScreenRectangle(x, y, width, height);
			return this;
		}

		public Button build() {
			return new Button(message, onPress, bounds);
		}
	}
}
