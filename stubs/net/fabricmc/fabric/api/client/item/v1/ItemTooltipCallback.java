// Stand-in for Fabric's ItemTooltipCallback: mods add to an item stack's tooltip lines as they are built.
package net.fabricmc.fabric.api.client.item.v1;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

@FunctionalInterface
public interface ItemTooltipCallback {
	Event<ItemTooltipCallback> EVENT = new Event<>(listeners -> (stack, context, type, lines) -> {
		for (ItemTooltipCallback listener : listeners) {
			listener.getTooltip(stack, context, type, lines);
		}
	});

	/** The lines are the tooltip so far, the name first; listeners may add or insert. */
	void getTooltip(ItemStack stack, Item.TooltipContext context, TooltipFlag type, List<Component> lines);
}
