// Stand-in for Minecraft's Container: numbered slots of item stacks.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface Container {
	int getContainerSize();

	boolean isEmpty();

	ItemStack getItem(int slot);

	/** Takes up to amount from the slot. */
	ItemStack removeItem(int slot, int amount);

	/** Takes the whole slot, without marking the container changed. */
	ItemStack removeItemNoUpdate(int slot);

	void setItem(int slot, ItemStack stack);

	default int getMaxStackSize() {
		return 99;
	}

	default int getMaxStackSize(ItemStack stack) {
		return Math.min(getMaxStackSize(), stack.getMaxStackSize());
	}

	void setChanged();

	boolean stillValid(Player player);

	default void startOpen(Player player) {
	}

	default void stopOpen(Player player) {
	}

	default boolean canPlaceItem(int slot, ItemStack stack) {
		return true;
	}

	void clearContent();

	/** The block entity is still in its level and the player within reach of it. */
	static boolean stillValidBlockEntity(BlockEntity blockEntity, Player player) {
		BlockPos pos = blockEntity.getBlockPos();
		if (blockEntity.getLevel() == null || blockEntity.getLevel().getBlockEntity(pos) != blockEntity) {
			return false;
		}
		// Measures to the block centre, while Minecraft measures to the nearest point of the
		// block.
		double reach = player.blockInteractionRange() + 4.0;
		return player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) <= reach * reach;
	}
}
