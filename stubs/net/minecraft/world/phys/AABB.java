// Stand-in for Minecraft's AABB: only the members Cherry calls, doing plain work.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;

public class AABB {
	public final double minX;
	public final double minY;
	public final double minZ;
	public final double maxX;
	public final double maxY;
	public final double maxZ;

	public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
		minX = Math.min(x1, x2);
		minY = Math.min(y1, y2);
		minZ = Math.min(z1, z2);
		maxX = Math.max(x1, x2);
		maxY = Math.max(y1, y2);
		maxZ = Math.max(z1, z2);
	}

	public AABB(Vec3 a, Vec3 b) {
		this(a.x, a.y, a.z, b.x, b.y, b.z);
	}

	/** The unit box of the block. */
	public AABB(BlockPos pos) {
		this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
	}

	/** The box of the given size centred on the point. */
	public static AABB ofSize(Vec3 center, double xSize, double ySize, double zSize) {
		return new AABB(center.x - xSize / 2.0, center.y - ySize / 2.0, center.z - zSize / 2.0,
				center.x + xSize / 2.0, center.y + ySize / 2.0, center.z + zSize / 2.0);
	}

	public boolean contains(Vec3 p) {
		return p.x >= minX && p.x < maxX && p.y >= minY && p.y < maxY && p.z >= minZ && p.z < maxZ;
	}

	public boolean intersects(AABB o) {
		return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
	}

	public AABB intersect(AABB o) {
		return new AABB(Math.max(minX, o.minX), Math.max(minY, o.minY), Math.max(minZ, o.minZ),
				Math.min(maxX, o.maxX), Math.min(maxY, o.maxY), Math.min(maxZ, o.maxZ));
	}

	public AABB move(double dx, double dy, double dz) {
		return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
	}

	public AABB move(Vec3 d) {
		return move(d.x, d.y, d.z);
	}

	public AABB move(BlockPos pos) {
		return move(pos.getX(), pos.getY(), pos.getZ());
	}

	/** The box stretched on each axis towards where the motion takes it. */
	public AABB expandTowards(Vec3 motion) {
		return expandTowards(motion.x, motion.y, motion.z);
	}

	public AABB expandTowards(double dx, double dy, double dz) {
		return new AABB(minX + Math.min(dx, 0.0), minY + Math.min(dy, 0.0), minZ + Math.min(dz, 0.0),
				maxX + Math.max(dx, 0.0), maxY + Math.max(dy, 0.0), maxZ + Math.max(dz, 0.0));
	}

	public AABB deflate(double d) {
		return inflate(-d);
	}

	public AABB deflate(double dx, double dy, double dz) {
		return inflate(-dx, -dy, -dz);
	}

	/** Squared distance from the point to the nearest point of the box; 0 inside. */
	public double distanceToSqr(Vec3 p) {
		double dx = Math.max(Math.max(minX - p.x, p.x - maxX), 0.0);
		double dy = Math.max(Math.max(minY - p.y, p.y - maxY), 0.0);
		double dz = Math.max(Math.max(minZ - p.z, p.z - maxZ), 0.0);
		return dx * dx + dy * dy + dz * dz;
	}

	/** Where the segment enters the box, or empty when it misses or starts inside. */
	public Optional<Vec3> clip(Vec3 from, Vec3 to) {
		double[] f = {from.x, from.y, from.z};
		double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
		double[] lo = {minX, minY, minZ};
		double[] hi = {maxX, maxY, maxZ};
		double enter = Double.NEGATIVE_INFINITY;
		double exit = Double.POSITIVE_INFINITY;
		for (int axis = 0; axis < 3; axis++) {
			if (d[axis] == 0.0) {
				if (f[axis] < lo[axis] || f[axis] > hi[axis]) {
					return Optional.empty();
				}
				continue;
			}
			double t1 = (lo[axis] - f[axis]) / d[axis];
			double t2 = (hi[axis] - f[axis]) / d[axis];
			enter = Math.max(enter, Math.min(t1, t2));
			exit = Math.min(exit, Math.max(t1, t2));
		}
		if (enter < 0.0 || enter > 1.0 || enter > exit) {
			return Optional.empty();
		}
		return Optional.of(from.add(to.subtract(from).scale(enter)));
	}

	public AABB inflate(double d) {
		return inflate(d, d, d);
	}

	public AABB inflate(double dx, double dy, double dz) {
		return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz);
	}

	public AABB minmax(AABB o) {
		return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
				Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
	}

	public Vec3 getCenter() {
		return new Vec3((minX + maxX) / 2.0, (minY + maxY) / 2.0, (minZ + maxZ) / 2.0);
	}

	public double getXsize() {
		return maxX - minX;
	}

	public double getYsize() {
		return maxY - minY;
	}

	public double getZsize() {
		return maxZ - minZ;
	}

	@Override
	public boolean equals(Object o) {
		// Compares with ==, so 0.0 equals -0.0 and a NaN bound never equals itself, unlike
		// Minecraft's AABB, which compares each bound with Double.compare.
		return o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ
				&& b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
	}
}
