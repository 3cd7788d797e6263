// Stand-in for Minecraft's RandomStrollGoal: now and then a mob walks to a nearby spot.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.pathfinder.Path;

import org.jspecify.annotations.Nullable;

public class RandomStrollGoal extends Goal {
	/** Ticks between tries, on average. */
	private static final int INTERVAL = 120;

	protected final PathfinderMob mob;
	private final double speedModifier;
	private @Nullable Path path;

	public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
		this.mob = mob;
		this.speedModifier = speedModifier;
		setFlags(EnumSet.of(Flag.MOVE));
	}

	@Override
	public boolean canUse() {
		// Unlike Minecraft, a mob with a rider may still stroll here.
		if (mob.getRandom().nextInt(reducedTickDelay(INTERVAL)) != 0) {
			return false;
		}
		BlockPos spot = getPosition();
		path = spot == null ? null : mob.getNavigation().createPath(spot, 0);
		return path != null;
	}

	/** A spot within 10 blocks sideways and 7 up or down, or null. */
	protected @Nullable BlockPos getPosition() {
		var random = mob.getRandom();
		return mob.blockPosition().offset(random.nextInt(21) - 10, random.nextInt(15) - 7, random.nextInt(21) - 10);
	}

	@Override
	public boolean canContinueToUse() {
		return !mob.getNavigation().isDone();
	}

	@Override
	public void start() {
		mob.getNavigation().moveTo(path, speedModifier);
	}

	@Override
	public void stop() {
		mob.getNavigation().stop();
	}
}
