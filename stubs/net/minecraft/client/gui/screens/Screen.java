// Stand-in for Minecraft's Screen: only the members Cherry calls or overrides; widgets are kept and clicked.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
	/** The escape key, as an SDL key code. */
	private static final int KEY_ESCAPE = 41;

	protected final Component title;
	protected Minecraft minecraft;
	protected Font font;
	public int width;
	public int height;
	private final List<Button> widgets = new ArrayList<>();

	protected Screen(Component title) {
		this.title = title;
	}

	/** Opens the screen at the given size: drops old widgets and builds them again. */
	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		widgets.clear();
		init();
	}

	protected void init() {
	}

	protected <T extends Button> T addRenderableWidget(T widget) {
		widgets.add(widget);
		return widget;
	}

	/** The widgets, in the order they were added. */
	public List<Button> children() {
		return List.copyOf(widgets);
	}

	public void tick() {
	}

	public boolean isPauseScreen() {
		return true;
	}

	/** Escape closes the screen. */
	public boolean keyPressed(KeyEvent event) {
		// Escape always closes here; Minecraft closes only when shouldCloseOnEsc allows.
		if (event.key() == KEY_ESCAPE) {
			onClose();
			return true;
		}
		return false;
	}

	/** A left click on an active button presses it. */
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (Button widget : List.copyOf(widgets)) {
			if (event.button() == 1 && widget.active && widget.getRectangle().containsPoint(event.x(), event.y())) {
				widget.onPress();
				return true;
			}
		}
		return false;
	}

	public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		return false;
	}

	/** Extracts the background, then the widgets; the stand-in widgets draw nothing. */
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		extractBackground(graphics, mouseX, mouseY, partialTick);
	}

	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
	}

	public void onClose() {
		minecraft.gui.setScreen(null);
	}

	/** Called once when the screen is taken down. */
	public void removed() {
	}
}
