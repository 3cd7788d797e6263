package com.drarivel.v1.common.entity.guard;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.ai.util.GoalUtils;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Get the guard out of a creeper's blast zone, fast.
 */
public final class GuardCreeperRetreatGoal extends Goal {

	static final double WALK = 1.0;
	static final double SPRINT = 1.2;
	/**
	 * Sprinting starts only inside this radius, which is tighter than the CREEPER_SAFE search
	 * range.
	 */
	static final double SPRINT_WITHIN = 7.0;
	static final double SEARCH_HEIGHT = 3.0;

	private final GuardVillagerEntity guard;
	private final TargetingConditions sight;
	private @Nullable Creeper creeper;
	private @Nullable Path path;

	GuardCreeperRetreatGoal(GuardVillagerEntity guard) {
		this.guard = guard;
		// The creeper must be in combat range within CREEPER_SAFE; creative and spectator entities
		// are filtered out by the selector.
		this.sight = TargetingConditions.forCombat()
			.range(GuardRules.CREEPER_SAFE)
			.selector((target, level) -> EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(target));
		setFlags(EnumSet.of(Flag.MOVE));
	}

	@Override
	public boolean canUse() {
		var level = (ServerLevel) guard.level();
		// The search box reaches SEARCH_HEIGHT up and down and CREEPER_SAFE sideways, so a creeper
		// on another floor is still seen.
		var box = guard.getBoundingBox().inflate(GuardRules.CREEPER_SAFE, SEARCH_HEIGHT, GuardRules.CREEPER_SAFE);
		var creepers = level.getEntitiesOfClass(Creeper.class, box, c -> true);
		creeper = level.getNearestEntity(creepers, sight, guard, guard.getX(), guard.getY(), guard.getZ());
		if (creeper == null) {
			return false;
		}
		// A creeper with no usable way out leaves the goal idle rather than running toward it.
		path = wayOut(guard, creeper);
		return path != null;
	}

	/**
	 * The first of {@link GuardRules#RETREAT_TURNS} that the guard can actually
	 * walk to, that is farther from the creeper than where it stands and that
	 * ends on a block the guard may stop on.
	 */
	public static @Nullable Path wayOut(GuardVillagerEntity guard, Creeper creeper) {
		// Squared distance, compared below with the squared distance to each path end.
		var now = creeper.distanceToSqr(guard);
		for (var turn : GuardRules.RETREAT_TURNS) {
			var to = GuardRules.retreatPoint(guard.getX(), guard.getZ(), creeper.getX(), creeper.getZ(), turn);
			// Accuracy 0 asks for a path to the exact block; a partial path can still end short,
			// so its end is checked below.
			var path = guard.getNavigation().createPath(to[0], guard.getY(), to[1], 0);
			var end = path == null ? null : path.getEndNode();
			if (end == null) {
				continue;
			}
			// A path whose end is no farther from the creeper than the guard stands now is
			// skipped, even if it reaches the point.
			if (creeper.distanceToSqr(Vec3.atBottomCenterOf(end.asBlockPos())) <= now) {
				continue;
			}
			// Never end on a block the guard pathfinds around.
			if (!stopsOn(guard, end.asBlockPos())) {
				continue;
			}
			return path;
		}
		return null;
	}

	/**
	 * Whether the guard may stop on the block: it carries no pathfinding malus.
	 */
	static boolean stopsOn(GuardVillagerEntity guard, BlockPos at) {
		return !GoalUtils.hasMalus(guard, at);
	}

	@Override
	public boolean canContinueToUse() {
		// Runs until the path is walked or dropped, even if the creeper is already gone.
		return !guard.getNavigation().isDone();
	}

	@Override
	public void start() {
		// Starts at walking speed; tick raises it to SPRINT while the creeper is close.
		guard.getNavigation().moveTo(path, WALK);
	}

	@Override
	public void stop() {
		creeper = null;
		path = null;
	}

	@Override
	public void tick() {
		// Sprint while the creeper is still close.
		var from = creeper;
		if (from == null) {
			return;
		}
		guard.getNavigation()
			.setSpeedModifier(guard.distanceToSqr(from) < SPRINT_WITHIN * SPRINT_WITHIN ? SPRINT : WALK);
	}
}
