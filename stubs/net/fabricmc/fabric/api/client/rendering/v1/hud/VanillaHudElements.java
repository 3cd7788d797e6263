// Stand-in for Fabric's VanillaHudElements: the ids of the game's own HUD elements that Cherry names.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

/**
 * Holds ten ids, fewer than Fabric's class, which also names elements such as the chat and the
 * scoreboard.
 */
public final class VanillaHudElements {
	public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
	public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");
	public static final Identifier ARMOR_BAR = Identifier.withDefaultNamespace("armor_bar");
	public static final Identifier HEALTH_BAR = Identifier.withDefaultNamespace("health_bar");
	public static final Identifier FOOD_BAR = Identifier.withDefaultNamespace("food_bar");
	public static final Identifier AIR_BAR = Identifier.withDefaultNamespace("air_bar");
	public static final Identifier MOUNT_HEALTH = Identifier.withDefaultNamespace("mount_health");
	public static final Identifier INFO_BAR = Identifier.withDefaultNamespace("info_bar");
	public static final Identifier EXPERIENCE_LEVEL = Identifier.withDefaultNamespace("experience_level");
	public static final Identifier HELD_ITEM_TOOLTIP = Identifier.withDefaultNamespace("held_item_tooltip");

	private VanillaHudElements() {
	}
}
