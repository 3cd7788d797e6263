package com.drarivel.v1.common.block;

import com.drarivel.v1.CherryMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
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
 * The fabricator's menu: six input slots and the output on the left panel, the player inventory
 * below, and the progress, time and selected recipe synced as data for the screen.
 */
public class FabricatorMenu extends AbstractContainerMenu {
	/**
	 * The type is registered when the class loads. init() exists to force that load.
	 */
	public static final MenuType<FabricatorMenu> TYPE = Registry.register(BuiltInRegistries.MENU,
			CherryMod.id("advanced_cherry_fabricator"),
			new MenuType<>(FabricatorMenu::new, FeatureFlags.VANILLA_SET));

	/** Data indices: crafting progress, the selected recipe's time, and the selected index. */
	public static final int PROGRESS = 0;
	public static final int TIME = 1;
	public static final int SELECTED = 2;
	public static final int DATA_COUNT = 3;

	/** Inputs in two columns of three, left of the progress bar; the output right of it. */
	public static final int INPUT_X = 8;
	/**
	 * Slot i sits at column i % 2 and row i / 2. For example, slot 5 is at (8 + 18, 22 + 36) =
	 * (26, 58).
	 */
	public static final int INPUT_Y = 22;
	public static final int OUTPUT_X = 94;
	public static final int OUTPUT_Y = 40;
	/** Twelve pixels under the screen's inventory label at (59, 133). */
	public static final int INVENTORY_X = 59;
	public static final int INVENTORY_Y = 145;

	/**
	 * Slots 0 to 6 belong to the fabricator, so the 36 player slots occupy indices 7 to 42,
	 * exclusive end 43.
	 */
	static final int PLAYER_START = FabricatorBlockEntity.SIZE;
	/**
	 * Inventory.INVENTORY_SIZE is 36, so this is 7 + 36 = 43, exclusive.
	 */
	static final int PLAYER_END = PLAYER_START + Inventory.INVENTORY_SIZE;

	private final Container container;
	private final ContainerData data;
	private final ContainerLevelAccess access;

	public FabricatorMenu(int containerId, Inventory inventory) {
		// The client side starts blank; the server's synced slots and data fill it.
		this(containerId, inventory, new SimpleContainer(FabricatorBlockEntity.SIZE),
				new SimpleContainerData(DATA_COUNT), ContainerLevelAccess.NULL);
	}

	public FabricatorMenu(int containerId, Inventory inventory, Container container, ContainerData data,
			ContainerLevelAccess access) {
		super(TYPE, containerId);
		// This throws if the container has fewer than 7 slots.
		checkContainerSize(container, FabricatorBlockEntity.SIZE);
		checkContainerDataCount(data, DATA_COUNT);
		this.container = container;
		this.data = data;
		this.access = access;
		// Every startOpen here is matched by stopOpen in removed().
		container.startOpen(inventory.player);

		// The inputs must be slots 0 to 5: the screen counts ingredients in the container behind
		// slot 0 over its first six slots.
		for (int i = 0; i < FabricatorBlockEntity.INPUTS; i++) {
			addSlot(new Slot(container, i, INPUT_X + (i % 2) * 18, INPUT_Y + (i / 2) * 18));
		}
		addSlot(new OutputSlot(container, FabricatorBlockEntity.OUTPUT, OUTPUT_X, OUTPUT_Y));
		addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);
		addDataSlots(data);
	}

	public int progress() {
		return data.get(PROGRESS);
	}

	public int time() {
		return data.get(TIME);
	}

	/** The selected recipe's index in the recipe list; -1 when none is selected. */
	public int selected() {
		return data.get(SELECTED);
	}

	/**
	 * A recipe row click: {@code id} is the recipe's index. It is accepted only for a recipe this
	 * side knows; the server's data then selects it on the block entity.
	 */
	@Override
	public boolean clickMenuButton(Player player, int id) {
		// Each side checks the id against its own list. The server's false rejects the click
		// without changing the selection.
		if (FabricatorRecipes.get(player.level().isClientSide(), id) == null) {
			return false;
		}
		// On the server this data is the block entity's ContainerData, so set calls select. On the
		// client it only writes the local SimpleContainerData.
		this.data.set(SELECTED, id);
		return true;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = this.slots.get(index);
		if (!slot.hasItem()) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = slot.getItem();
		ItemStack copy = stack.copy();

		// Fabricator slots empty into the player inventory, filled from the end; player slots go
		// to the inputs.
		if (index < PLAYER_START) {
			// Moving with reverse = true fills from the hotbar end first.
			if (!moveItemStackTo(stack, PLAYER_START, PLAYER_END, true)) {
				return ItemStack.EMPTY;
			}
		} else if (!moveItemStackTo(stack, 0, FabricatorBlockEntity.INPUTS, false)) {
			return ItemStack.EMPTY;
		}

		if (stack.isEmpty()) {
			slot.setByPlayer(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		// An unchanged count means nothing moved, and returning EMPTY stops the shift-click loop.
		if (stack.getCount() == copy.getCount()) {
			return ItemStack.EMPTY;
		}
		// onTake runs only after something actually moved.
		slot.onTake(player, stack);
		return copy;
	}

	@Override
	public boolean stillValid(Player player) {
		// The menu closes once the block at the position is no longer the fabricator or the player
		// is out of reach.
		return AbstractContainerMenu.stillValid(this.access, player, CherryBlocks.ADVANCED_CHERRY_FABRICATOR);
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		this.container.stopOpen(player);
	}

	/** Loads the class so the menu type is registered. */
	public static void init() {
	}

	/** The output slot: results are only taken out. */
	private static final class OutputSlot extends Slot {
		OutputSlot(Container container, int slot, int x, int y) {
			super(container, slot, x, y);
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			// Players can never put items here. The block entity's canPlaceItem refuses the output
			// slot for other inserters.
			return false;
		}
	}
}
