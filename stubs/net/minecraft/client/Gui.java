// Stand-in for Minecraft's Gui: the open screen; only the members Cherry calls.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

public class Gui {
	private final Minecraft minecraft;
	private @Nullable Screen screen;

	public Gui(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public @Nullable Screen screen() {
		return screen;
	}

	/** Takes down the open screen and opens {@code screen} at the window's GUI size. */
	public void setScreen(@Nullable Screen screen) {
		if (this.screen != null) {
			this.screen.removed();
		}
		this.screen = screen;
		if (screen != null) {
			screen.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
		}
	}
}
