// Stand-in for Minecraft's ServerChunkCache: the chunks of a server level. Every chunk of the stand-in's levels is
// loaded, so a chunk is always there to be had.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

public class ServerChunkCache {
	private final ServerLevel level;

	public ServerChunkCache(ServerLevel level) {
		this.level = level;
	}

	/** The chunk if it is loaded, without loading it; null for an unloaded chunk. */
	public @Nullable LevelChunk getChunkNow(int chunkX, int chunkZ) {
		return level.getChunk(chunkX, chunkZ);
	}

	/** Keeps the chunks around a moved player loaded; all of them are, so nothing changes. */
	public void move(ServerPlayer player) {
	}
}
