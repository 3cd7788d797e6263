// Stand-in for Minecraft's EquipmentSlotGroup: the slots an item's attribute modifiers apply in.
package net.minecraft.world.entity;

/**
 * Each group covers exactly one slot, unlike Minecraft, where groups such as ANY, HAND and ARMOR
 * match several slots.
 */
public enum EquipmentSlotGroup {
	MAINHAND(EquipmentSlot.MAINHAND),
	OFFHAND(EquipmentSlot.OFFHAND),
	FEET(EquipmentSlot.FEET),
	LEGS(EquipmentSlot.LEGS),
	CHEST(EquipmentSlot.CHEST),
	HEAD(EquipmentSlot.HEAD),
	BODY(EquipmentSlot.BODY);

	private final EquipmentSlot slot;

	EquipmentSlotGroup(EquipmentSlot slot) {
		this.slot = slot;
	}

	public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
		for (EquipmentSlotGroup group : values()) {
			if (group.slot == slot) {
				return group;
			}
		}
		throw new IllegalArgumentException("No group for " + slot);
	}

	public boolean test(EquipmentSlot slot) {
		return this.slot == slot;
	}
}
