// Stand-in for Minecraft's NearestAttackableTargetGoal: targets the nearest entity of a kind that passes a test.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
	/** Default ticks between searches, on average. */
	private static final int DEFAULT_INTERVAL = 10;

	protected final Class<T> targetType;
	protected final int randomInterval;
	private final TargetingConditions conditions;
	protected @Nullable LivingEntity target;

	public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
		this(mob, targetType, DEFAULT_INTERVAL, mustSee, false, null);
	}

	public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee,
			TargetingConditions.@Nullable Selector selector) {
		this(mob, targetType, DEFAULT_INTERVAL, mustSee, false, selector);
	}

	/** {@code mustReach} asks for a path to the target; the stand-in leaves that to the chase. */
	public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
			boolean mustReach, TargetingConditions.@Nullable Selector selector) {
		super(mob, mustSee);
		this.targetType = targetType;
		this.randomInterval = reducedTickDelay(randomInterval);
		this.conditions = TargetingConditions.forCombat().selector(selector);
		setFlags(EnumSet.of(Flag.TARGET));
	}

	@Override
	public boolean canUse() {
		if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) {
			return false;
		}
		findTarget();
		return target != null;
	}

	protected void findTarget() {
		target = null;
		if (!(mob.level() instanceof ServerLevel level)) {
			return;
		}
		double distance = getFollowDistance();
		conditions.range(distance);
		// Players are looked for by range alone; other kinds in a box only 4 blocks above and below the mob.
		List<? extends LivingEntity> candidates = targetType == Player.class || targetType == ServerPlayer.class ? level.players()
			: level.getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(distance, 4.0, distance), e -> true);
		for (LivingEntity candidate : candidates) {
			if (canAttack(candidate, conditions)
					&& (target == null || mob.distanceToSqr(candidate) < mob.distanceToSqr(target))) {
				target = candidate;
			}
		}
	}

	@Override
	public void start() {
		mob.setTarget(target);
		targetMob = target;
		super.start();
	}
}
