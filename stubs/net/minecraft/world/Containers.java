// Stand-in for Minecraft's Containers: spills stacks into the level as item entities.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
	private Containers() {
	}

	/** Drops every stack of the list at the block. */
	public static void dropContents(Level level, BlockPos pos, NonNullList<ItemStack> items) {
		for (ItemStack stack : items) {
			dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
		}
	}

	/** Drops the stack as an item entity at the point; the stack is handed over whole. */
	public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
		if (level.isClientSide() || stack.isEmpty()) {
			return;
		}
		// One entity lying still, while Minecraft scatters pieces of 10 to 30 with random motion.
		level.addFreshEntity(new ItemEntity(level, x, y, z, stack.split(stack.getCount())));
	}
}
