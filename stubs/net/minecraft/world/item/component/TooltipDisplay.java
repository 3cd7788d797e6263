// Stand-in for Minecraft's TooltipDisplay: which parts of an item's tooltip are shown.
package net.minecraft.world.item.component;

public final class TooltipDisplay {
	/**
	 * This holds no settings, while Minecraft's can hide the tooltip or some components.
	 */
	public static final TooltipDisplay DEFAULT = new TooltipDisplay();

	private TooltipDisplay() {
	}
}
