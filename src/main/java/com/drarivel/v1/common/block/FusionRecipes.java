package com.drarivel.v1.common.block;

import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.item.OverdriveEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Fusion recipe knowledge: the Astral Catalyst formula and the equipment overdrive
 * (one Astral Catalyst plus one overdrivable piece of equipment).
 */
public final class FusionRecipes {
	private FusionRecipes() {
	}

	public enum Kind { ASTRAL_CATALYST, OVERDRIVE }

	/** A completed fusion and the stack it produces. */
	public record Match(Kind kind, ItemStack result) {
	}

	/** One line of the Astral Catalyst formula: {@code present} of {@code required}. */
	public record Requirement(Item item, int present, int required) {
	}

	/**
	 * Returns a new map on every call, so callers cannot alter the formula. The insertion order is
	 * the row order in catalystProgress.
	 */
	public static Map<Item, Integer> catalystFormula() {
		Map<Item, Integer> formula = new LinkedHashMap<>();
		formula.put(CherryItems.LUNAR_REGOLITH_CORE, 2);
		formula.put(CherryItems.COSMIC_HELIUM3_CELL, 4);
		formula.put(CherryItems.VOID_QUARTZ_FRAGMENT, 2);
		formula.put(CherryItems.CHERRY_CORE, 1);
		return formula;
	}

	/** The fusion the current contents produce, if any. */
	public static Optional<Match> find(List<ItemStack> contents) {
		Map<Item, Integer> tally = tally(contents);
		// Map equality demands exact counts and no other items: one extra helium cell or any stray
		// item means no catalyst.
		if (tally.equals(catalystFormula())) {
			return Optional.of(new Match(Kind.ASTRAL_CATALYST, new ItemStack(CherryItems.ASTRAL_CATALYST)));
		}
		List<ItemStack> stacks = nonEmpty(contents);
		// An overdrive needs exactly two non-empty stacks: one single catalyst and one piece of
		// equipment.
		if (stacks.size() == 2) {
			ItemStack catalyst = null;
			ItemStack equipment = null;
			for (ItemStack stack : stacks) {
				// A catalyst stack of 2 or more is treated as equipment here, so it cannot fuse as
				// the catalyst.
				if (stack.is(CherryItems.ASTRAL_CATALYST) && stack.getCount() == 1) {
					catalyst = stack;
				} else {
					equipment = stack;
				}
			}
			// Two single catalysts leave equipment null, so they never match.
			if (catalyst != null && equipment != null && OverdriveEngine.canOverdrive(equipment)) {
				return Optional.of(new Match(Kind.OVERDRIVE, OverdriveEngine.apply(equipment)));
			}
		}
		return Optional.empty();
	}

	/**
	 * How many of {@code held} may be added: the formula's remaining needs (capped so it is
	 * never over-filled), one catalyst if none is inside, or one overdrivable piece while no
	 * other non-catalyst item is inside — anything else is refused.
	 */
	public static int acceptableCount(List<ItemStack> contents, ItemStack held) {
		if (held.isEmpty()) return 0;
		Map<Item, Integer> tally = tally(contents);
		Integer required = catalystFormula().get(held.getItem());
		if (required != null) {
			// Remaining need, capped by the held count and never negative. Example: 4 cells
			// required, 1 inside, holding 10 gives 3; with 5 already inside it gives 0.
			return Math.max(0, Math.min(held.getCount(), required - tally.getOrDefault(held.getItem(), 0)));
		}
		if (held.is(CherryItems.ASTRAL_CATALYST)) {
			// At most one catalyst may ever be inside.
			return tally.getOrDefault(CherryItems.ASTRAL_CATALYST, 0) == 0 ? 1 : 0;
		}
		if (OverdriveEngine.canOverdrive(held)) {
			// Any non-catalyst stack, including a formula ingredient, blocks adding equipment.
			boolean equipmentAlreadyInside = nonEmpty(contents).stream()
					.anyMatch(stack -> !stack.is(CherryItems.ASTRAL_CATALYST));
			return equipmentAlreadyInside ? 0 : 1;
		}
		return 0;
	}

	/** The formula with live progress against the given contents. */
	public static List<Requirement> catalystProgress(List<ItemStack> contents) {
		Map<Item, Integer> tally = tally(contents);
		List<Requirement> rows = new ArrayList<>();
		catalystFormula().forEach((item, required) ->
				rows.add(new Requirement(item, tally.getOrDefault(item, 0), required)));
		return rows;
	}

	static Map<Item, Integer> tally(List<ItemStack> contents) {
		Map<Item, Integer> tally = new LinkedHashMap<>();
		for (ItemStack stack : contents) {
			// Counts of the same item in several slots are summed; empty stacks are ignored.
			if (!stack.isEmpty()) tally.merge(stack.getItem(), stack.getCount(), Integer::sum);
		}
		return tally;
	}

	private static List<ItemStack> nonEmpty(List<ItemStack> contents) {
		return contents.stream().filter(stack -> !stack.isEmpty()).toList();
	}
}
