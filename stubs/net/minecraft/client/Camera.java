// Stand-in for Minecraft's Camera: placed at the viewing entity's eyes each frame; only the members Cherry calls.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
	/** How far behind the eyes the camera sits in third person, in blocks. */
	private static final float THIRD_PERSON_DISTANCE = 4.0F;

	private Vec3 position = Vec3.ZERO;
	private float xRot;
	private float yRot;
	private boolean detached;
	private float fov = 70.0F;
	private final Quaternionf rotation = new Quaternionf();
	private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
	private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);

	/** Places the camera at the viewing entity's eyes, looking where it looks; behind it in third person. */
	public void update(DeltaTracker deltaTracker) {
		Minecraft minecraft = Minecraft.getInstance();
		Entity entity = minecraft.getCameraEntity();
		detached = !minecraft.options.getCameraType().isFirstPerson();
		if (entity == null) {
			return;
		}
		float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
		position = new Vec3(Mth.lerp(partialTick, entity.xo, entity.getX()),
				Mth.lerp(partialTick, entity.yo, entity.getY()) + entity.getEyeHeight(),
				Mth.lerp(partialTick, entity.zo, entity.getZ()));
		setRotation(Mth.lerp(partialTick, entity.yRotO, entity.getYRot()),
				Mth.lerp(partialTick, entity.xRotO, entity.getXRot()));
		if (detached) {
			// The full distance back is kept even through blocks, and front view is not turned
			// round, unlike the game.
			move(-THIRD_PERSON_DISTANCE, 0.0F, 0.0F);
		}
	}

	protected void setRotation(float yRot, float xRot) {
		this.xRot = xRot;
		this.yRot = yRot;
		rotation.rotationYXZ((float) Math.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, 0.0F);
		forwards.set(0.0F, 0.0F, -1.0F).rotate(rotation);
		up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
	}

	/** Moves the camera along its own axes. */
	protected void move(float forward, float up, float right) {
		Vector3f offset = new Vector3f(right, up, -forward).rotate(rotation);
		position = position.add(offset.x, offset.y, offset.z);
	}

	public Vec3 position() {
		return position;
	}

	public float xRot() {
		return xRot;
	}

	public float yRot() {
		return yRot;
	}

	public boolean isDetached() {
		return detached;
	}

	public Vector3f forwardVector() {
		return forwards;
	}

	public Vector3f upVector() {
		return up;
	}

	public float getFov() {
		return fov;
	}
}
