package com.drarivel.v1.common.deck;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.network.DeckCorrectionPayload;
import com.drarivel.v1.network.DeckMotionPayload;
import com.drarivel.v1.network.DeckOccupantsPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The server-side half of the deck system: the {@link DeckMotionPayload} handler (accept the move, refuse it with a
 * correction, or disconnect when the packet is impossible), and the per-tick announcement of each vehicle's occupants
 * to the players tracking it.
 */
public final class DeckServer {
	/** Post-impulse grace, in ticks, given to a player whose deck contact ends. */
	static final int LEAVE_GRACE_TICKS = 20;
	/** Ticks of travel past a belt's exit that a claimed tread is still tolerated. */
	static final int BELT_EXIT_GRACE_TICKS = 7;

	/** The belt's top deck speed; together with the exit grace it bounds how far past the exit a tread may be. */
	static final double BELT_TOP_SPEED = 0.2;

	private DeckServer() {
	}

	/** Registers the occupant announcement at the end of every level tick. */
	public static void init() {
		ServerTickEvents.END_LEVEL_TICK.register(DeckServer::announceOccupants);
	}

	/** The handler: places the player on the deck, pulls them off it, refuses the move, or kicks them. */
	public static void onMotion(final ServerPlayer player, final DeckMotionPayload payload) {
		final ServerLevel level = player.level();
		final DeckContact current = DeckRegistry.contact(player);
		// A vehicle id of -1 is a request to leave, not a move; it ends any existing contact and
		// nothing is judged.
		if (payload.vehicleId() == DeckMotionPayload.NOT_ABOARD) { // "I'm off the deck now", not a move
			leave(player, current);
			return;
		}
		final Entity entity = level.getEntity(payload.vehicleId());
		// A missing or removed entity, a non-deck entity, a passenger or a spectator cannot stand
		// on a deck, so the move only ends contact and is neither corrected nor logged.
		if (!(entity instanceof DeckVehicle deck) || entity.isRemoved() || player.isPassenger() || player.isSpectator()) {
			leave(player, current);
			return;
		}
		// Only belts carry treads; for any other deck the payload's tread is ignored and -1 is
		// used throughout.
		final BeltDeck belt = entity instanceof BeltDeck turning ? turning : null;
		// A claimed tread that is out of range or already past the exit is never judged by the local bound.
		final int tread = belt == null ? DeckContact.NO_TREAD : payload.tread();
		final boolean onThisBelt = current != null && current.vehicle() == deck;
		if (belt != null && tread != DeckContact.NO_TREAD && refusesTread(belt, tread)) {
			// An in-range tread that fails the check can only be spent past the exit, so a player
			// not already on this belt simply stops riding.
			if (tread >= 0 && tread < belt.treadCount() && !onThisBelt) {
				// An in-range but spent tread claimed from off this belt only ends any existing contact.
				leave(player, current);
				return;
			}
			// Otherwise the move is refused and corrected against the tread the registry holds for this belt.
			final int riding = onThisBelt ? BeltDeck.treadOf(belt, current.tread()) : DeckContact.NO_TREAD;
			refuse(player, current, entity, riding, "BAD_TREAD", BeltDeck.riderPose(belt, riding).toLocal(player.position()), payload.local());
			return;
		}
		final VehiclePose pose = BeltDeck.riderPose(deck, tread);
		final Vec3 before = pose.toLocal(player.position());
		final Vec3 local = payload.local();
		// The last argument is true only for non-belt decks, so the rule may judge fixed decks and
		// belts differently.
		final var verdict = DeckMotionRule.judge(deck.deckShape(), before, local, player.getBbWidth(), player.getBbHeight(), belt == null);
		// The server's own world collision test: an accepted move that starts free of the world but ends inside it
		// is refused.
		final Vec3 absolute = pose.toWorld(local);
		if (verdict == DeckMotionRule.Verdict.ACCEPT) {
			// Both boxes are shrunk slightly so that merely touching a block face does not count
			// as a collision.
			final var previousBox = player.getBoundingBox().deflate(DeckShape.TOUCH);
			final var landingBox = player.getBoundingBox().move(absolute.subtract(player.position())).deflate(DeckShape.TOUCH);
			// A move that starts already inside the world is left to the deck verdict; only moving
			// from free space into blocks is refused here.
			if (level.noCollision(player, previousBox) && !level.noCollision(player, landingBox)) {
				refuse(player, current, entity, tread, "INTO_WORLD", before, local);
				return;
			}
		}
		switch (verdict) {
			case INVALID -> player.connection.disconnect(Component.translatable("multiplayer.disconnect.invalid_player_movement"));
			case TOO_FAR, INTO_DECK -> refuse(player, current, entity, tread, verdict.name(), before, local);
			case ACCEPT -> {
				final Vec3 origin = player.position();
				// The client's yaw is relative to the deck; compose it with the pose's current heading.
				final float newYaw = Mth.wrapDegrees((float) (pose.headingDegrees() + payload.localYaw()));
				player.absSnapTo(absolute.x, absolute.y, absolute.z, newYaw, player.getXRot());
				// The snap and the reset keep vanilla movement checks from treating this teleport
				// as an illegal move on the next packet.
				player.connection.resetPosition();
				level.getChunkSource().move(player);
				final Vec3 realDelta = absolute.subtract(origin);
				// Ground state and fall damage use the real world displacement, so a deck carrying
				// the player does not count as a fall.
				player.setOnGroundWithMovement(payload.onGround(), realDelta);
				player.doCheckFallDamage(realDelta.x, realDelta.y, realDelta.z, payload.onGround());
				player.connection.resetFlyingTicks();

				// A belt tread that is no longer exposed ends the contact; otherwise the rider is registered with the
				// pose the move ended on.
				if (belt != null && tread != DeckContact.NO_TREAD && !belt.exposed(tread)) {
					leave(player, current);
				} else {
					DeckRegistry.board(player, entity, pose, tread, level.getGameTime(), false);
				}
			}
		}
	}

	/**
	 * A belt rider's claimed tread is refused when it is negative, out of range, or has run further past the exit
	 * than the belt's top speed covers within the exit grace.
	 */
	static boolean refusesTread(final BeltDeck belt, final int tread) {
		// With the constants here, more than 0.2 × 7 = 1.4 units past the exit is refused.
		return tread < 0 || tread >= belt.treadCount() || belt.pastExit(tread) > BELT_TOP_SPEED * BELT_EXIT_GRACE_TICKS;
	}

	private static void leave(final ServerPlayer player, final DeckContact current) {
		// The grace is granted only when a contact actually ends, so repeated leave packets cannot
		// renew it.
		if (current != null) {
			DeckRegistry.unboard(player);
			player.applyPostImpulseGraceTime(LEAVE_GRACE_TICKS);
		}
	}

	private static void refuse(final ServerPlayer player, final DeckContact current, final Entity deck, final int tread,
		final String reason, final Vec3 before, final Vec3 requested) {
		CherryMod.LOGGER.warn("Cherry deck: refused {} on vehicle {} tread {} ({}): {} -> {}",
			player.getPlainTextName(), deck.getId(), tread, reason, before, requested);
		// Only a player still in contact with this vehicle gets a correction.
		if (current != null && current.vehicle() == deck) {
			ServerPlayNetworking.send(player, DeckCorrectionPayload.to(deck.getId(), tread, before));
		}
	}

	/**
	 * Sends every tracking player the occupant list of each deck vehicle the registry says should be announced, with
	 * each rider's tread and its position in that tread's local frame (at most 256 riders per vehicle).
	 */
	private static void announceOccupants(final ServerLevel level) {
		for (final Entity vehicle : DeckRegistry.vehicles(level)) {
			// The rider list is copied before iteration, so later registry changes do not affect
			// this loop.
			final var riders = List.copyOf(DeckRegistry.occupants(vehicle));
			if (!DeckRegistry.shouldAnnounce(vehicle, !riders.isEmpty())) {
				continue;
			}
			final var deck = (DeckVehicle) vehicle;
			final var entries = new ArrayList<DeckOccupantsPayload.Entry>(riders.size());
			for (final Entity rider : riders) {
				// The list stops at 256 entries, so riders past that are not announced this tick.
				if (entries.size() == DeckOccupantsPayload.MAX_ENTRIES) {
					break;
				}
				final DeckContact contact = DeckRegistry.contact(rider);
				// A rider whose contact is now with another vehicle is still listed, measured in
				// this vehicle's tread -1 frame.
				final int tread = contact != null && contact.vehicle() == vehicle
					? BeltDeck.treadOf(deck, contact.tread())
					: DeckContact.NO_TREAD;
				// Riders without contact on this vehicle are measured with tread -1.
				final Vec3 local = BeltDeck.riderPose(deck, tread).toLocal(rider.position());
				entries.add(new DeckOccupantsPayload.Entry(rider.getId(), tread, local.x, local.y, local.z));
			}
			// The entries are copied so the payload sent to every watcher holds an unchangeable
			// list.
			final var announcement = new DeckOccupantsPayload(vehicle.getId(), List.copyOf(entries));
			for (final ServerPlayer watcher : PlayerLookup.tracking(vehicle)) {
				ServerPlayNetworking.send(watcher, announcement);
			}
		}
	}
}
