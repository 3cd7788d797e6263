// Stand-in for Minecraft's NaturalSpawner: only the spawn space test Cherry calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public final class NaturalSpawner {
	private NaturalSpawner() {
	}

	/** Room for a mob's body: nothing to collide with and no fluid. */
	public static boolean isValidEmptySpawnBlock(BlockGetter level, BlockPos pos, BlockState state, FluidState fluid,
			EntityType<?> type) {
		// Ignores type, unlike Minecraft, which checks it.
		return state.getCollisionShape(level, pos).isEmpty() && fluid.isEmpty();
	}
}
