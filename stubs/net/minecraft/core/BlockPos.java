// Stand-in for Minecraft's BlockPos: only the members Cherry calls, doing plain work.
package net.minecraft.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.StreamCodec;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos implements Comparable<BlockPos> {
	public static final BlockPos ZERO = new BlockPos(0, 0, 0);

	/** Three ints: x, y, z. */
	public static final Codec<BlockPos> CODEC = new Codec<>() {
		@Override
		public DataResult<JsonElement> encode(BlockPos pos) {
			JsonArray ints = new JsonArray();
			ints.add(pos.getX());
			ints.add(pos.getY());
			ints.add(pos.getZ());
			return DataResult.success(ints);
		}

		@Override
		public DataResult<BlockPos> decode(JsonElement json) {
			return Codec.INT.listOf().decode(json).flatMap(ints -> ints.size() == 3
					? DataResult.success(new BlockPos(ints.get(0), ints.get(1), ints.get(2)))
					: DataResult.error(() -> "Block position needs 3 ints: " + json));
		}
	};

	/**
	 * Sends three ints, twelve bytes; Minecraft's codec sends the packed asLong value as one long
	 * of eight bytes.
	 */
	public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public BlockPos decode(ByteBuf buf) {
			return new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
		}

		@Override
		public void encode(ByteBuf buf, BlockPos pos) {
			buf.writeInt(pos.getX());
			buf.writeInt(pos.getY());
			buf.writeInt(pos.getZ());
		}
	};

	private int x;
	private int y;
	private int z;

	public BlockPos(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** The block containing the point. */
	public static BlockPos containing(double x, double y, double z) {
		return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
	}

	public static BlockPos containing(Vec3 point) {
		return containing(point.x, point.y, point.z);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public BlockPos immutable() {
		return this;
	}

	public BlockPos offset(int dx, int dy, int dz) {
		return new BlockPos(x + dx, y + dy, z + dz);
	}

	public BlockPos relative(Direction direction) {
		return relative(direction, 1);
	}

	public BlockPos relative(Direction direction, int distance) {
		return offset(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
	}

	public BlockPos above() {
		return relative(Direction.UP);
	}

	public BlockPos above(int distance) {
		return relative(Direction.UP, distance);
	}

	public BlockPos below() {
		return relative(Direction.DOWN);
	}

	public BlockPos below(int distance) {
		return relative(Direction.DOWN, distance);
	}

	public BlockPos atY(int y) {
		return new BlockPos(x, y, z);
	}

	/** Squared distance between the two block corners. */
	public double distSqr(BlockPos other) {
		double dx = x - other.getX();
		double dy = y - other.getY();
		double dz = z - other.getZ();
		return dx * dx + dy * dy + dz * dz;
	}

	/** Sum of the distances along the three axes. */
	public int distManhattan(BlockPos other) {
		return Math.abs(x - other.getX()) + Math.abs(y - other.getY()) + Math.abs(z - other.getZ());
	}

	/** x and z in 26 bits each, y in the low 12 bits: one long per position in the world's height range. */
	public long asLong() {
		return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
	}

	public String toShortString() {
		return x + ", " + y + ", " + z;
	}

	/** Every position of the box between the two corners (both included), x fastest, then z, then y. */
	public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
		// Minecraft's version hands out one reused mutable position, x fastest then y then z, so
		// callers there must call immutable() to keep one; here each position is new.
		List<BlockPos> positions = new ArrayList<>();
		for (int y = Math.min(a.y, b.y); y <= Math.max(a.y, b.y); y++) {
			for (int z = Math.min(a.z, b.z); z <= Math.max(a.z, b.z); z++) {
				for (int x = Math.min(a.x, b.x); x <= Math.max(a.x, b.x); x++) {
					positions.add(new BlockPos(x, y, z));
				}
			}
		}
		return positions;
	}

	/** Ordered by y, then z, then x. */
	@Override
	public int compareTo(BlockPos other) {
		if (y != other.getY()) {
			return Integer.compare(y, other.getY());
		}
		if (z != other.getZ()) {
			return Integer.compare(z, other.getZ());
		}
		return Integer.compare(x, other.getX());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BlockPos p && p.getX() == x && p.getY() == y && p.getZ() == z;
	}

	@Override
	public int hashCode() {
		return (y + z * 31) * 31 + x;
	}

	@Override
	public String toString() {
		return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
	}

	/** A position that moves in place, for walking over many blocks without making new ones. */
	public static class MutableBlockPos extends BlockPos {
		public MutableBlockPos() {
			this(0, 0, 0);
		}

		public MutableBlockPos(int x, int y, int z) {
			super(x, y, z);
		}

		public MutableBlockPos set(int x, int y, int z) {
			setX(x);
			setY(y);
			setZ(z);
			return this;
		}

		public MutableBlockPos setWithOffset(BlockPos origin, int dx, int dy, int dz) {
			return set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
		}

		public MutableBlockPos move(int dx, int dy, int dz) {
			return set(getX() + dx, getY() + dy, getZ() + dz);
		}

		public MutableBlockPos setX(int x) {
			((BlockPos) this).x = x;
			return this;
		}

		public MutableBlockPos setY(int y) {
			((BlockPos) this).y = y;
			return this;
		}

		public MutableBlockPos setZ(int z) {
			((BlockPos) this).z = z;
			return this;
		}

		/** A fixed copy of where this position is now. */
		@Override
		public BlockPos immutable() {
			return new BlockPos(getX(), getY(), getZ());
		}
	}
}
