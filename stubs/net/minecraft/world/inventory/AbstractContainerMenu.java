// Stand-in for Minecraft's AbstractContainerMenu: the slots and values a player sees in an open container.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerMenu {
	public final int containerId;
	public final List<Slot> slots = new ArrayList<>();
	private final @Nullable MenuType<?> menuType;
	private final List<ContainerData> dataSlots = new ArrayList<>();

	protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
		this.menuType = menuType;
		this.containerId = containerId;
	}

	public MenuType<?> getType() {
		if (menuType == null) {
			throw new UnsupportedOperationException("Unable to construct this menu by type");
		}
		return menuType;
	}

	public Slot getSlot(int index) {
		return slots.get(index);
	}

	protected static void checkContainerSize(Container container, int size) {
		if (container.getContainerSize() < size) {
			throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + size);
		}
	}

	protected static void checkContainerDataCount(ContainerData data, int count) {
		if (data.getCount() < count) {
			throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + count);
		}
	}

	/** The block at the menu's place is still the block, and the player within reach of it. */
	protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
		return access.evaluate((level, pos) -> {
			double reach = player.blockInteractionRange() + 4.0;
			return level.getBlockState(pos).is(block)
					&& player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) <= reach * reach;
		}, true);
	}

	protected Slot addSlot(Slot slot) {
		slots.add(slot);
		return slot;
	}

	/** The 27 slots of the main inventory in three rows, then the hotbar 58 pixels below their top. */
	protected void addStandardInventorySlots(Inventory inventory, int x, int y) {
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				addSlot(new Slot(inventory, column + row * 9 + 9, x + column * 18, y + row * 18));
			}
		}
		for (int column = 0; column < 9; column++) {
			addSlot(new Slot(inventory, column, x + column * 18, y + 58));
		}
	}

	/**
	 * Unlike Minecraft, which sends these values to the client as they change, this stub only
	 * keeps them.
	 */
	protected void addDataSlots(ContainerData data) {
		dataSlots.add(data);
	}

	/** A button of the screen was pressed; true when the menu acted on it. */
	public boolean clickMenuButton(Player player, int id) {
		return false;
	}

	/** Shift-click on the slot: moves its stack across; returns what was there before, or EMPTY when nothing moved. */
	public abstract ItemStack quickMoveStack(Player player, int index);

	public abstract boolean stillValid(Player player);

	/** The player closed the menu. */
	public void removed(Player player) {
	}

	/**
	 * Moves the stack into the slots from start to end (backwards when reverse): first onto stacks of the same
	 * item, then into empty slots that take it. True when any of it moved.
	 */
	protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
		boolean moved = false;
		if (stack.getMaxStackSize() > 1) {
			for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
				Slot slot = slots.get(i);
				ItemStack there = slot.getItem();
				if (!there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there)) {
					int room = slot.getMaxStackSize(there) - there.getCount();
					if (room > 0) {
						int amount = Math.min(room, stack.getCount());
						there.grow(amount);
						stack.shrink(amount);
						slot.setChanged();
						moved = true;
					}
				}
			}
		}
		for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
			Slot slot = slots.get(i);
			if (!slot.hasItem() && slot.mayPlace(stack)) {
				slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
				moved = true;
			}
		}
		return moved;
	}
}
