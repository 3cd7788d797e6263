// Stand-in for Minecraft's EquipmentSlot: the hands and armour slots of a living entity.
package net.minecraft.world.entity;

import net.minecraft.util.StringRepresentable;

public enum EquipmentSlot implements StringRepresentable {
	MAINHAND("mainhand", false),
	OFFHAND("offhand", false),
	FEET("feet", true),
	LEGS("legs", true),
	CHEST("chest", true),
	HEAD("head", true),
	BODY("body", true);

	private final String name;
	private final boolean armor;

	EquipmentSlot(String name, boolean armor) {
		this.name = name;
		this.armor = armor;
	}

	/** Whether the slot holds armour rather than a hand's item. */
	public boolean isArmor() {
		return armor;
	}

	@Override
	public String getSerializedName() {
		return name;
	}
}
