// Stand-in for Minecraft's ItemModelResolver: fills an item render state with the stack to draw.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class ItemModelResolver {
	/** Sets the state to draw {@code stack}; the stand-in has no models to pick by context, owner or seed. */
	public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context,
			@Nullable Level level, @Nullable ItemOwner owner, int seed) {
		state.stack = stack.copy();
	}
}
