package com.drarivel.v1.common.entity.robot;

import com.drarivel.v1.common.power.PowerRatings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * The security robot's sentry logic: engages intruders and attackers, warning players first, and
 * salutes registered players when nothing needs engaging.
 */
final class RobotSentry {
	/** The memory maps are pruned of lapsed entries once they grow past this size. */
	static final int MEMORY_PRUNE_SIZE = 64;

	private final SecurityRobotEntity robot;
	private final Map<UUID, Long> lastWarned = new HashMap<>();
	private final Map<UUID, Long> lastSaluted = new HashMap<>();
	/** Ticks until the robot's terminal link is checked again. */
	private int linkCountdown = SecurityRules.RELINK_PERIOD;
	/**
	 * Long.MIN_VALUE for armedAt and lastShot means no arming delay and no earlier shot.
	 */
	private long armedAt = Long.MIN_VALUE;
	private long lastShot = Long.MIN_VALUE;
	private @Nullable UUID alerted;
	private long alertedUntil = Long.MIN_VALUE;
	private @Nullable LivingEntity engaged;
	private @Nullable Player saluted;
	private long saluteUntil = Long.MIN_VALUE;

	RobotSentry(final SecurityRobotEntity robot) {
		this.robot = robot;
	}

	void tick(final ServerLevel level, final long now) {
		// Recheck the terminal link every 100 ticks.
		if (--this.linkCountdown <= 0) {
			this.linkCountdown = SecurityRules.RELINK_PERIOD;
			this.robot.validateLink();
		}
		// Pruning runs before the scans so entries that have lapsed are gone before they are read.
		this.forget(now);
		final var intruder = this.intruder(level, now);
		if (intruder != null) {
			// Only a change of target is challenged, so the siren and the arming delay are not
			// restarted every tick for the same entity.
			if (this.engaged != intruder) {
				this.challenge(intruder, now);
			}
			// Only a confirmed intruder draws fire: an alerted player is tracked, not shot.
			if (this.robot.isIntruder(intruder) && SecurityRules.fireDue(now, this.armedAt, this.lastShot)
					&& this.robot.powered()) {
				this.shoot(level, intruder, now);
			}
			// An intruder blocks both the attacker check and any salute.
			return;
		}
		// With no intruder, an attacker the robot fights back against is engaged under the same rules.
		final var attacker = this.attacker();
		if (attacker != null) {
			if (this.engaged != attacker) {
				this.challenge(attacker, now);
			}
			if (SecurityRules.fireDue(now, this.armedAt, this.lastShot) && this.robot.powered()) {
				this.shoot(level, attacker, now);
			}
			return;
		}
		// Clearing the target here drops the engagement in the first tick with nothing left to
		// engage.
		this.engaged = null;
		this.robot.setTarget(null);
		// A salute that is running holds the SALUTE state until saluteUntil, without a new search.
		if (this.saluted != null && now < this.saluteUntil) {
			this.robot.setSentryState(SentryState.SALUTE);
			return;
		}
		this.saluted = this.friendToSalute(level, now);
		if (this.saluted != null) {
			this.saluteUntil = now + SecurityRules.SALUTE_TICKS; // about 1.5 seconds
			this.lastSaluted.put(this.saluted.getUUID(), now);
			this.robot.setSentryState(SentryState.SALUTE);
			return;
		}
		this.robot.setSentryState(SentryState.SCAN);
	}

	/** Marks a player as an intruder for a short while, if they may be targeted. */
	void alert(final ServerPlayer intruder, final long now) {
		if (!this.alertable(intruder)) {
			return;
		}
		this.alerted = intruder.getUUID();
		// An alert lasts 40 ticks, about two seconds.
		this.alertedUntil = now + 40;
	}

	/** What the robot is standing at, for its head to turn toward. */
	@Nullable LivingEntity facing() {
		return this.engaged != null ? this.engaged : this.saluted;
	}

	/** The entity currently engaged, if any. */
	@Nullable LivingEntity engaged() {
		return this.engaged;
	}

	private @Nullable LivingEntity intruder(final ServerLevel level, final long now) {
		// An engaged entity is only kept while it is alive and still counts as an intruder;
		// otherwise a fresh scan picks the target.
		final boolean held = this.engaged != null && this.engaged.isAlive() && this.robot.isIntruder(this.engaged);
		// The area scan is skipped while the engaged intruder is still valid.
		final var seen = held ? null : this.nearestDetected(level);
		final var alert = this.activeAlert(level, now);
		return switch (SecurityRules.pick(held, seen != null, alert != null)) {
			case ENGAGED -> this.engaged;
			case DETECTED -> seen;
			case ALERTED -> alert;
			case NONE -> null;
		};
	}

	/** An unlapsed alert for a player still in the level, if there is one. */
	private @Nullable ServerPlayer activeAlert(final ServerLevel level, final long now) {
		if (this.alerted != null && now < this.alertedUntil
				&& level.getPlayerByUUID(this.alerted) instanceof ServerPlayer player
				&& this.isAlerted(player, now)) {
			return player;
		}
		return null;
	}

	/** The nearest live intruder within 16 blocks of the robot. */
	private @Nullable LivingEntity nearestDetected(final ServerLevel level) {
		LivingEntity nearest = null;
		double nearestDist = Double.POSITIVE_INFINITY;
		// inflate gives a box, so the search reaches farther along the diagonals than along
		// the axes.
		for (final var entity : level.getEntitiesOfClass(LivingEntity.class,
				this.robot.getBoundingBox().inflate(SecurityRules.DETECT_RANGE),
				e -> e.isAlive() && this.robot.isIntruder(e))) {
			final double dist = this.robot.distanceToSqr(entity);
			if (dist < nearestDist) {
				nearest = entity;
				nearestDist = dist;
			}
		}
		return nearest;
	}

	private boolean isAlerted(final LivingEntity entity, final long now) {
		return this.alerted != null
				&& now < this.alertedUntil
				&& entity.getUUID().equals(this.alerted)
				&& entity instanceof ServerPlayer p
				&& p.isAlive()
				&& this.alertable(p);
	}

	private boolean alertable(final ServerPlayer player) {
		// Only players in a targetable game mode whom the robot may target and who are not registered.
		if (!SecurityRules.targetableMode(player.isCreative(), player.isSpectator())) {
			return false;
		}
		return this.robot.mayTarget(player) && !this.robot.isRegistered(player.getUUID());
	}

	/** Players due a warning get the siren and a delay before fire; anyone else is engaged at once. */
	private void challenge(final LivingEntity intruder, final long now) {
		final UUID id = intruder.getUUID();
		if (SecurityRules.warnsFirst(intruder instanceof Player)
				&& SecurityRules.warnDue(now, this.lastWarned.getOrDefault(id, Long.MIN_VALUE))) {
			this.engage(intruder, SentryState.WARN);
			this.robot.soundSiren();
			this.lastWarned.put(id, now);
			// A warned player has 40 ticks, about two seconds, before fireDue lets the robot fire;
			// anyone else can be fired on at once.
			this.armedAt = now + SecurityRules.WARN_TICKS;
			return;
		}
		this.engage(intruder, SentryState.ENGAGE);
		this.armedAt = now;
	}

	private void engage(final LivingEntity target, final SentryState state) {
		this.engaged = target;
		this.saluted = null;
		this.saluteUntil = Long.MIN_VALUE;
		this.robot.setSentryState(state);
		this.robot.setTarget(target);
	}

	private void shoot(final ServerLevel level, final LivingEntity target, final long now) {
		// Power is drawn before firing, and powered() is checked by the caller first.
		this.robot.power().buffer().draw(PowerRatings.STUN_SHOT);
		StunRifle.fire(level, this.robot, target);
		this.lastShot = now;
		this.robot.setSentryState(SentryState.ENGAGE);
		this.robot.triggerAnim("action", "fire");
	}

	/**
	 * The robot's last attacker, if it is in the same level, the robot fights back against it, and
	 * the robot detects it.
	 */
	private @Nullable LivingEntity attacker() {
		final var attacker = this.robot.getLastHurtByMob();
		// An attacker in another level is ignored, so distance and line of sight are only measured
		// within the same level.
		if (attacker == null || attacker.level() != this.robot.level() || !this.robot.fightsBack(attacker)) {
			return null;
		}
		return SecurityRules.detects(this.robot.distanceTo(attacker), this.robot.hasLineOfSight(attacker))
				? attacker : null;
	}

	/** The nearest registered, visible player within 6 blocks who is due a salute. */
	private @Nullable Player friendToSalute(final ServerLevel level, final long now) {
		Player nearest = null;
		double nearestDist = Double.POSITIVE_INFINITY;
		for (final var player : level.players()) {
			if (player.isSpectator() || !player.isAlive()) {
				continue;
			}
			final double dist = this.robot.distanceTo(player);
			// The dist >= nearestDist check skips the costlier checks for players who could not be
			// nearer than the current pick.
			if (dist > SecurityRules.SALUTE_RANGE || dist >= nearestDist) {
				continue;
			}
			if (SecurityRules.saluteDue(now, this.lastSaluted.getOrDefault(player.getUUID(), Long.MIN_VALUE))
					&& this.robot.isRegistered(player.getUUID()) && this.robot.hasLineOfSight(player)) {
				nearest = player;
				nearestDist = dist;
			}
		}
		return nearest;
	}

	private void forget(final long now) {
		// Lapsed entries answer the same as missing ones, so they are dropped once the maps grow large.
		if (this.lastWarned.size() > MEMORY_PRUNE_SIZE) {
			// removeIf on the values view removes the matching map entries.
			this.lastWarned.values().removeIf(at -> SecurityRules.warnDue(now, at));
		}
		if (this.lastSaluted.size() > MEMORY_PRUNE_SIZE) {
			this.lastSaluted.values().removeIf(at -> SecurityRules.saluteDue(now, at));
		}
	}
}
