// Stand-in for Minecraft's Level: block states kept in a map, only the members Cherry calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements BlockGetter {
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	protected long gameTime;

	/** The state placed at the position, or air where nothing was placed. */
	@Override
	public BlockState getBlockState(BlockPos pos) {
		return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
	}

	/** Places the state (air clears the position); false when the position already held it. */
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		if (getBlockState(pos) == state) {
			return false;
		}
		if (state.getBlock() == Blocks.AIR) {
			blocks.remove(pos);
		} else {
			blocks.put(pos.immutable(), state);
		}
		return true;
	}

	public long getGameTime() {
		return gameTime;
	}
}
