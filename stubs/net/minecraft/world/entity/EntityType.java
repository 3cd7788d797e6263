// Stand-in for Minecraft's EntityType: only the members Cherry calls, doing plain work.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
}
