// Stand-in for Minecraft's SpawnUtil: spawning a mob at a free spot near a position.
package net.minecraft.util;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;

public final class SpawnUtil {
	private SpawnUtil() {
	}

	/**
	 * Tries up to {@code attempts} random spots within the ranges around {@code pos}; at each, looks
	 * down from the top of the vertical range for a place the strategy accepts, and spawns the mob
	 * there if its spawn rules and the space allow.
	 */
	public static <T extends Mob> Optional<T> trySpawnMob(EntityType<T> type, EntitySpawnReason reason, ServerLevel level,
			BlockPos pos, int attempts, int xzRange, int yRange, Strategy strategy, boolean checkCollision) {
		RandomSource random = level.getRandom();
		for (int attempt = 0; attempt < attempts; attempt++) {
			int x = pos.getX() + random.nextInt(2 * xzRange + 1) - xzRange;
			int z = pos.getZ() + random.nextInt(2 * xzRange + 1) - xzRange;
			BlockPos spot = findSpot(level, x, pos.getY(), z, yRange, strategy);
			if (spot == null) {
				continue;
			}
			if (checkCollision && !level.noCollision(null, type.getSpawnAABB(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5))) {
				continue;
			}
			T mob = type.create(level, reason);
			if (mob == null) {
				continue;
			}
			mob.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
			if (mob.checkSpawnRules(level, reason) && mob.checkSpawnObstruction(level)) {
				mob.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), reason, null);
				level.addFreshEntity(mob);
				return Optional.of(mob);
			}
			mob.discard();
		}
		return Optional.empty();
	}

	/** The first place, from the top of the range down, where the strategy lets a mob stand. */
	private static BlockPos findSpot(ServerLevel level, int x, int y, int z, int yRange, Strategy strategy) {
		for (int at = y + yRange; at >= y - yRange; at--) {
			BlockPos above = new BlockPos(x, at, z);
			BlockPos below = above.below();
			if (strategy.canSpawnOn(level, below, level.getBlockState(below), above, level.getBlockState(above))) {
				return above;
			}
		}
		return null;
	}

	@FunctionalInterface
	public interface Strategy {
		/** Solid ground under a spot with nothing to collide with, as iron golems are placed. */
		Strategy LEGACY_IRON_GOLEM = (level, below, belowState, above, aboveState) ->
				belowState.isFaceSturdy(level, below, Direction.UP)
						&& aboveState.getCollisionShape(level, above).isEmpty();

		boolean canSpawnOn(ServerLevel level, BlockPos below, BlockState belowState, BlockPos above, BlockState aboveState);
	}
}
