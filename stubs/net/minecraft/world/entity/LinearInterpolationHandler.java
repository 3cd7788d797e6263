// Stand-in for Minecraft's LinearInterpolationHandler: eases an entity toward each server position in equal steps.
package net.minecraft.world.entity;

public record LinearInterpolationHandler(Entity entity, int steps) implements InterpolationHandler {
	public static LinearInterpolationHandler create(Entity entity, int steps) {
		return new LinearInterpolationHandler(entity, steps);
	}
}
