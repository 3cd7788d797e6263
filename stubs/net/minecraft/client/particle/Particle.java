// Stand-in for Minecraft's Particle: a point that moves, falls and slows each tick until its life ends.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
	/** Full sky and block light, packed; the stand-in level keeps no light. */
	private static final int FULL_BRIGHT = 0xF000F0;

	protected final ClientLevel level;
	protected final RandomSource random = RandomSource.create(System.nanoTime());
	protected double xo;
	protected double yo;
	protected double zo;
	protected double x;
	protected double y;
	protected double z;
	protected double xd;
	protected double yd;
	protected double zd;
	protected boolean onGround;
	protected boolean hasPhysics = true;
	protected int age;
	protected int lifetime;
	protected float gravity;
	protected float friction = 0.98F;
	private boolean removed;

	protected Particle(ClientLevel level, double x, double y, double z) {
		this.level = level;
		this.x = this.xo = x;
		this.y = this.yo = y;
		this.z = this.zo = z;
		this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
	}

	/** Ages, falls by its gravity, moves and slows by its friction; ends when its life is over. */
	public void tick() {
		xo = x;
		yo = y;
		zo = z;
		if (age++ >= lifetime) {
			remove();
			return;
		}
		yd -= 0.04 * gravity;
		// Moves through blocks and never slows on the ground, unlike Minecraft, which collides.
		x += xd;
		y += yd;
		z += zd;
		xd *= friction;
		yd *= friction;
		zd *= friction;
	}

	public int getLightCoords(float partialTick) {
		return FULL_BRIGHT;
	}

	public void remove() {
		removed = true;
	}

	public boolean isAlive() {
		return !removed;
	}
}
