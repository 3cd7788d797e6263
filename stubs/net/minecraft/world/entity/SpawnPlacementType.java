// Stand-in for Minecraft's SpawnPlacementType: the kind of spot a mob spawns on.
package net.minecraft.world.entity;

public interface SpawnPlacementType {
}
