// Stand-in for Minecraft's Pose: the body pose that sets an entity's size.
package net.minecraft.world.entity;

public enum Pose {
	STANDING
}
