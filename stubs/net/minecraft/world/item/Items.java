// Stand-in for Minecraft's Items: the game's own items that Cherry names, registered under minecraft ids.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class Items {
	/** What an empty stack holds. */
	public static final Item AIR = register("air", Item::new, new Item.Properties());
	public static final Item ARROW = register("arrow", Item::new, new Item.Properties());
	/**
	 * Here the bow, crossbow and shield are plain single stacks with no durability. In Minecraft
	 * they wear out after 384, 465 and 336 uses, and the bow and shield have their own item
	 * classes.
	 */
	public static final Item BOW = register("bow", Item::new, new Item.Properties().stacksTo(1));
	public static final Item CROSSBOW = register("crossbow", CrossbowItem::new, new Item.Properties().stacksTo(1));
	public static final Item SHIELD = register("shield", Item::new, new Item.Properties().stacksTo(1));
	/** Cherry's cleave_weapons tag names the swords; the iron one stands for them. */
	public static final Item IRON_SWORD = register("iron_sword", Item::new, new Item.Properties().durability(250)
		.component(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder().add(Attributes.ATTACK_DAMAGE,
			new AttributeModifier(Identifier.withDefaultNamespace("base_attack_damage"), 5.0, AttributeModifier.Operation.ADD_VALUE),
			EquipmentSlotGroup.MAINHAND).build()));

	private Items() {
	}

	private static Item register(String path, Function<Item.Properties, Item> factory, Item.Properties properties) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
		return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
	}
}
