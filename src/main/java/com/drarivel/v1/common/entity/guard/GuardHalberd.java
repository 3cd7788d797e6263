package com.drarivel.v1.common.entity.guard;

import com.drarivel.v1.CherryMod;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * The guard's halberd, as one definition for the guard and the item. The guard's own attack damage is only
 * {@link GuardVillagerEntity#ATTACK_DAMAGE}; the halberd in its main hand supplies the blow.
 */
public final class GuardHalberd {

	/** Flat attack damage added in the main hand: 9 in all with the base of 1. */
	public static final double DAMAGE = 8.0;
	/** Added to the base attack speed of 4: a heavy 0.9 swings a second. */
	public static final double SPEED = -3.1;

	/**
	 * Holds only constants and a factory; it is never instantiated.
	 */
	private GuardHalberd() {
	}

	/** Fresh properties on every call; the registry sets the id on them. */
	public static Item.Properties properties() {
		// Both modifiers apply in the main hand only and add a flat value. Each has its own id, so
		// they stand side by side. Stack size 1 keeps each halberd single.
		return new Item.Properties()
				.stacksTo(1)
				.component(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
						.add(Attributes.ATTACK_DAMAGE,
								new AttributeModifier(CherryMod.id("guard_halberd_damage"), DAMAGE,
										AttributeModifier.Operation.ADD_VALUE),
								EquipmentSlotGroup.bySlot(EquipmentSlot.MAINHAND))
						.add(Attributes.ATTACK_SPEED,
								new AttributeModifier(CherryMod.id("guard_halberd_speed"), SPEED,
										AttributeModifier.Operation.ADD_VALUE),
								EquipmentSlotGroup.bySlot(EquipmentSlot.MAINHAND))
						.build());
	}
}
