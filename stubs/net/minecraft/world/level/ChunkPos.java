// Stand-in for Minecraft's ChunkPos: only the members Cherry calls, doing plain work.
package net.minecraft.world.level;

public final class ChunkPos {
	/** Chunk x in the low 32 bits, chunk z in the high 32 bits. */
	public static long pack(int x, int z) {
		return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
	}
}
