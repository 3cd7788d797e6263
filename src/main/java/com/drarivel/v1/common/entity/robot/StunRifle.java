package com.drarivel.v1.common.entity.robot;

import com.drarivel.v1.common.entity.guard.GuardVillagerEntity;
import com.drarivel.v1.common.firearm.Ballistics;
import com.drarivel.v1.common.firearm.FirearmType;
import com.drarivel.v1.common.registry.CherryDamageTypes;
import com.drarivel.v1.common.registry.CherryMobEffects;
import com.drarivel.v1.common.registry.CherrySounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The security robot's EM stun rifle.
 *
 *  - it traces the same ray the player firearms use ({@link Ballistics#trace}),
 *    so cover blocks the shot, and applies {@link CherryMobEffects#EM_STUNNED}
 *    when the round reaches the target first;
 *  - a target is only stunned again when {@code SecurityRules.stuns} allows it
 *    against the immunity expiry recorded for it at the last stun;
 *  - hits deal a small amount of {@link CherryDamageTypes#EM_STUN} damage;
 *  - there is no friendly fire: the robot itself, other robots, guards and
 *    registered players are spared ({@link #spares});
 *  - the shot renders as a line of electric sparks plus a fire sound.
 */
public final class StunRifle {
	/** Spacing (blocks) between spark particles along the tracer line. */
	static final double SPARK_STEP = 0.5;

	/** Firearm stats of the stun round. */
	public static final FirearmType STUN = new FirearmType(
			"em_stun",
			FirearmType.Action.SEMI,
			1,
			30,
			1,
			1,
			0,
			1,
			0.0, 0.0,
			20.0,
			2.0F,
			0.0,
			0,
			0.0, 0.0,
			0.0,
			0.0, 0.0,
			false,
			false);

	/** Stun immunity expiry per entity, per dimension (no saved-data schema). */
	private static final Map<ServerLevel, Map<UUID, Long>> IMMUNITY = new WeakHashMap<>();

	/** Immunity-map size that triggers a prune of expired or out-of-range entries. */
	static final int IMMUNITY_PRUNE_SIZE = 256;

	private StunRifle() {
	}

	/**
	 * Fires one shot from {@code robot}'s eye position at the centre of
	 * {@code target}. Returns true when the target was the first body the
	 * round hit.
	 */
	public static boolean fire(ServerLevel level, SecurityRobotEntity robot, LivingEntity target) {
		// Read before the trace so the immunity check and the recorded expiry use the same tick.
		long now = level.getGameTime();
		Vec3 muzzle = robot.getEyePosition();
		Vec3 aim = target.getBoundingBox().getCenter().subtract(muzzle);
		// Aim is the vector to the target's box centre; trace normalises it, so its length does
		// not matter.
		Ballistics.Round round = Ballistics.trace(level, muzzle, aim, STUN, robot,
				hit -> spares(robot, hit));

		level.playSound(null, muzzle.x, muzzle.y, muzzle.z, CherrySounds.ROBOT_STUN_FIRE,
				SoundSource.HOSTILE, 1.0F, 0.96F + level.getRandom().nextFloat() * 0.08F);
		sparks(level, muzzle, round.end());

		// Only the nearest body counts; with maxPierced 1 the round may reach two bodies, but the
		// target must be first.
		if (round.hits().isEmpty() || round.hits().get(0).entity() != target) {
			return false;           // blocked, out of reach, or another body took the shot
		}
		target.hurtServer(level, CherryDamageTypes.source(level, CherryDamageTypes.EM_STUN, robot, robot),
				SecurityRules.STUN_DAMAGE);
		// Damage can kill the target; a dead body gets no effect and no immunity entry.
		if (target.isAlive()) {
			Map<UUID, Long> immunity = immunity(level, now);
			// Long.MIN_VALUE marks a target never stunned in this dimension.
			long lastHit = immunity.getOrDefault(target.getUUID(), Long.MIN_VALUE);
			if (SecurityRules.stuns(now, lastHit)) {
				target.addEffect(new MobEffectInstance(CherryMobEffects.EM_STUNNED, SecurityRules.STUN_TICKS), robot);
				// The expiry is written only when a stun lands, so hits during immunity do not
				// extend it.
				immunity.put(target.getUUID(), SecurityRules.immuneUntil(now));
			}
		}
		// True also when the stun was withheld for immunity; it reports the hit, not the effect.
		return true;
	}

	/**
	 * No-friendly-fire filter: the shooting robot, every other robot, every
	 * guard, and registered players pass straight through the beam.
	 */
	static boolean spares(SecurityRobotEntity robot, Entity hit) {
		// Registered players are spared only by the robot that registered them; another robot
		// checks its own list.
		return hit == robot
				|| hit instanceof SecurityRobotEntity
				|| hit instanceof GuardVillagerEntity
				|| (hit instanceof Player player && robot.isRegistered(player.getUUID()));
	}

	private static Map<UUID, Long> immunity(ServerLevel level, long now) {
		// Maps are held per level, and weakly, so an unloaded level's map can be collected with
		// it.
		Map<UUID, Long> map = IMMUNITY.computeIfAbsent(level, k -> new HashMap<>());
		// Pruning runs only past the threshold, so small maps keep stale entries, which cost
		// nothing to keep.
		if (map.size() > IMMUNITY_PRUNE_SIZE) {
			long max = SecurityRules.immuneUntil(now);
			// Expiries beyond what a stun at this tick could set cannot come from this clock, for
			// example after the game time moved back, and are dropped as well.
			map.values().removeIf(until -> until < now || until > max);
		}
		return map;
	}

	/** Electric sparks along the ray: one puff every spark-step. */
	private static void sparks(ServerLevel level, Vec3 from, Vec3 to) {
		double length = from.distanceTo(to);
		// A 3.2 block ray gives 6 segments and 7 sparks at 0, 0.5, ..., 3.0; the last spark can
		// fall short of the end.
		int segments = (int) Math.floor(length / SPARK_STEP);
		for (int i = 0; i <= segments; i++) {
			// A zero-length ray would divide by zero; it draws one spark at the muzzle instead.
			Vec3 point = length < 1.0E-6 ? from : from.lerp(to, (i * SPARK_STEP) / length);
			level.sendParticles(ParticleTypes.ELECTRIC_SPARK, point.x, point.y, point.z, 1, 0, 0, 0, 0);
		}
	}
}
