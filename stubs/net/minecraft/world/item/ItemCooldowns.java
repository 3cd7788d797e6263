// Stand-in for Minecraft's ItemCooldowns: the items a player must wait to use again, counted in the player's ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
	/** The tick each item becomes usable again. */
	private final Map<Item, Integer> readyAt = new HashMap<>();
	private int tickCount;

	public boolean isOnCooldown(ItemStack stack) {
		// Keyed by item here, while Minecraft keys cooldowns by cooldown group.
		Integer ready = readyAt.get(stack.getItem());
		return ready != null && ready > tickCount;
	}

	public void addCooldown(ItemStack stack, int ticks) {
		readyAt.put(stack.getItem(), tickCount + ticks);
	}

	/** Runs once per tick of the player. */
	public void tick() {
		tickCount++;
		readyAt.values().removeIf(ready -> ready <= tickCount);
	}
}
