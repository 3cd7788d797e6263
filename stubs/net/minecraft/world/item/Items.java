// Stand-in for Minecraft's Items: the game's own items that Cherry names, registered under minecraft ids.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
	/** What an empty stack holds. */
	public static final Item AIR = register("air", Item::new, new Item.Properties());
	public static final Item ARROW = register("arrow", Item::new, new Item.Properties());
	public static final Item BOW = register("bow", Item::new, new Item.Properties().stacksTo(1));
	public static final Item CROSSBOW = register("crossbow", CrossbowItem::new, new Item.Properties().stacksTo(1));
	public static final Item SHIELD = register("shield", Item::new, new Item.Properties().stacksTo(1));

	private Items() {
	}

	private static Item register(String path, Function<Item.Properties, Item> factory, Item.Properties properties) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
		return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
	}
}
