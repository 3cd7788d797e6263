// Stand-in for Minecraft's Shapes: only the members Cherry calls, doing plain work.
package net.minecraft.world.phys.shapes;

import java.util.BitSet;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class Shapes {
	private static final double EPSILON = 1.0e-7;
	private static final VoxelShape EMPTY = new VoxelShape(new double[0], new double[0], new double[0], new BitSet());
	private static final VoxelShape BLOCK = create(new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0));

	private Shapes() {
	}

	public static VoxelShape empty() {
		return EMPTY;
	}

	/** The full unit cube. */
	public static VoxelShape block() {
		return BLOCK;
	}

	/** A one-box shape; a box with no volume gives the empty shape. */
	public static VoxelShape create(AABB box) {
		if (box.maxX - box.minX < EPSILON || box.maxY - box.minY < EPSILON || box.maxZ - box.minZ < EPSILON) {
			return EMPTY;
		}
		BitSet one = new BitSet();
		one.set(0);
		return new VoxelShape(new double[] {box.minX, box.maxX}, new double[] {box.minY, box.maxY},
				new double[] {box.minZ, box.maxZ}, one);
	}

	/** The cells of both shapes combined by {@code op}, on the grid of both shapes' coordinates. */
	public static VoxelShape joinUnoptimized(VoxelShape first, VoxelShape second, BooleanOp op) {
		return VoxelShape.join(first, second, op);
	}

	public static boolean joinIsNotEmpty(VoxelShape first, VoxelShape second, BooleanOp op) {
		return !VoxelShape.join(first, second, op).isEmpty();
	}

	/** How far a box can move along the axis, up to {@code distance}, before it meets any of the shapes. */
	public static double collide(Direction.Axis axis, AABB box, Iterable<VoxelShape> shapes, double distance) {
		// Minecraft returns 0 once the distance falls under 1e-7; here a tiny distance passes on
		// unchanged.
		for (VoxelShape shape : shapes) {
			distance = shape.collide(axis, box, distance);
		}
		return distance;
	}
}
