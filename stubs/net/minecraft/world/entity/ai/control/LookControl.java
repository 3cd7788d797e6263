// Stand-in for Minecraft's LookControl: turns a mob's head toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
	/** Degrees per tick when no speed is given. */
	private static final float DEFAULT_TURN = 10.0F;

	private final Mob mob;
	private Vec3 wanted = Vec3.ZERO;
	private float yMaxRotSpeed;
	private float xMaxRotAngle;
	private boolean looking;

	public LookControl(Mob mob) {
		this.mob = mob;
	}

	public void setLookAt(Entity entity) {
		setLookAt(entity, DEFAULT_TURN, DEFAULT_TURN);
	}

	public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
		setLookAt(entity.getEyePosition(), yMaxRotSpeed, xMaxRotAngle);
	}

	public void setLookAt(Vec3 point, float yMaxRotSpeed, float xMaxRotAngle) {
		this.wanted = point;
		this.yMaxRotSpeed = yMaxRotSpeed;
		this.xMaxRotAngle = xMaxRotAngle;
		this.looking = true;
	}

	/** Turns the head toward the point, at most the set speeds, for the tick it was asked. */
	public void tick() {
		// Unlike Minecraft, a head with nothing to look at is not turned back toward the body.
		if (!looking) {
			return;
		}
		looking = false;
		Vec3 d = wanted.subtract(mob.getEyePosition());
		float yaw = (float) Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0F;
		float pitch = (float) -Math.toDegrees(Math.atan2(d.y, d.horizontalDistance()));
		mob.setYHeadRot(MoveControl.turn(mob.getYHeadRot(), yaw, yMaxRotSpeed));
		mob.setXRot(MoveControl.turn(mob.getXRot(), pitch, xMaxRotAngle));
	}
}
