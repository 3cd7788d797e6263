// Stand-in for Minecraft's ItemStackRenderState: the item chosen for drawing; it draws nothing.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
	ItemStack stack = ItemStack.EMPTY;

	public boolean isEmpty() {
		return stack.isEmpty();
	}

	/** Submits the item's model; the stand-in has no models and draws nothing. */
	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
	}
}
