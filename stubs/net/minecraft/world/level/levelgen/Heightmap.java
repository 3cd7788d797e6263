// Stand-in for Minecraft's Heightmap: which blocks count as the top of a column.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
	private static final TagKey<Block> LEAVES = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("leaves"));

	private Heightmap() {
	}

	public enum Types {
		/** Any block but air, as generation sees it. */
		WORLD_SURFACE_WG,
		/** Blocks that stop movement, and fluids. */
		MOTION_BLOCKING,
		/** As MOTION_BLOCKING, but leaves do not count. */
		MOTION_BLOCKING_NO_LEAVES,
		/** Any block but air. */
		WORLD_SURFACE,
		/** Blocks that stop movement; fluids do not count. */
		OCEAN_FLOOR;

		public boolean isOpaque(BlockGetter level, BlockPos pos, BlockState state) {
			return switch (this) {
				case WORLD_SURFACE_WG -> !state.isAir();
				case WORLD_SURFACE -> !state.isAir();
				case OCEAN_FLOOR -> !state.getCollisionShape(level, pos).isEmpty();
				case MOTION_BLOCKING -> blocksMotion(level, pos, state);
				case MOTION_BLOCKING_NO_LEAVES -> blocksMotion(level, pos, state)
						&& !BuiltInRegistries.BLOCK.wrapAsHolder(state.getBlock()).is(LEAVES);
			};
		}

		/**
		 * Minecraft uses the block's blocksMotion flag here, not whether the collision shape is
		 * empty.
		 */
		private static boolean blocksMotion(BlockGetter level, BlockPos pos, BlockState state) {
			return !state.getCollisionShape(level, pos).isEmpty() || !state.getFluidState().isEmpty();
		}
	}
}
