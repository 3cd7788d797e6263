// Stand-in for Fabric's HudElementRegistry: the HUD elements in drawing order, the game's own first.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class HudElementRegistry {
	private static final List<Identifier> ORDER = new ArrayList<>();
	private static final Map<Identifier, HudElement> ELEMENTS = new HashMap<>();

	static {
		// The stand-in's own elements draw nothing; mods may still wrap them or attach next to them.
		for (Identifier id : List.of(VanillaHudElements.CROSSHAIR, VanillaHudElements.HOTBAR, VanillaHudElements.ARMOR_BAR,
				VanillaHudElements.HEALTH_BAR, VanillaHudElements.FOOD_BAR, VanillaHudElements.AIR_BAR,
				VanillaHudElements.MOUNT_HEALTH, VanillaHudElements.INFO_BAR, VanillaHudElements.EXPERIENCE_LEVEL,
				VanillaHudElements.HELD_ITEM_TOOLTIP)) {
			addLast(id, (graphics, deltaTracker) -> {
			});
		}
	}

	private HudElementRegistry() {
	}

	public static void addLast(Identifier id, HudElement element) {
		add(ORDER.size(), id, element);
	}

	/** Draws the element right after the one named {@code after}. */
	public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
		add(indexOf(after) + 1, id, element);
	}

	/** The element under {@code id} becomes what {@code replacer} makes of it, in the same place. */
	public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
		indexOf(id);
		ELEMENTS.put(id, replacer.apply(ELEMENTS.get(id)));
	}

	/** The element registered under the id, or null. */
	public static @Nullable HudElement get(Identifier id) {
		return ELEMENTS.get(id);
	}

	/** What the host calls each frame: every element, in order. */
	public static void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
		for (Identifier id : ORDER) {
			ELEMENTS.get(id).extractRenderState(graphics, deltaTracker);
		}
	}

	private static void add(int index, Identifier id, HudElement element) {
		if (ELEMENTS.putIfAbsent(id, element) != null) {
			throw new IllegalArgumentException("HUD element " + id + " is already registered");
		}
		ORDER.add(index, id);
	}

	private static int indexOf(Identifier id) {
		int index = ORDER.indexOf(id);
		if (index < 0) {
			throw new IllegalArgumentException("No HUD element " + id);
		}
		return index;
	}
}
