package com.drarivel.v1.client.firearm;

import com.drarivel.v1.common.firearm.CherryFirearmItem;
import com.drarivel.v1.common.firearm.FirearmType;
import com.drarivel.v1.common.registry.CherryParticles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Throws spent casings out of the guns players are firing. It watches each player's {@code lastShot} and, when it
 * moves to a fresh shot that the local prediction doesn't already cover, plays the fire clip and queues a casing.
 * Casings are cosmetic: each throw is a single particle, a shell for multi-pellet guns. The throw is scheduled in
 * game ticks, at once for automatic actions and a few ticks later for manual ones.
 */
public final class FirearmCasings {
	/** Longest age of {@code lastShot}, in game ticks, that still counts as a fresh shot. */
	static final long RECENT_TICKS = 8;
	/** Cap on casings waiting to be thrown. */
	static final int MAX_PENDING = 64;

	/** A casing scheduled to drop out of a player's gun once {@code atTick} arrives. */
	private record Pending(int entityId, long atTick, boolean shell) {
	}

	/**
	 * Per player entity id, the lastShot value read on the previous tick; a shot counts only when
	 * this value rises, so the first tick a player is seen never throws a casing.
	 */
	private static final Map<Integer, Long> LAST_SHOT = new HashMap<>();
	/**
	 * Casings waiting for their tick, in the order they were queued; never more than MAX_PENDING
	 * entries.
	 */
	private static final List<Pending> PENDING = new ArrayList<>();

	private FirearmCasings() {
	}

	/**
	 * Call once at client init; registering again would run tick twice per client tick and double
	 * every casing and fire clip.
	 */
	public static void init() {
		ClientTickEvents.END_CLIENT_TICK.register(FirearmCasings::tick);
	}

	/**
	 * Leaving a level (level null) drops all state, so ids from an old level can never match
	 * players in the next one.
	 */
	static void tick(Minecraft client) {
		ClientLevel level = client.level;
		if (level == null) {
			LAST_SHOT.clear();
			PENDING.clear();
			return;
		}
		long now = level.getGameTime();
		for (Player player : level.players()) {
			FirearmType type = CherryFirearmItem.typeOf(player.getMainHandItem());
			if (type == null) {
				LAST_SHOT.remove(player.getId());
				continue;
			}
			long shot = CherryFirearmItem.state(player.getMainHandItem()).lastShot();
			// put stores the new stamp before the checks below, so each stamp can trigger at most
			// one casing, even when the shot is stale or covered by the prediction.
			Long seen = LAST_SHOT.put(player.getId(), shot);
			// Only a newer lastShot within RECENT_TICKS of the current game time is a fresh gunshot; shots the local
			// prediction already covers are left to it.
			if (seen != null && shot > seen && Math.abs(now - shot) <= RECENT_TICKS && !FirearmPrediction.covers(player.getId())) {
				// Queue the casing and play the fire clip for the shot.
				schedule(player, type, now);
				// The fire clip plays even when the casing queue is full; only the casing is
				// dropped.
				if (player.getMainHandItem().getItem() instanceof CherryFirearmItem gun) {
					gun.playClipHere(player, player.getMainHandItem(), "fire");
				}
			}
		}
		// Throw the casings whose delay has come due.
		Iterator<Pending> it = PENDING.iterator();
		while (it.hasNext()) {
			Pending pending = it.next();
			// Entries that are not yet due stay queued; a manual action's casing waits here four
			// ticks.
			if (pending.atTick() > now) {
				continue;
			}
			it.remove();
			// A shooter who is gone or no longer a player by the time the casing is due gets no
			// casing, but the entry is still removed.
			if (level.getEntity(pending.entityId()) instanceof Player shooter) {
				eject(level, shooter, pending.shell());
			}
		}
		// A player who left the level can never fire again here; drop their book-keeping so it can't pile up.
		LAST_SHOT.keySet().removeIf(id -> level.getEntity(id) == null);
	}

	/**
	 * Queues a shot's casing: manual actions throw it four ticks later, others at once; multi-pellet guns throw a
	 * shell. A no-op when full.
	 */
	static void schedule(Player shooter, FirearmType type, long now) {
		// When the queue is full the casing is dropped silently, which caps both memory and the
		// particles from one burst.
		if (PENDING.size() >= MAX_PENDING) {
			return;
		}
		long delay = type.action().manual() ? 4L : 0L;
		PENDING.add(new Pending(shooter.getId(), now + delay, type.pellets() > 1));
	}

	/**
	 * Throws one casing out the right side of the shooter's gun: a particle spawned at the gun's right, moving out
	 * and a little up.
	 */
	static void eject(ClientLevel level, Player shooter, boolean shell) {
		// getYRot is in degrees and Mth.cos/sin take radians.
		float yaw = shooter.getYRot() * Mth.DEG_TO_RAD;
		Vec3 look = shooter.getLookAngle();
		// The shooter's flat right, perpendicular to where they face.
		Vec3 right = new Vec3(-Mth.cos(yaw), 0, -Mth.sin(yaw));
		// Spawn point: 0.45 forward along the look, 0.32 to the right, 0.22 below the eyes, which
		// puts it roughly at the gun's side.
		Vec3 at = shooter.getEyePosition().add(look.scale(0.45)).add(right.scale(0.32)).add(0, -0.22, 0);
		// Toss it out right and up, with a touch of jitter so successive casings don't stack into one blob.
		RandomSource random = level.getRandom();
		// Sideways speed is 0.10 to 0.16 and upward speed 0.10 to 0.16, with a 0.03 pull back
		// against the look so the casing trails behind the shooter.
		Vec3 throwing = right.scale(0.10 + random.nextFloat() * 0.06)
				.add(0, 0.10 + random.nextFloat() * 0.06, 0)
				.add(look.scale(-0.03));
		// Multi-pellet guns throw a shell particle; all other guns throw a casing.
		level.addParticle(shell ? CherryParticles.SHELL_CASING : CherryParticles.CASING,
				at.x, at.y, at.z, throwing.x, throwing.y, throwing.z);
	}
}
