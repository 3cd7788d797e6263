// Stand-in for Minecraft's VoxelShape: a grid of filled cells between sorted coordinates on each axis.
package net.minecraft.world.phys.shapes;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;
import it.unimi.dsi.fastutil.doubles.DoubleList;
import it.unimi.dsi.fastutil.doubles.DoubleLists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class VoxelShape {
	private static final double EPSILON = 1.0e-7;

	/** Sorted cell boundaries per axis (x, y, z). */
	private final double[][] coords;
	private final BitSet filled;
	private @Nullable List<AABB> boxes;

	VoxelShape(double[] xs, double[] ys, double[] zs, BitSet filled) {
		this.coords = new double[][] {xs, ys, zs};
		this.filled = filled;
	}

	private int cells(int axis) {
		return Math.max(0, coords[axis].length - 1);
	}

	private int index(int i, int j, int k) {
		return (i * cells(1) + j) * cells(2) + k;
	}

	private boolean filled(int i, int j, int k) {
		return filled.get(index(i, j, k));
	}

	/** Whether the cell holding the point is filled; cells include their lower faces only. */
	private boolean filledAt(double x, double y, double z) {
		int i = cellOf(0, x);
		int j = cellOf(1, y);
		int k = cellOf(2, z);
		return i >= 0 && j >= 0 && k >= 0 && filled(i, j, k);
	}

	private int cellOf(int axis, double v) {
		double[] c = coords[axis];
		if (c.length < 2 || v < c[0] || v >= c[c.length - 1]) {
			return -1;
		}
		int at = Arrays.binarySearch(c, v);
		return at >= 0 ? at : -at - 2;
	}

	static VoxelShape join(VoxelShape first, VoxelShape second, BooleanOp op) {
		double[][] grid = new double[3][];
		for (int axis = 0; axis < 3; axis++) {
			TreeSet<Double> all = new TreeSet<>();
			for (double v : first.coords[axis]) {
				all.add(v);
			}
			for (double v : second.coords[axis]) {
				all.add(v);
			}
			grid[axis] = all.stream().mapToDouble(Double::doubleValue).toArray();
		}
		return sample(grid, (x, y, z) -> op.apply(first.filledAt(x, y, z), second.filledAt(x, y, z)));
	}

	private interface Fill {
		boolean at(double x, double y, double z);
	}

	/** A shape on the given grid whose cells are filled where {@code fill} holds at the cell centre. */
	private static VoxelShape sample(double[][] grid, Fill fill) {
		VoxelShape shape = new VoxelShape(grid[0], grid[1], grid[2], new BitSet());
		for (int i = 0; i < shape.cells(0); i++) {
			for (int j = 0; j < shape.cells(1); j++) {
				for (int k = 0; k < shape.cells(2); k++) {
					if (fill.at((grid[0][i] + grid[0][i + 1]) / 2, (grid[1][j] + grid[1][j + 1]) / 2,
							(grid[2][k] + grid[2][k + 1]) / 2)) {
						shape.filled.set(shape.index(i, j, k));
					}
				}
			}
		}
		return shape;
	}

	public boolean isEmpty() {
		return filled.isEmpty();
	}

	/** The same solid on the fewest coordinates: a boundary stays only where the cells on its two sides differ. */
	public VoxelShape optimize() {
		if (isEmpty()) {
			return Shapes.empty();
		}
		double[][] grid = new double[3][];
		for (int axis = 0; axis < 3; axis++) {
			DoubleArrayList kept = new DoubleArrayList();
			for (int c = 0; c < coords[axis].length; c++) {
				if (!sameSlice(axis, c - 1, c)) {
					kept.add(coords[axis][c]);
				}
			}
			grid[axis] = kept.toDoubleArray();
		}
		return sample(grid, this::filledAt);
	}

	/** Whether slices {@code a} and {@code b} across the axis hold the same cells; slices off the grid are empty. */
	private boolean sameSlice(int axis, int a, int b) {
		int n = cells(axis);
		int u = cells((axis + 1) % 3);
		int w = cells((axis + 2) % 3);
		for (int p = 0; p < u; p++) {
			for (int q = 0; q < w; q++) {
				if (sliceCell(axis, a, p, q, n) != sliceCell(axis, b, p, q, n)) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean sliceCell(int axis, int s, int p, int q, int n) {
		if (s < 0 || s >= n) {
			return false;
		}
		return switch (axis) {
			case 0 -> filled(s, p, q);
			case 1 -> filled(q, s, p);
			default -> filled(p, q, s);
		};
	}

	/** The box around every filled cell. */
	public AABB bounds() {
		if (isEmpty()) {
			throw new UnsupportedOperationException("No bounds for empty shape.");
		}
		AABB bounds = null;
		for (AABB box : toAabbs()) {
			bounds = bounds == null ? box : bounds.minmax(box);
		}
		return bounds;
	}

	public DoubleList getCoords(Direction.Axis axis) {
		return DoubleLists.unmodifiable(DoubleArrayList.wrap(coords[axis.ordinal()].clone()));
	}

	/** The filled cells as boxes, neighbouring cells merged greedily along z, then y, then x. */
	public List<AABB> toAabbs() {
		if (boxes != null) {
			return boxes;
		}
		int nx = cells(0);
		int ny = cells(1);
		int nz = cells(2);
		BitSet used = new BitSet();
		List<AABB> out = new ArrayList<>();
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				for (int k = 0; k < nz; k++) {
					if (!free(used, i, j, k)) {
						continue;
					}
					int k2 = k + 1;
					while (k2 < nz && free(used, i, j, k2)) {
						k2++;
					}
					int j2 = j + 1;
					while (j2 < ny && freeRow(used, i, j2, k, k2)) {
						j2++;
					}
					int i2 = i + 1;
					while (i2 < nx && freeSlab(used, i2, j, j2, k, k2)) {
						i2++;
					}
					for (int a = i; a < i2; a++) {
						for (int b = j; b < j2; b++) {
							for (int c = k; c < k2; c++) {
								used.set(index(a, b, c));
							}
						}
					}
					out.add(new AABB(coords[0][i], coords[1][j], coords[2][k], coords[0][i2], coords[1][j2], coords[2][k2]));
				}
			}
		}
		boxes = List.copyOf(out);
		return boxes;
	}

	private boolean free(BitSet used, int i, int j, int k) {
		return filled(i, j, k) && !used.get(index(i, j, k));
	}

	private boolean freeRow(BitSet used, int i, int j, int k, int k2) {
		for (int c = k; c < k2; c++) {
			if (!free(used, i, j, c)) {
				return false;
			}
		}
		return true;
	}

	private boolean freeSlab(BitSet used, int i, int j, int j2, int k, int k2) {
		for (int b = j; b < j2; b++) {
			if (!freeRow(used, i, b, k, k2)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The first face of this shape, placed at {@code pos}, that the segment meets, or null. A segment
	 * starting inside the shape hits at once, as an inside hit facing back along the segment.
	 */
	public @Nullable BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
		Vec3 d = to.subtract(from);
		if (isEmpty() || d.lengthSqr() < EPSILON * EPSILON) {
			return null;
		}
		if (filledAt(from.x - pos.getX(), from.y - pos.getY(), from.z - pos.getZ())) {
			return new BlockHitResult(from, Direction.getApproximateNearest(d).getOpposite(), pos, true);
		}
		double[] f = {from.x - pos.getX(), from.y - pos.getY(), from.z - pos.getZ()};
		double[] dir = {d.x, d.y, d.z};
		double best = Double.POSITIVE_INFINITY;
		Direction face = null;
		for (AABB box : toAabbs()) {
			double[] lo = {box.minX, box.minY, box.minZ};
			double[] hi = {box.maxX, box.maxY, box.maxZ};
			double enter = Double.NEGATIVE_INFINITY;
			double exit = Double.POSITIVE_INFINITY;
			int enterAxis = -1;
			boolean parallelMiss = false;
			for (int axis = 0; axis < 3; axis++) {
				if (Math.abs(dir[axis]) < 1.0e-12) {
					if (f[axis] < lo[axis] || f[axis] > hi[axis]) {
						parallelMiss = true;
					}
					continue;
				}
				double t1 = (lo[axis] - f[axis]) / dir[axis];
				double t2 = (hi[axis] - f[axis]) / dir[axis];
				if (Math.min(t1, t2) > enter) {
					enter = Math.min(t1, t2);
					enterAxis = axis;
				}
				exit = Math.min(exit, Math.max(t1, t2));
			}
			if (parallelMiss || enterAxis < 0 || enter > exit || enter < 0.0 || enter > 1.0 || enter >= best) {
				continue;
			}
			best = enter;
			face = entryFace(enterAxis, dir[enterAxis]);
		}
		return face == null ? null : new BlockHitResult(from.add(d.scale(best)), face, pos, false);
	}

	/** The face a segment enters through when it moves along the axis with the given sign. */
	private static Direction entryFace(int axis, double motion) {
		return switch (axis) {
			case 0 -> motion > 0 ? Direction.WEST : Direction.EAST;
			case 1 -> motion > 0 ? Direction.DOWN : Direction.UP;
			default -> motion > 0 ? Direction.NORTH : Direction.SOUTH;
		};
	}

	/** How far the box can move along the axis, up to {@code distance}, before it meets this shape. */
	public double collide(Direction.Axis axis, AABB box, double distance) {
		// Minecraft also returns 0 for a distance under 1e-7; here only an exact 0 returns early.
		if (distance == 0.0 || isEmpty()) {
			return distance;
		}
		int a = axis.ordinal();
		double[] lo = {box.minX, box.minY, box.minZ};
		double[] hi = {box.maxX, box.maxY, box.maxZ};
		for (AABB solid : toAabbs()) {
			double[] slo = {solid.minX, solid.minY, solid.minZ};
			double[] shi = {solid.maxX, solid.maxY, solid.maxZ};
			boolean across = true;
			for (int other = 0; other < 3; other++) {
				if (other != a && (slo[other] >= hi[other] - EPSILON || shi[other] <= lo[other] + EPSILON)) {
					across = false;
				}
			}
			if (!across) {
				continue;
			}
			if (distance > 0.0 && slo[a] >= hi[a] - EPSILON) {
				distance = Math.min(distance, slo[a] - hi[a]);
			} else if (distance < 0.0 && shi[a] <= lo[a] + EPSILON) {
				distance = Math.max(distance, shi[a] - lo[a]);
			}
		}
		return distance;
	}
}
