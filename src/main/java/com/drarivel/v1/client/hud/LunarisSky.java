package com.drarivel.v1.client.hud;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.entity.boss.LunarisPrimeEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Picks the Lunaris Prime sky overlay from the player's distance to the nearest living boss and
 * its phase.
 */
public final class LunarisSky {
	/** Beyond this distance the sky is untouched. */
	public static final double FAR = 160d;
	/** Inside this distance the overlay is at its stronger variant. */
	public static final double NEAR = 96d;

	private LunarisSky() {}

	/** The overlay texture for the nearest Lunaris Prime within range, or null when none applies. */
	@Nullable
	static Identifier choose(Minecraft client) {
		if (client.level == null || client.player == null) return null;
		LunarisPrimeEntity nearest = null;
		double best = Double.MAX_VALUE;
		for (LunarisPrimeEntity prime : client.level.getEntitiesOfClass(LunarisPrimeEntity.class,
				client.player.getBoundingBox().inflate(FAR), Entity::isAlive)) {
			// Squared distances are compared throughout, matching the squared thresholds in
			// strength().
			double distanceSqr = prime.distanceToSqr(client.player);
			if (distanceSqr < best) {
				best = distanceSqr;
				nearest = prime;
			}
		}
		int strength = nearest == null ? 0
				: strength(best, nearest.phase() == LunarisPrimeEntity.Phase.UNCHAINED);
		// The texture name embeds the strength, so only lunaris_sky_1..3 are ever requested.
		return strength == 0 ? null : CherryMod.id("lunaris_sky_" + strength);
	}

	/**
	 * The drawn strength: 0 beyond 160, 1 beyond 96, and inside 96 either 2, or 3 when the boss
	 * is Unchained.
	 */
	public static int strength(double distanceSquared, boolean unchained) {
		// The bounds are squared here, since callers pass squared distances.
		if (distanceSquared > FAR * FAR) return 0;
		if (distanceSquared > NEAR * NEAR) return 1;
		return unchained ? 3 : 2;
	}
}
