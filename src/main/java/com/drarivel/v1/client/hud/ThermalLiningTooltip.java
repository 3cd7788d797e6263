/*
 * Hooks into the item tooltip event and, for stacks carrying the thermal lining component, inserts
 * one warm-coloured translated line after the first tooltip line.
 */
package com.drarivel.v1.client.hud;

import com.drarivel.v1.common.component.CherryDataComponents;

import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Adds the "Thermal Lining" line beneath the name of items carrying the thermal lining component. */
public final class ThermalLiningTooltip {
	static final int WARM = 0xFFB347;

	private ThermalLiningTooltip() {}

	public static void init() {
		ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> append(stack, lines));
	}

	static void append(ItemStack stack, List<Component> lines) {
		if (!stack.has(CherryDataComponents.THERMAL_LINING)) return;
		// Math.min keeps the index valid: an empty list gets the line at index 0, while any other
		// list gets it at index 1.
		lines.add(Math.min(1, lines.size()),
				Component.translatable("tooltip.cherry.thermal_lining").withColor(WARM));
	}
}
