package com.drarivel.v1.common.firearm;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Fires a round: one ray per pellet ({@link Ballistics#trace}), with the
 * damage of all pellets summed per target and applied once.
 *
 * <p>Pierce falloff: along one pellet's ray, the k-th body hit (counting
 * from zero) takes the pellet damage times {@value #PIERCE_FALLOFF} to the
 * power k.
 */
public final class FirearmDischarge {
	/** Damage factor for each further body a pellet passes through. */
	public static final float PIERCE_FALLOFF = 0.7F;

	private FirearmDischarge() {
	}

	/**
	 * One round's outcome: the cone axis and spread, the targets hit with the
	 * total damage each took, and each pellet's direction and trace. Immutable.
	 */
	public record Volley(long tick, Vec3 axis, double spreadDegrees, List<LivingEntity> targets,
						 List<Float> damage, List<Ballistics.Round> rounds, List<Vec3> directions) {
	}

	/**
	 * Server-side: fires one round from {@code from} along {@code aim} with a
	 * {@code spreadDegrees} half-angle scatter, tracing {@link FirearmType#pellets()}
	 * rays, and deals the summed damage to every target hit.
	 */
	public static Volley volley(ServerLevel level, Vec3 from, Vec3 aim, double spreadDegrees, RandomSource random, FirearmType type, @Nullable Entity clipper, Predicate<Entity> spared, DamageSource source, long now) {
		// The axis is normalised once so cone builds an orthonormal basis from it.
		Vec3 axis = aim.normalize();
		List<LivingEntity> targets = new ArrayList<>();
		// Keyed by entity identity, not equals
		Map<LivingEntity, float[]> totals = new IdentityHashMap<>();
		List<Ballistics.Round> rounds = new ArrayList<>(type.pellets());
		List<Vec3> directions = new ArrayList<>(type.pellets());

		for (int pellet = 0; pellet < type.pellets(); ++pellet) {
			Vec3 direction = cone(axis, spreadDegrees, random);
			directions.add(direction);
			Ballistics.Round round = Ballistics.trace(level, from, direction, type, clipper, spared);
			rounds.add(round);
			float damage = type.damage();
			for (Ballistics.Hit hit : round.hits()) {
				float[] total = totals.get(hit.entity());
				if (total == null) {
					totals.put(hit.entity(), total = new float[1]);
					// targets keeps first-hit order so damage lists line up with it and hits apply
					// in a fixed order.
					targets.add(hit.entity());
				}
				// Falloff restarts at full damage for each pellet; with 10 damage, three bodies in
				// a row take 10, 7 and 4.9.
				total[0] += damage;
				damage *= PIERCE_FALLOFF;
			}
		}

		List<Float> dealt = new ArrayList<>(targets.size());
		for (LivingEntity target : targets) {
			float amount = totals.get(target)[0];
			dealt.add(amount);
			// One hurt call per target; separate calls per pellet would be cut by hurt
			// invulnerability after the first.
			target.hurtServer(level, source, amount);
		}
		return new Volley(now, axis, spreadDegrees, List.copyOf(targets), List.copyOf(dealt),
				List.copyOf(rounds), List.copyOf(directions));
	}

	/**
	 * One ray inside a cone of {@code halfAngleDegrees} around {@code axis}, spread
	 * over the disc (sqrt radius). A half-angle that is not positive returns the axis itself.
	 */
	public static Vec3 cone(Vec3 axis, double halfAngleDegrees, RandomSource random) {
		// The negated comparison also returns the axis for a NaN angle.
		if (!(halfAngleDegrees > 0.0)) {
			return axis;
		}
		// sqrt spreads rays evenly over the disc; without it they would bunch at the centre.
		double theta = Math.toRadians(halfAngleDegrees) * Math.sqrt(random.nextDouble());
		double phi = random.nextDouble() * Math.PI * 2.0;
		// Any vector not (anti)parallel to the axis spans the disc's basis
		Vec3 helper = Math.abs(axis.y) < 0.99 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
		Vec3 u = axis.cross(helper).normalize();
		// axis and u are unit and perpendicular, so v is already unit length.
		Vec3 v = axis.cross(u);
		double sin = Math.sin(theta);
		return axis.scale(Math.cos(theta)).add(u.scale(sin * Math.cos(phi))).add(v.scale(sin * Math.sin(phi)));
	}
}
