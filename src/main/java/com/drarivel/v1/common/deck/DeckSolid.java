package com.drarivel.v1.common.deck;

import com.drarivel.v1.common.aircraft.WorldSolid;
import com.drarivel.v1.common.physics.Solid;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A world solid that also treats the deck surfaces near an entity as solid, each posed at a fixed time.
 */
public final class DeckSolid implements Solid {
	private final Solid world;
	/** Copy of the nearby deck surfaces. */
	private final List<DeckGround.Surface> surfaces;
	/** The time at which the surfaces are posed. */
	private final double time;

	DeckSolid(final Solid world, final List<DeckGround.Surface> decks, final double explicitTime) {
		this.world = world;
		// The surfaces are copied at construction, so the solid is not affected when the caller's
		// list changes later.
		this.surfaces = List.copyOf(decks);
		this.time = explicitTime;
	}

	/**
	 * The world solid for an entity, extended by the deck surfaces near it ({@link DeckGround#surfacesNear}), or the
	 * bare world when none are near. The surfaces are posed at the end of the current game tick.
	 */
	public static Solid around(final Level level, final Entity self) {
		final Solid world = new WorldSolid(level);
		final var surfaces = DeckGround.surfacesNear(level, self);
		// With no decks nearby, the plain world solid is returned and no per-deck posing is done.
		return surfaces.isEmpty() ? world : new DeckSolid(world, surfaces, DeckGround.endOfTickSeconds(level.getGameTime()));
	}

	@Override
	public Solid.@Nullable Hit clip(final Vec3 from, final Vec3 to) {
		Solid.Hit hit = world.clip(from, to);

		for (final var deck : surfaces) {
			// Every surface is posed at the same fixed time, so repeated clips against this solid
			// give the same result.
			final var pose = deck.surfacePoseAt(time);
			// The segment is clipped in the deck's local frame, and the hit point and its normal
			// are mapped back to the world.
			final var clip = deck.surfaceShape().clip(pose.toLocal(from), pose.toLocal(to));
			if (clip == null) {
				continue;
			}
			final var struck = new Solid.Hit(
				pose.toWorld(clip.getLocation()),
				pose.directionToWorld(clip.getDirection().getUnitVec3()),
				clip.isInside()
			);
			// An inside hit beats a surface hit; otherwise the hit nearer to the start wins.
			if (hit == null || nearer(struck, hit, from)) {
				hit = struck;
			}
		}
		return hit;
	}

	private static boolean nearer(final Solid.Hit candidate, final Solid.Hit best, final Vec3 from) {
		// An inside hit always beats a surface hit, whatever the distances.
		if (candidate.inside() != best.inside()) {
			return candidate.inside();
		}
		return candidate.point().distanceToSqr(from) < best.point().distanceToSqr(from);
	}
}
