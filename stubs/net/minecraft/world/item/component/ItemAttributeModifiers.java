// Stand-in for Minecraft's ItemAttributeModifiers: the attribute modifiers an item gives in its slots.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers) {
	public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

	public static Builder builder() {
		return new Builder();
	}

	public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot, Display display) {
	}

	/** How an entry shows in the tooltip. */
	public enum Display {
		/**
		 * This is the only display here. Minecraft's display can also hide an entry or show set
		 * text in its place.
		 */
		DEFAULT
	}

	public static final class Builder {
		private final List<Entry> entries = new ArrayList<>();

		public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
			return add(attribute, modifier, slot, Display.DEFAULT);
		}

		public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot, Display display) {
			entries.add(new Entry(attribute, modifier, slot, display));
			return this;
		}

		public ItemAttributeModifiers build() {
			return new ItemAttributeModifiers(List.copyOf(entries));
		}
	}
}
