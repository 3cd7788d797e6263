// Stand-in for Minecraft's Inventory: a player's 36 slots, then their armour and off hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
	/** Slots of the main inventory, the first 9 being the hotbar. */
	public static final int INVENTORY_SIZE = 36;
	/** The equipment after the main slots: feet, legs, chest, head, off hand. */
	private static final EquipmentSlot[] EQUIPMENT = {
		EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND
	};

	/** The hotbar slot the player holds; the stand-in's players never switch from the first. */
	private static final int SELECTED = 0;

	public final Player player;
	private final ItemStack[] items = new ItemStack[INVENTORY_SIZE];

	public Inventory(Player player) {
		this.player = player;
		Arrays.fill(items, ItemStack.EMPTY);
	}

	public int getSelectedSlot() {
		return SELECTED;
	}

	public ItemStack getSelectedItem() {
		return items[SELECTED];
	}

	@Override
	public int getContainerSize() {
		return INVENTORY_SIZE + EQUIPMENT.length;
	}

	@Override
	public boolean isEmpty() {
		for (int slot = 0; slot < getContainerSize(); slot++) {
			if (!getItem(slot).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public ItemStack getItem(int slot) {
		return slot < INVENTORY_SIZE ? items[slot] : player.getItemBySlot(EQUIPMENT[slot - INVENTORY_SIZE]);
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		if (slot < INVENTORY_SIZE) {
			items[slot] = stack;
		} else {
			player.setItemSlot(EQUIPMENT[slot - INVENTORY_SIZE], stack);
		}
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		ItemStack stack = getItem(slot);
		return stack.isEmpty() || amount <= 0 ? ItemStack.EMPTY : stack.split(amount);
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		ItemStack stack = getItem(slot);
		setItem(slot, ItemStack.EMPTY);
		return stack;
	}

	/**
	 * Puts the stack into the main slots, topping up matching stacks first and then filling empty
	 * ones; the stack shrinks by what went in. True when all of it went in.
	 */
	public boolean add(ItemStack stack) {
		// Minecraft first tops up the selected slot and then the off hand; this stub never tops up
		// the off hand.
		for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
			ItemStack held = items[slot];
			if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
				int moved = Math.min(stack.getCount(), getMaxStackSize(held) - held.getCount());
				if (moved > 0) {
					held.grow(moved);
					stack.shrink(moved);
				}
			}
		}
		for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
			if (items[slot].isEmpty()) {
				items[slot] = stack.split(getMaxStackSize(stack));
			}
		}
		return stack.isEmpty();
	}

	/** Whether a slot holds the same item with the same components. */
	public boolean contains(ItemStack stack) {
		return contains(held -> !held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack));
	}

	public boolean contains(Predicate<ItemStack> test) {
		for (int slot = 0; slot < getContainerSize(); slot++) {
			if (test.test(getItem(slot))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Minecraft counts changes here; this stub does nothing.
	 */
	@Override
	public void setChanged() {
	}

	@Override
	public boolean stillValid(Player player) {
		return this.player.isAlive();
	}

	@Override
	public void clearContent() {
		for (int slot = 0; slot < getContainerSize(); slot++) {
			setItem(slot, ItemStack.EMPTY);
		}
	}
}
