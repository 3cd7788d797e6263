// Stand-in for Minecraft's AbstractContainerScreen: a screen over a menu, centred; only the members Cherry uses.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
	protected final T menu;
	protected final Component playerInventoryTitle;
	protected int imageWidth;
	protected int imageHeight;
	protected int leftPos;
	protected int topPos;
	protected int inventoryLabelX = 8;
	protected int inventoryLabelY;

	protected AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
		super(title);
		this.menu = menu;
		this.playerInventoryTitle = Component.translatable("container.inventory");
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.inventoryLabelY = imageHeight - 94;
	}

	@Override
	protected void init() {
		leftPos = (width - imageWidth) / 2;
		topPos = (height - imageHeight) / 2;
	}

	/** Extracts the background, then the labels relative to the panel. */
	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Only the background and labels are extracted; unlike Minecraft, no slots, items, hover
		// highlight, carried stack or tooltip are drawn.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.pose().pushMatrix();
		graphics.pose().translate(leftPos, topPos);
		extractLabels(graphics, mouseX, mouseY);
		graphics.pose().popMatrix();
	}

	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
