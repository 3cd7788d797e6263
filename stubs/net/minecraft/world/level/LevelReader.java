// Stand-in for Minecraft's LevelReader: reading a level's blocks, fluids, heights and bounds.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

public interface LevelReader extends BlockGetter {
	FluidState getFluidState(BlockPos pos);

	int getMinY();

	int getMaxY();

	/** The first free height above the topmost block the heightmap counts. */
	int getHeight(Heightmap.Types type, int x, int z);

	boolean hasChunk(int chunkX, int chunkZ);

	/** No other live entity stands in the entity's box. */
	boolean isUnobstructed(Entity entity);

	default boolean isEmptyBlock(BlockPos pos) {
		return getBlockState(pos).isAir();
	}

	default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
		return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
	}

	/** Open sky: nothing that blocks motion stands above the position. */
	default boolean canSeeSky(BlockPos pos) {
		// Uses the heightmap, where Minecraft checks for full sky light.
		return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
	}
}
