package com.drarivel.v1.client.transit;

import com.drarivel.v1.common.deck.DeckContact;
import com.drarivel.v1.common.deck.DeckRegistry;
import com.drarivel.v1.common.deck.VehiclePose;
import com.drarivel.v1.common.transit.TransitClientGate;
import com.drarivel.v1.common.transit.TransitRequests;
import com.drarivel.v1.common.transit.cargo.CargoLiftPlatformEntity;
import com.drarivel.v1.common.transit.cargo.CargoPanel;
import com.drarivel.v1.common.transit.elevator.ElevatorCabinEntity;
import com.drarivel.v1.common.transit.elevator.ElevatorPanel;
import com.drarivel.v1.network.CargoLiftControlC2SPayload;
import com.drarivel.v1.network.ElevatorSelectFloorC2SPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Lets a vehicle panel capture right-click from inside its cabin. */
public final class TransitPanelInput {
	private TransitPanelInput() {}

	/** Publishes the local player to the common transit layer. */
	public static void init() {
		// The supplier reads the client's current player on every call, so it follows joins,
		// respawns and disconnects rather than capturing one player.
		TransitClientGate.setLocalPlayer(() -> Minecraft.getInstance().player);
	}

	/** A panel button on a deck, as captured for the local player. */
	public record Target(Entity deck, int index) {}

	/**
	 * The panel button the local player is reaching for, or {@code null}. Spectators, players
	 * not on an elevator cabin or cargo lift, and panels hidden behind a nearer vanilla hit
	 * fall through to vanilla.
	 */
	public static @Nullable Target capturesUse(Minecraft minecraft) {
		LocalPlayer player = minecraft.player;
		if (player == null || player.isSpectator()) return null;
		Entity root = player.getRootVehicle();
		DeckContact contact = DeckRegistry.contact(root);
		Entity deck;
		if (contact == null && root != player) {
			// No deck contact yet for the ridden vehicle; fall back to the deck under it.
			deck = TransitRequests.deckUnder(root);
			if (deck == null) return null;
		} else {
			// Standing on a deck without riding needs a local contact; a remote contact only
			// counts when the player rides something, and a removed vehicle never captures.
			if (contact == null || root == player && contact.remote() || contact.vehicle().isRemoved())
				return null;
			deck = contact.vehicle();
		}
		VehiclePose pose;
		if (deck instanceof ElevatorCabinEntity cabin) pose = cabin.deckPose();
		else if (deck instanceof CargoLiftPlatformEntity platform) pose = platform.deckPose();
		else return null;
		Vec3 eye = player.getEyePosition();
		// The ray spans the player's full block reach, then both ends move into deck-local space
		// so the panel tests against fixed cabin geometry whatever the deck's pose.
		Vec3 reach = eye.add(player.getViewVector(1F).scale(player.blockInteractionRange()));
		Vec3 from = pose.toLocal(eye);
		Vec3 to = pose.toLocal(reach);
		int index;
		double distance;
		if (deck instanceof ElevatorCabinEntity cabin) {
			var panel = new ElevatorPanel(cabin.floors());
			index = panel.hit(from, to);
			distance = panel.distanceTo(from, to);
		} else {
			var platform = (CargoLiftPlatformEntity) deck;
			var panel = new CargoPanel(platform.floors(), platform.size());
			index = panel.hit(from, to);
			distance = panel.distanceTo(from, to);
		}
		// Index 0 means the ray missed every button.
		if (index == 0) return null;
		HitResult hit = minecraft.hitResult;
		// A vanilla hit wins only when strictly nearer; the 1e-6 slack lets a panel flush with the
		// block it sits on keep the click.
		if (hit != null && hit.getType() != HitResult.Type.MISS
				&& hit.getLocation().distanceTo(eye) + 1e-6 < distance)
			return null;
		return new Target(deck, index);
	}

	/** Sends the captured panel press to the server; true when the input is consumed. */
	public static boolean press(Minecraft minecraft) {
		// The target is worked out again at press time, so a press only sends when the current
		// view still captures it.
		Target target = capturesUse(minecraft);
		if (target == null) return false;
		if (target.deck() instanceof CargoLiftPlatformEntity platform)
			ClientPlayNetworking.send(new CargoLiftControlC2SPayload(platform.getId(), target.index()));
		else
			ClientPlayNetworking.send(new ElevatorSelectFloorC2SPayload(target.deck().getId(), target.index()));
		return true;
	}
}
