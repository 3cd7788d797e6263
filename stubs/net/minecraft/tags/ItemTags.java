// Stand-in for Minecraft's ItemTags: the vanilla item tags Cherry names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
	public static final TagKey<Item> REPAIRS_GOLD_ARMOR = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("repairs_gold_armor"));

	private ItemTags() {
	}
}
