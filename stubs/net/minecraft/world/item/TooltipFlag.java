// Stand-in for Minecraft's TooltipFlag: whether a tooltip is built in the normal or the advanced view.
package net.minecraft.world.item;

public interface TooltipFlag {
	/**
	 * Only NORMAL is here, with no isAdvanced, unlike Minecraft.
	 */
	TooltipFlag NORMAL = new TooltipFlag() {
	};
}
