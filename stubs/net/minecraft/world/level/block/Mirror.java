// Stand-in for Minecraft's Mirror: a flip of a placed structure.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
	NONE,
	/** Flips north and south. */
	LEFT_RIGHT,
	/** Flips east and west. */
	FRONT_BACK;

	public Direction mirror(Direction direction) {
		return switch (this) {
			case NONE -> direction;
			case LEFT_RIGHT -> direction.getAxis() == Direction.Axis.Z ? direction.getOpposite() : direction;
			case FRONT_BACK -> direction.getAxis() == Direction.Axis.X ? direction.getOpposite() : direction;
		};
	}
}
