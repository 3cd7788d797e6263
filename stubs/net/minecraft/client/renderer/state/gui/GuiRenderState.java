// Stand-in for Minecraft's GuiRenderState: the GUI elements queued for this frame.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiRenderState {
	private final List<GuiElementRenderState> elements = new ArrayList<>();

	public void addGuiElement(GuiElementRenderState element) {
		elements.add(element);
	}

	public List<GuiElementRenderState> elements() {
		return elements;
	}

	public void reset() {
		elements.clear();
	}
}
