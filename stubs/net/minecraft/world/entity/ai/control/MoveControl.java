// Stand-in for Minecraft's MoveControl: turns a mob toward a wanted spot and walks it there.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
	/** Degrees a mob turns its body per tick while walking. */
	private static final float MAX_TURN = 90.0F;

	protected final Mob mob;
	private double wantedX;
	private double wantedY;
	private double wantedZ;
	private double speedModifier;
	private boolean moving;

	public MoveControl(Mob mob) {
		this.mob = mob;
	}

	public void setWantedPosition(double x, double y, double z, double speedModifier) {
		this.wantedX = x;
		this.wantedY = y;
		this.wantedZ = z;
		this.speedModifier = speedModifier;
		this.moving = true;
	}

	/** Steers one tick: faces the spot, walks forward and jumps at a step up; stands when there. */
	public void tick() {
		if (!moving) {
			mob.zza = 0.0F;
			return;
		}
		moving = false;
		double dx = wantedX - mob.getX();
		double dy = wantedY - mob.getY();
		double dz = wantedZ - mob.getZ();
		if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
			mob.zza = 0.0F;
			return;
		}
		float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
		mob.setYRot(turn(mob.getYRot(), yaw, MAX_TURN));
		mob.setYBodyRot(mob.getYRot());
		mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
		mob.zza = 1.0F;
		// Minecraft compares the rise with the mob's step height rather than a fixed 0.5.
		if (dy > 0.5 && dx * dx + dz * dz < Math.max(1.0F, mob.getBbWidth())) {
			mob.getJumpControl().jump();
		}
	}

	static float turn(float from, float to, float max) {
		float delta = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
		return from + Math.clamp(delta, -max, max);
	}
}
