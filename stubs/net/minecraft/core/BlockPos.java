// Stand-in for Minecraft's BlockPos: only the members Cherry calls, doing plain work.
package net.minecraft.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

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
}
