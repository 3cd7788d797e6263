package com.drarivel.v1.common.block;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The fabricator: six input slots and an output slot. It crafts the selected
 * {@linkplain FabricatorRecipes fabricator recipe} while the inputs hold its ingredients and the
 * output has room, one cycle per {@code time} ticks.
 */
public class FabricatorBlockEntity extends BlockEntity implements GeoBlockEntity, Container, MenuProvider {
	/** Input slots 0–5; the screen counts ingredients over exactly these. */
	public static final int INPUTS = 6;
	/**
	 * The output is the slot right after the inputs, so SIZE = INPUTS + 1 = 7. Changing INPUTS
	 * means moving both.
	 */
	public static final int OUTPUT = 6;
	public static final int SIZE = 7;

	private static final String TAG_PROGRESS = "progress";
	private static final String TAG_SELECTED = "selected";

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
	/**
	 * Ticks spent on the current cycle. Between ticks it stays below the recipe's time.
	 */
	private int progress;
	/**
	 * The selected recipe by id: recipe indices shift when the data packs reload, ids do not. Null
	 * when nothing is selected.
	 */
	private @Nullable Identifier selected;

	/** Progress, time and selected index for the menu, read at FabricatorMenu's indices. */
	private final ContainerData data = new ContainerData() {
		@Override
		public int get(int index) {
			// Only indices 0 to 2 are ever requested (DATA_COUNT is 3), so default serves
			// SELECTED. TIME reads 0 when nothing is selected.
			return switch (index) {
				case FabricatorMenu.PROGRESS -> progress;
				case FabricatorMenu.TIME -> {
					FabricatorRecipes.Recipe recipe = recipe();
					yield recipe == null ? 0 : recipe.time();
				}
				default -> selectedIndex();
			};
		}

		@Override
		public void set(int index, int value) {
			// The menu writes only the selection, after a recipe button click.
			if (index == FabricatorMenu.SELECTED) select(value);
		}

		@Override
		public int getCount() {
			return FabricatorMenu.DATA_COUNT;
		}
	};

	public FabricatorBlockEntity(BlockPos pos, BlockState state) {
		super(CherryBlockEntities.ADVANCED_CHERRY_FABRICATOR, pos, state);
	}

	/** The index of the selected recipe in the server's list, or -1 when it has none. */
	int selectedIndex() {
		// all(false) is the server's list. Searching on every call keeps the index right after a
		// reload reorders the list.
		List<FabricatorRecipes.Recipe> recipes = FabricatorRecipes.all(false);
		for (int i = 0; i < recipes.size(); i++) {
			if (recipes.get(i).id().equals(selected)) return i;
		}
		return -1;
	}

	/**
	 * The recipe is resolved through the stored id on every call. It is null when the id is not in
	 * the current list.
	 */
	private FabricatorRecipes.@Nullable Recipe recipe() {
		return FabricatorRecipes.get(false, selectedIndex());
	}

	/** Selects the server's recipe at {@code index}; an unknown index clears the selection. */
	void select(int index) {
		FabricatorRecipes.Recipe recipe = FabricatorRecipes.get(false, index);
		// Only the id is stored, so the selection survives reloads that shift indices.
		selected = recipe == null ? null : recipe.id();
		// A new pick starts from nothing.
		progress = 0;
		setChanged();
	}

	/**
	 * For example, with a time of 40, progress climbs on each tick where the ingredients and
	 * output room are present. On the 40th it consumes one set of ingredients, adds one result and
	 * returns to 0.
	 */
	public static void serverTick(Level level, BlockPos pos, BlockState state, FabricatorBlockEntity fabricator) {
		FabricatorRecipes.Recipe recipe = fabricator.recipe();
		// Missing ingredients or a full output stop the cycle and lose its progress.
		if (recipe == null || !FabricatorRecipes.has(fabricator, INPUTS, recipe)
				|| !fabricator.outputTakes(recipe.resultStack())) {
			if (fabricator.progress != 0) {
				fabricator.progress = 0;
				fabricator.setChanged();
			}
			return;
		}
		fabricator.progress++;
		if (fabricator.progress >= recipe.time()) {
			FabricatorRecipes.consume(fabricator, INPUTS, recipe);
			ItemStack result = recipe.resultStack();
			ItemStack out = fabricator.items.get(OUTPUT);
			if (out.isEmpty()) {
				fabricator.items.set(OUTPUT, result);
			} else {
				// outputTakes checked this tick that the result is the same item and component as
				// out and fits within its max stack size.
				out.grow(result.getCount());
			}
			fabricator.progress = 0;
		}
		// Progress changed on every tick that reaches this point, so the block is marked for
		// saving each time.
		fabricator.setChanged();
	}

	/** Whether the whole result fits in the output slot. */
	private boolean outputTakes(ItemStack result) {
		ItemStack out = items.get(OUTPUT);
		// && binds tighter than ||, so this reads as "empty, or (same item and it fits)". For
		// example, 60 of 64 takes a result of 4 but not 5.
		return out.isEmpty() || ItemStack.isSameItemSameComponents(out, result)
				&& out.getCount() + result.getCount() <= out.getMaxStackSize();
	}

	// MenuProvider ---------------------------------------------------------

	@Override
	public Component getDisplayName() {
		return Component.translatable("container.cherry.advanced_cherry_fabricator");
	}

	@Override
	public @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
		// The server menu gets the real slots and live data. The client builds its blank
		// counterpart through FabricatorMenu's two-argument constructor.
		return new FabricatorMenu(id, inventory, this, data, ContainerLevelAccess.create(level, worldPosition));
	}

	// Container ------------------------------------------------------------

	@Override
	public int getContainerSize() {
		return SIZE;
	}

	@Override
	public boolean isEmpty() {
		return items.stream().allMatch(ItemStack::isEmpty);
	}

	@Override
	public ItemStack getItem(int slot) {
		return items.get(slot);
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		ItemStack taken = ContainerHelper.removeItem(items, slot, amount);
		// Nothing taken means nothing changed, so there is no save mark.
		if (!taken.isEmpty()) setChanged();
		return taken;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		// Unlike removeItem, this does not mark the block changed.
		return ContainerHelper.takeItem(items, slot);
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		items.set(slot, stack);
		// An oversized stack is trimmed to the slot's limit after it is stored.
		stack.limitSize(getMaxStackSize(stack));
		setChanged();
	}

	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		// The output only ever receives results.
		return slot != OUTPUT;
	}

	@Override
	public boolean stillValid(Player player) {
		return Container.stillValidBlockEntity(this, player);
	}

	@Override
	public void clearContent() {
		// NonNullList.clear resets every slot to EMPTY and keeps all 7 slots.
		items.clear();
		setChanged();
	}

	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		super.preRemoveSideEffects(pos, state);
		// Inputs and output fall as items when the machine goes.
		if (level != null) Containers.dropContents(level, pos, items);
	}

	// GeckoLib: no animation controllers.
	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	// Persistence ----------------------------------------------------------

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		ContainerHelper.saveAllItems(output, items);
		output.putInt(TAG_PROGRESS, progress);
		// A null selection writes no entry. Loading reads a missing entry back as null.
		output.storeNullable(TAG_SELECTED, Identifier.CODEC, selected);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// loadAllItems sets only the slots present in the input, so the rest are cleared first.
		for (int i = 0; i < SIZE; i++) items.set(i, ItemStack.EMPTY);
		ContainerHelper.loadAllItems(input, items);
		progress = input.getIntOr(TAG_PROGRESS, 0);
		// An id whose recipe has gone loads as-is, but selectedIndex is then -1 and nothing is
		// crafted.
		selected = input.read(TAG_SELECTED, Identifier.CODEC).orElse(null);
	}
}
