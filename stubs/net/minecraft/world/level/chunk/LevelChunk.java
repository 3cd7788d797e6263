// Stand-in for Minecraft's LevelChunk: a 16 x 16 column of a level, seen through the level's own maps.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

public class LevelChunk {
	private final Level level;
	private final ChunkPos pos;

	public LevelChunk(Level level, ChunkPos pos) {
		this.level = level;
		this.pos = pos;
	}

	public BlockState getBlockState(BlockPos pos) {
		return level.getBlockState(pos);
	}

	public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
		return level.getBlockEntity(pos);
	}

	/** The block entities in this chunk by position. */
	public Map<BlockPos, BlockEntity> getBlockEntities() {
		return level.getBlockEntitiesIn(pos);
	}

	/** The height of the topmost counted block in the column at chunk-local x and z (one below the first free height). */
	public int getHeight(Heightmap.Types type, int x, int z) {
		// Minecraft masks x and z to 0–15; this adds them unmasked.
		return level.getHeight(type, pos.getMinBlockX() + x, pos.getMinBlockZ() + z) - 1;
	}
}
