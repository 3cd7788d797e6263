// Stand-in for Minecraft's EntityDimensions: an entity's width and height.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Lacks the eye height, attachments and fixed flag of Minecraft's record.
 */
public record EntityDimensions(float width, float height) {
	public static EntityDimensions scalable(float width, float height) {
		return new EntityDimensions(width, height);
	}

	/** The box of this size standing at the point. */
	public AABB makeBoundingBox(Vec3 pos) {
		double half = width / 2.0;
		return new AABB(pos.x - half, pos.y, pos.z - half, pos.x + half, pos.y + height, pos.z + half);
	}
}
