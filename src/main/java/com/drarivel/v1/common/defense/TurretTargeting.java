package com.drarivel.v1.common.defense;

import com.drarivel.v1.common.entity.guard.GuardVillagerEntity;
import com.drarivel.v1.common.registry.CherryTags;
import com.drarivel.v1.common.weapon.RailgunShell;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

/**
 * Target discipline for automated emplacements: who is friendly, who may be engaged, and
 * whether a shot may be taken at all.
 *
 * <p>Players, defenders, owned mobs and armor stands are spared outright, and a neutral mob is
 * engaged only while it is angry. The entity traits are gathered into {@link Traits} so the
 * decision itself is a pure function.</p>
 */
public final class TurretTargeting {
	/** Padding around entity hitboxes when checking the line of fire. */
	private static final double SHOT_HULL = 0.05;

	public enum Kind {
		/** Never fired upon: the never tag, players, defenders, owned mobs and armor stands. */
		FRIEND,
		/** Hostile: the targets tag, and plain enemies. */
		HOSTILE,
		/** A neutral mob provoked into fighting. */
		ANGRY_NEUTRAL,
		/** A neutral mob at rest: spared until provoked. */
		CALM_NEUTRAL,
		/** Not in the firing policy at all. */
		OTHER
	}

	/** Outcome of a line-of-fire check. */
	public enum Shot {
		CLEAR, BLOCKED, FRIEND_IN_LINE, UNLOADED
	}

	/** The gathered facts about one entity; the policy reads these, not the entity. */
	public record Traits(
			boolean never,
			boolean player,
			boolean defenderFriend,
			boolean owned,
			boolean armorStand,
			boolean targetsTag,
			boolean neutral,
			boolean angry,
			boolean enemy) {
		public static Traits of(LivingEntity entity) {
			boolean neutral = entity instanceof NeutralMob;
			return new Traits(
					entity.is(CherryTags.TURRET_NEVER),
					entity instanceof Player,
					GuardVillagerEntity.isDefenderFriend(entity),
					entity instanceof OwnableEntity ownable && ownable.getOwnerReference() != null,
					entity instanceof ArmorStand,
					entity.is(CherryTags.TURRET_TARGETS),
					neutral,
					neutral && ((NeutralMob) entity).isAngry(),
					entity instanceof Enemy);
		}
	}

	private TurretTargeting() {
	}

	/** Classifies traits; friendship is checked before hostility. */
	public static Kind kind(Traits traits) {
		// Friend checks run first, so a player or owned mob carrying the targets tag or
		// implementing Enemy is still spared.
		if (traits.never() || traits.player() || traits.defenderFriend()) {
			return Kind.FRIEND;
		}
		if (traits.owned() || traits.armorStand()) {
			return Kind.FRIEND;
		}
		if (traits.targetsTag()) {
			return Kind.HOSTILE;
		}
		// Neutral is checked before enemy, so a neutral mob that is also an Enemy is engaged only
		// while angry.
		if (traits.neutral()) {
			return traits.angry() ? Kind.ANGRY_NEUTRAL : Kind.CALM_NEUTRAL;
		}
		if (traits.enemy()) {
			return Kind.HOSTILE;
		}
		return Kind.OTHER;
	}

	/** Whether an entity may be fired on at all. */
	public static boolean mayTarget(LivingEntity entity) {
		if (!entity.isAlive() || entity.isSpectator()) {
			return false;
		}
		Kind kind = kind(Traits.of(entity));
		return kind == Kind.HOSTILE || kind == Kind.ANGRY_NEUTRAL;
	}

	/** Whether an entity is a friend the turret must not hit. */
	public static boolean spares(Entity entity) {
		return entity instanceof LivingEntity living && kind(Traits.of(living)) == Kind.FRIEND;
	}

	/**
	 * Checks the line from the muzzle to the target: refused if it crosses unloaded chunks,
	 * meets terrain, or enters a friend before it reaches the designated target.
	 */
	public static Shot clearShot(ServerLevel level, Vec3 muzzle, Vec3 target, @Nullable LivingEntity designated) {
		// Any fraction of the path in unloaded chunks refuses the shot before clip or entity
		// queries touch those chunks.
		if (RailgunShell.loadedReach(muzzle, target, key -> level.hasChunk(
				ChunkPos.getX(key),
				ChunkPos.getZ(key))) < 1.0) {
			return Shot.UNLOADED;
		}
		BlockHitResult block = level.clip(new ClipContext(muzzle, target,
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
		if (block.getType() != HitResult.Type.MISS) {
			return Shot.BLOCKED;
		}
		double full = muzzle.distanceTo(target);
		double targetEntry = full;
		if (designated != null) {
			AABB box = designated.getBoundingBox().inflate(SHOT_HULL);
			// A muzzle already inside a box counts as entering it at distance zero; clip alone
			// would report no entry from inside.
			var clipped = box.contains(muzzle) ? Optional.<Vec3>of(muzzle) : box.clip(muzzle, target);
			if (clipped.isPresent()) {
				// If the designated target's box is never crossed, targetEntry stays the full
				// distance, so friends anywhere along the line still block.
				targetEntry = muzzle.distanceTo(clipped.get());
			}
		}
		// Any friend entered before the target blocks the shot.
		for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class,
				new AABB(muzzle, target).inflate(1.05),
				candidate -> candidate != designated && candidate.isAlive() && !candidate.isSpectator())) {
			if (kind(Traits.of(other)) != Kind.FRIEND) {
				continue;
			}
			AABB box = other.getBoundingBox().inflate(SHOT_HULL);
			var clipped = box.contains(muzzle) ? Optional.<Vec3>of(muzzle) : box.clip(muzzle, target);
			// Only friends entered before the target block; one behind the target is ignored.
			if (clipped.isPresent() && muzzle.distanceTo(clipped.get()) < targetEntry) {
				return Shot.FRIEND_IN_LINE;
			}
		}
		return Shot.CLEAR;
	}

	/** The nearest target in range that the mount can reach and has a clear shot at. */
	public static @Nullable LivingEntity scan(ServerLevel level, BlockPos pos, Direction facing,
			AutoTurretAim.Pose pose, double range) {
		Vec3 pivot = AutoTurretAim.pivot(pos, facing);
		AutoTurretAim.MountFrame frame = AutoTurretAim.frame(facing);
		List<LivingEntity> candidates = new ArrayList<>(level.getEntitiesOfClass(LivingEntity.class,
				AABB.ofSize(pivot, 2 * range, 2 * range, 2 * range),
				entity -> entity.isAlive() && mayTarget(entity)));
		// Sorting by distance makes the first clear, reachable candidate the nearest one.
		candidates.sort(Comparator.comparingDouble(entity -> pivot.distanceTo(entity.getBoundingBox().getCenter())));
		for (LivingEntity candidate : candidates) {
			Vec3 centre = candidate.getBoundingBox().getCenter();
			if (pivot.distanceTo(centre) > range) {
				continue;
			}
			// The solution is aimed from the pivot, and the clear-shot check then uses the muzzle
			// that pose would put the barrel at.
			AutoTurretAim.Solution solution = AutoTurretAim.solve(frame, centre.subtract(pivot), pose.yaw());
			if (!solution.reachable()) {
				continue;
			}
			Vec3 muzzle = AutoTurretAim.muzzle(pos, facing,
					new AutoTurretAim.Pose(solution.yaw(), Math.max(AutoTurretAim.MIN_ELEVATION,
							Math.min(AutoTurretAim.MAX_ELEVATION, solution.elevation()))));
			if (clearShot(level, muzzle, centre, candidate) == Shot.CLEAR) {
				return candidate;
			}
		}
		return null;
	}
}
