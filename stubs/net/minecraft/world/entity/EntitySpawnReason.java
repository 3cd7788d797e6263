// Stand-in for Minecraft's EntitySpawnReason: why an entity was created.
package net.minecraft.world.entity;

/**
 * Fewer reasons than Minecraft's enum, which also has NATURAL, SPAWNER and BREEDING.
 */
public enum EntitySpawnReason {
	COMMAND,
	DIMENSION_TRAVEL,
	DISPENSER,
	EVENT,
	LOAD,
	SPAWN_ITEM_USE,
	TRIGGERED
}
