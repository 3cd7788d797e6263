// Stand-in for Minecraft's MobCategory: only the categories Cherry names.
package net.minecraft.world.entity;

public enum MobCategory {
	MONSTER,
	MISC
}
