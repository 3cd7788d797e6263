// Stand-in for Minecraft's ChunkPos: only the members Cherry calls, doing plain work.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public final class ChunkPos {
	/** A packed position far beyond the world border, which no loaded chunk has. */
	public static final long INVALID_CHUNK_POS = pack(Integer.MAX_VALUE, Integer.MAX_VALUE);

	public final int x;
	public final int z;

	public ChunkPos(int x, int z) {
		this.x = x;
		this.z = z;
	}

	/** The chunk holding the block. */
	public static ChunkPos containing(BlockPos pos) {
		return new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
	}

	/** Chunk x in the low 32 bits, chunk z in the high 32 bits. */
	public static long pack(int x, int z) {
		return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
	}

	/** The packed chunk holding the block. */
	public static long pack(BlockPos pos) {
		return pack(pos.getX() >> 4, pos.getZ() >> 4);
	}

	public static int getX(long packed) {
		return (int) (packed & 0xFFFFFFFFL);
	}

	public static int getZ(long packed) {
		return (int) (packed >>> 32 & 0xFFFFFFFFL);
	}

	public int getMinBlockX() {
		return x << 4;
	}

	public int getMinBlockZ() {
		return z << 4;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ChunkPos other && other.x == x && other.z == z;
	}

	@Override
	public int hashCode() {
		// Hashes the packed long, unlike Minecraft, which mixes x and z by its own formula.
		return Long.hashCode(pack(x, z));
	}

	@Override
	public String toString() {
		return "[" + x + ", " + z + "]";
	}
}
