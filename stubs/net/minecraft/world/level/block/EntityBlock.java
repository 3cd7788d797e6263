// Stand-in for Minecraft's EntityBlock: a block whose states carry a block entity, and its ticker.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public interface EntityBlock {
	/** The block entity for a newly placed state, or null for a state that has none. */
	@Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state);

	/** What ticks the block entity each level tick, or null when it does not tick. */
	default <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		return null;
	}
}
