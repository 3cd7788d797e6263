/*
 * Binds the turret's container and a synced integer array to a screen. The constructor adds the
 * gun slot, then the magazine slots, then the player's inventory, and registers the data so the
 * accessors can decode state, power status, energy and reach on the client. Shift-clicks move
 * stacks between the turret slots and the player rows. Opening calls the container's startOpen and
 * closing calls stopOpen.
 */
package com.drarivel.v1.common.defense;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.block.CherryBlocks;
import com.drarivel.v1.common.power.GridLinkState;
import com.drarivel.v1.common.power.PowerFormat;
import com.drarivel.v1.common.power.PowerStatus;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The auto turret's menu: the mounted gun slot beside a row of magazine slots, with the
 * turret's state and power synced as data for the screen.
 */
public class AutoTurretMenu extends AbstractContainerMenu {
	public static final MenuType<AutoTurretMenu> TYPE = Registry.register(BuiltInRegistries.MENU,
			CherryMod.id("auto_turret"),
			new MenuType<>(AutoTurretMenu::new, FeatureFlags.VANILLA_SET));

	public static final int GUN_X = 26;
	public static final int GUN_Y = 35;
	public static final int MAG_X = 62;
	public static final int MAG_Y = 35;
	public static final int INVENTORY_X = 8;
	public static final int INVENTORY_Y = 94;

	/**
	 * Indices 0 to 9 are read by the accessors below, and checkContainerDataCount rejects any data
	 * array of another size.
	 */
	public static final int DATA_COUNT = 10;

	/**
	 * These are the player slot bounds for moveItemStackTo, with the end excluded: 5 plus the 36
	 * standard inventory slots gives 41.
	 */
	static final int PLAYER_START = 5;
	static final int PLAYER_END = 41;

	private final Container container;
	private final ContainerData data;
	private final ContainerLevelAccess access;

	public AutoTurretMenu(int containerId, Inventory inventory) {
		// The client builds the menu with a blank container and data that the server's sync fills
		// in; the NULL access leaves stillValid to its default.
		this(containerId, inventory, new SimpleContainer(AutomaticTurretBlockEntity.SIZE),
				new SimpleContainerData(DATA_COUNT), ContainerLevelAccess.NULL);
	}

	public AutoTurretMenu(int containerId, Inventory inventory, Container container, ContainerData data,
			ContainerLevelAccess access) {
		super(TYPE, containerId);
		checkContainerSize(container, AutomaticTurretBlockEntity.SIZE);
		checkContainerDataCount(data, DATA_COUNT);
		this.container = container;
		this.data = data;
		this.access = access;
		container.startOpen(inventory.player);

		addSlot(new TurretSlot(container, AutomaticTurretBlockEntity.GUN_SLOT, GUN_X, GUN_Y, 1));
		for (int i = 0; i < AutomaticTurretBlockEntity.MAGAZINE_SLOTS.length; i++) {
			// Magazine slots sit 18 pixels apart from MAG_X, so index 2 lands at x = 98, and each
			// holds at most 64.
			addSlot(new TurretSlot(container, AutomaticTurretBlockEntity.MAGAZINE_SLOTS[i],
					MAG_X + i * 18, MAG_Y, 64));
		}
		// Player slots must come after the five turret slots, or PLAYER_START and PLAYER_END no
		// longer match.
		addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);
		addDataSlots(data);
	}

	/** Reads one synced data value. */
	private int dataValue(int index) {
		return data.get(index);
	}

	public AutomaticTurretBlockEntity.State state() {
		AutomaticTurretBlockEntity.State[] states = AutomaticTurretBlockEntity.State.values();
		int ordinal = dataValue(0);
		// An ordinal outside the enum falls back to NO_GUN rather than throwing.
		return ordinal >= 0 && ordinal < states.length ? states[ordinal] : AutomaticTurretBlockEntity.State.NO_GUN;
	}

	public int powerStatus() {
		return dataValue(1);
	}

	public int permille() {
		return dataValue(2);
	}

	public int reserve() {
		return dataValue(3);
	}

	public int loaded() {
		return dataValue(4);
	}

	public GridLinkState link() {
		GridLinkState[] states = GridLinkState.values();
		int ordinal = dataValue(5);
		return ordinal >= 0 && ordinal < states.length ? states[ordinal] : GridLinkState.ABSENT;
	}

	/** The stored energy, synced as two 16-bit halves. */
	public long stored() {
		// Each half is masked so a sign-extended synced value keeps only its 16 bits. For example,
		// a low half of 16 and a high half of 2 give 2 × 65536 + 16 = 131088.
		return ((long) (dataValue(7) & 0xFFFF) << 16)
				| (dataValue(6) & 0xFFFF);
	}

	public long needed() {
		// Only one 16-bit value is synced here, so the result ranges from 0 to 65535.
		return dataValue(8) & 0xFFFFL;
	}

	public int reach() {
		return dataValue(9);
	}

	/** The power line for the screen, composed from the synced state. */
	public Component powerLine() {
		PowerStatus[] statuses = PowerStatus.values();
		int ordinal = powerStatus();
		return PowerFormat.status(ordinal >= 0 && ordinal < statuses.length ? statuses[ordinal] : PowerStatus.NO_POWER,
				stored(), needed(), link(), reach());
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = this.slots.get(index);
		if (!slot.hasItem()) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = slot.getItem();
		ItemStack copy = stack.copy();

		// A turret slot empties into the player slots, and the reversed fill tries the last player
		// slots first.
		if (index < PLAYER_START) {
			if (!moveItemStackTo(stack, PLAYER_START, PLAYER_END, true)) {
				return ItemStack.EMPTY;
			}
		} else if (!moveItemStackTo(stack, 0, PLAYER_START, false)) {
			return ItemStack.EMPTY;
		}

		if (stack.isEmpty()) {
			slot.setByPlayer(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		// When nothing moved, EMPTY is returned so the caller stops repeating the transfer.
		if (stack.getCount() == copy.getCount()) {
			return ItemStack.EMPTY;
		}
		slot.onTake(player, stack);
		return copy;
	}

	@Override
	public boolean stillValid(Player player) {
		return AbstractContainerMenu.stillValid(this.access, player, CherryBlocks.AUTO_TURRET);
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		// This pairs with the startOpen call in the constructor.
		this.container.stopOpen(player);
	}

	/** Loads the class so the menu type is registered. */
	public static void init() {
	}

	/**
	 * A turret slot: placement is decided by the container, and the stack size is capped
	 * per slot.
	 */
	private static final class TurretSlot extends Slot {
		private final int limit;

		TurretSlot(Container container, int slot, int x, int y, int limit) {
			super(container, slot, x, y);
			this.limit = limit;
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			// Placement defers to the container's canPlaceItem, so the menu and the container
			// apply the same rule.
			return this.container.canPlaceItem(getContainerSlot(), stack);
		}

		@Override
		public int getMaxStackSize() {
			// The smaller of the slot's own limit and the container's maximum wins.
			return Math.min(this.limit, super.getMaxStackSize());
		}
	}
}
