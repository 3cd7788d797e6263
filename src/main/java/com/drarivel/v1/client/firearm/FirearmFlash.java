package com.drarivel.v1.client.firearm;

import com.drarivel.v1.client.defense.TurretEffects;
import com.drarivel.v1.client.defense.TurretGunOwner;
import com.drarivel.v1.common.component.FirearmState;
import com.drarivel.v1.common.firearm.CherryFirearmItem;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The muzzle flash for firearms. The renderer compares a gun's {@code lastShot} with the value last seen for the same
 * holder and hand, and for {@link #SHOW_TICKS} after a fresh shot returns a spin for the {@code flash} bone, derived
 * from the shot stamp. Shots the local prediction covers are primed through {@link #predict}, so the server's echo
 * doesn't flash again. Turret guns are keyed by their block position instead of a hand.
 */
public final class FirearmFlash {
	/** Rotates the {@code flash} bone on the roll axis: a radian angle, or {@code null} when there is no muzzle flash. */
	public static final DataTicket<Float> TURN = DataTicket.create("cherry_firearm_flash", Float.class);

	/** How long one flash stays drawn, in ticks. */
	static final float SHOW_TICKS = 1.2f;

	/** Longest age of {@code lastShot}, in game ticks, that still reads as a fresh shot worth flashing. */
	public static final long RECENT_TICKS = 8;

	/**
	 * What we last saw for a trigger: its {@code lastShot}, and the game time (with partial tick) that value first
	 * appeared, or NaN if it was too stale to flash.
	 */
	record Seen(long shot, double at) {
	}

	/**
	 * Keyed by entity id * 2 plus 1 for the left hand; for example entity 10 gives 20 for the
	 * right hand and 21 for the left.
	 */
	private static final Map<Long, Seen> SEEN = new HashMap<>();

	/** Flash state for turret guns, keyed by block position. */
	private static final Map<Long, Seen> TURRET_SEEN = new HashMap<>();

	private FirearmFlash() {
	}

	/**
	 * The flash spin for this stack, or null when no flash should show. Keyed by the owner and which hand: first-person
	 * and third-person views of the same hand share a key.
	 */
	public static @Nullable Float capture(ItemStack stack, @Nullable ItemOwner owner, ItemDisplayContext context, @Nullable ClientLevel level,
			float partialTick) {
		// A turret mount has no hand slot: key its flash by gun position.
		if (owner instanceof TurretGunOwner tg) {
			return turretCapture(tg.pos(), stack, level, partialTick);
		}
		// Only entities in first person or in the third-person hand contexts flash; GUI, ground
		// and frame renders never do.
		if (!(owner instanceof Entity entity)
				|| level == null
				|| (!context.firstPerson() && context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND)) {
			return null;
		}
		long shot = CherryFirearmItem.state(stack).lastShot();
		boolean left = context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
		// Both views of the same hand give the same key, so they share one flash phase.
		long key = entity.getId() * 2L + (left ? 1L : 0L);
		double now = (double) level.getGameTime() + partialTick;
		Seen before = SEEN.get(key);
		// The prediction owns the flash: the server's echo then passes as the same bloom, never a second one.
		if (FirearmPrediction.covers(entity.getId())) {
			// While the prediction covers this entity, the stored entry is shown unchanged and
			// never replaced by the stamp that arrives from the server.
			return before != null && visible(before.at(), now) ? (float) Math.toRadians(Math.floorMod(before.shot() * 137, 360L)) : null;
		}
		// The never-fired stamp: no flash.
		if (shot == FirearmState.NEVER) {
			return null;
		}
		// Frames with the same stamp return the same Seen instance, so the map is written only
		// when a new stamp arrives.
		Seen seen = next(before, shot, level.getGameTime(), now);
		if (seen != before) {
			// Clearing the whole map only resets the phases that were in flight, which costs at
			// most one missed flash each.
			if (SEEN.size() > 256) {
				SEEN.clear(); // keep the map bounded
			}
			SEEN.put(key, seen);
		}
		if (!visible(seen.at(), now)) {
			return null;
		}
		// The spin is taken from the stamp (shot * 137 mod 360 degrees), so every view of one shot
		// shows the same angle; for example shot 3 gives 411 mod 360 = 51 degrees.
		return (float) Math.toRadians(Math.floorMod(shot * 137, 360L));
	}

	/** A turret mount's flash, keyed by its gun block position: the hand-keyed logic, minus the hand it doesn't have. */
	private static @Nullable Float turretCapture(BlockPos pos, ItemStack stack, @Nullable ClientLevel level, float partialTick) {
		if (level == null) {
			return null;
		}
		long shot = CherryFirearmItem.state(stack).lastShot();
		if (shot == FirearmState.NEVER) {
			return null;
		}
		long key = pos.asLong();
		double now = (double) level.getGameTime() + partialTick;
		Seen before = TURRET_SEEN.get(key);
		Seen seen = next(before, shot, level.getGameTime(), now);
		if (seen != before) {
			if (TURRET_SEEN.size() > 256) {
				TURRET_SEEN.clear();
			}
			TURRET_SEEN.put(key, seen);
			// noteFlash runs once per new visible stamp, not once per frame.
			if (visible(seen.at(), now)) {
				TurretEffects.noteFlash();
			}
		}
		// While the turret effects hold the flash shown, any flash that once started stays up.
		if (!visible(seen.at(), now) && (!TurretEffects.holdShown || Double.isNaN(seen.at()))) {
			return null;
		}
		return (float) Math.toRadians(Math.floorMod(shot * 137, 360L));
	}

	/**
	 * When a flash for {@code shot} starts: {@code now} if it is newer than {@code seenShot} and within
	 * {@link #RECENT_TICKS} of the game time, otherwise NaN.
	 */
	static double start(long seenShot, long shot, long gameTime, double now) {
		// Uses the absolute difference, so a stamp up to 8 ticks ahead of the client's game time
		// also counts.
		return shot > seenShot && Math.abs(gameTime - shot) <= RECENT_TICKS ? now : Double.NaN;
	}

	/**
	 * Advances {@code seen} to {@code shot}: the same stamp keeps its phase, an older stamp than a recent one already
	 * seen is ignored, and anything else starts a new entry whose flash time comes from {@link #start}.
	 */
	static Seen next(@Nullable Seen seen, long shot, long gameTime, double now) {
		if (seen != null && seen.shot() == shot) {
			return seen; // the same shot: hold its phase
		}
		// A remembered shot older than RECENT_TICKS no longer blocks anything; for example after a
		// world reload the stamps can go backwards.
		boolean seenRecent = seen != null && Math.abs(gameTime - seen.shot()) <= RECENT_TICKS;
		if (seenRecent && shot < seen.shot()) {
			return seen; // an older stamp than the recent one already seen
		}
		// Compare against the recent shot when there is one, otherwise against the never-fired stamp.
		long seededShot = seenRecent ? seen.shot() : FirearmState.NEVER;
		return new Seen(shot, start(seededShot, shot, gameTime, now));
	}

	/**
	 * Primes both hands with {@code shot} at the moment it was predicted, so the server's echo finds the same flash
	 * rather than showing a second one.
	 */
	static void predict(int entityId, long shot, double now) {
		if (SEEN.size() > 256) {
			SEEN.clear();
		}
		// Both hands are primed because the renderer may draw the gun in either hand slot.
		SEEN.put(entityId * 2L, new Seen(shot, now));
		SEEN.put(entityId * 2L + 1L, new Seen(shot, now));
	}

	/** Whether a flash that started at {@code at} is still shown at {@code now}. */
	static boolean visible(double at, double now) {
		// A 1.2-tick window: started at 100.0, the flash is visible through 101.19 and gone at
		// 101.2.
		return !Double.isNaN(at) && now - at < SHOW_TICKS;
	}

	/** Applies the captured spin to the {@code flash} bone, hiding it entirely on frames with no shot to show. */
	public static void apply(RenderPassInfo<GeoRenderState> info, BoneSnapshots snapshots) {
		Float turn = info.getOrDefaultGeckolibData(TURN, null);
		snapshots.ifPresent("flash", snapshot -> {
			// The bone is hidden on every frame without a flash, not only after one has ended.
			snapshot.skipRender(turn == null);
			if (turn != null) {
				snapshot.setRotZ(turn);
			}
		});
	}
}
