// Stand-in for Minecraft's SpawnPlacementTypes: the spawn spot kinds Cherry names.
package net.minecraft.world.entity;

public final class SpawnPlacementTypes {
	/** On top of a solid block. */
	public static final SpawnPlacementType ON_GROUND = new SpawnPlacementType() { };
	/** Anywhere. */
	public static final SpawnPlacementType NO_RESTRICTIONS = new SpawnPlacementType() { };

	private SpawnPlacementTypes() {
	}
}
