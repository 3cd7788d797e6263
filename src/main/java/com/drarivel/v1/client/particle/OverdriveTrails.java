package com.drarivel.v1.client.particle;

import com.drarivel.v1.common.item.OverdriveEngine;
import com.drarivel.v1.common.registry.CherryParticles;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side visuals for overdriven gear: a trail behind players wearing overdriven armour and an
 * arc of particles when a player starts a swing with an overdriven main-hand item.
 *
 * <p>A swing start is detected by comparing the player's current swing description with the last
 * one seen, so the map of last swings is cleared whenever the level changes.
 */
public final class OverdriveTrails {

	/** 48 blocks, squared; players farther from the camera get no effects. */
	static final double RANGE_SQ = 48 * 48;

	/** Last swing seen per player, by id. A description that is not the same object as the stored one
	 * means a new swing has started; no entry means the player was not swinging. */
	private static final Int2ObjectOpenHashMap<LivingEntity.SwingDescription> LAST_SWING = new Int2ObjectOpenHashMap<>();
	private static ClientLevel trackedLevel;

	private OverdriveTrails() {
	}

	/** Registers the per-tick effect pass at the end of every client tick. */
	public static void init() {
		ClientTickEvents.END_CLIENT_TICK.register(OverdriveTrails::tick);
	}

	private static void tick(Minecraft minecraft) {
		ClientLevel level = minecraft.level;
		// A level change, including leaving to no level, clears stored swings, since entity ids
		// are only meaningful within one level.
		if (level != trackedLevel) {
			LAST_SWING.clear();
			trackedLevel = level;
		}
		// Paused ticks spawn nothing, and the stored swing state is left as it was.
		if (level == null || minecraft.isPaused()) return;

		Vec3 camera = minecraft.gameRenderer.mainCamera().position();
		for (AbstractClientPlayer player : level.players()) {
			if (player.isSpectator() || player.isInvisible()) continue;
			// Distance is measured from the camera, not the local player, so third-person views
			// use the camera position.
			if (player.distanceToSqr(camera) > RANGE_SQ) continue;

			if (wearsOverdrivenArmour(player)) armourTrail(level, player);

			LivingEntity.SwingDescription swing = player.getCurrentSwing();
			// Compared by identity, so a different description object counts as a new swing.
			boolean started = swing != null && swing != LAST_SWING.get(player.getId());
			// Dropping the entry when the swing ends means the next swing counts as new even if it
			// reuses the same object.
			if (swing == null) LAST_SWING.remove(player.getId());
			else LAST_SWING.put(player.getId(), swing);

			if (started && OverdriveEngine.isOverdriven(player.getMainHandItem()))
				swingArc(level, player);
		}
	}

	/** True if any armour piece the player wears is overdriven. */
	static boolean wearsOverdrivenArmour(AbstractClientPlayer player) {
		for (EquipmentSlot slot : new EquipmentSlot[]{
				EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
		}) if (OverdriveEngine.isOverdriven(player.getItemBySlot(slot))) return true;
		return false;
	}

	/** Leaves stardust just behind a moving player, drifting against the direction of travel, with an
	 * afterimage every third tick. */
	private static void armourTrail(ClientLevel level, AbstractClientPlayer player) {
		double dx = player.getX() - player.xo;
		double dz = player.getZ() - player.zo;
		// About 0.05 blocks a tick horizontally; airborne players still leave a trail when not
		// moving sideways.
		if (dx * dx + dz * dz < 0.0025 && player.onGround()) return; // standing still leaves nothing

		RandomSource random = player.getRandom();
		// A point 0.35 blocks behind the player on the yaw heading, ignoring pitch.
		Vec3 back = Vec3.directionFromRotation(0, player.getYRot()).scale(-0.35);
		double x = player.getX() + back.x + (random.nextDouble() - 0.5) * 0.4;
		double y = player.getY() + 0.6 + random.nextDouble() * 0.8; // torso height
		double z = player.getZ() + back.z + (random.nextDouble() - 0.5) * 0.4;

		level.addParticle(CherryParticles.STARDUST, x, y, z, -dx * 0.2, 0.01, -dz * 0.2);
		if (player.tickCount % 3 == 0)
			level.addParticle(CherryParticles.SAKURA_AFTERIMAGE, x, y, z, -dx * 0.1, 0.0, -dz * 0.1);
	}

	/** Sweeps a 110-degree arc of afterimages in front of the player's eyes, rising slightly from one
	 * end to the other, with stardust on every other point. */
	private static void swingArc(ClientLevel level, AbstractClientPlayer player) {
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		Vec3 right = look.cross(new Vec3(0, 1, 0));
		// Looking straight up or down makes the cross product near zero, so a sideways vector is
		// built from yaw instead.
		if (right.lengthSqr() < 1.0E-4) right = Vec3.directionFromRotation(0, player.getYRot() + 90);
		right = right.normalize();

		int samples = 8;
		// The bound is inclusive, so nine points cover both ends of the arc.
		for (int i = 0; i <= samples; i++) {
			double t = i / (double) samples;
			double angle = Math.toRadians(-55 + 110 * t);
			Vec3 direction = look.scale(Math.cos(angle)).add(right.scale(Math.sin(angle)));
			// Points sit 1.7 blocks out and climb from 0.35 below to 0.15 above eye height across
			// the sweep.
			Vec3 point = eye.add(direction.scale(1.7)).add(0, -0.35 + 0.5 * t, 0);
			level.addParticle(
					CherryParticles.SAKURA_AFTERIMAGE,
					point.x, point.y, point.z,
					direction.x * 0.02, 0.0, direction.z * 0.02
			);
			if (i % 2 == 0)
				level.addParticle(CherryParticles.STARDUST, point.x, point.y, point.z, 0, 0.01, 0);
		}
	}
}
