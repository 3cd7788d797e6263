package com.drarivel.v1.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SimpleAnimatedParticle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;

/**
 * The shared billboard particle used by every effect in the pack.
 *
 * <p>Each effect is a tinted {@link Style} handed to this one class, so size jitter, sprite
 * streaming, colour fading, growth, spin and emissive lighting are written once rather than
 * copied into a dozen near-identical classes.
 *
 * <p>Styles marked {@code emissive} are drawn at full brightness; the rest take the normal
 * light level, so dark, smoky particles stay dark.
 */
public class CherryGlowParticle extends SimpleAnimatedParticle {

	/** Lower bound of the random size multiplier for distance-independent sizes. */
	private static final float SIZE_FLOOR = 0.85F;

	private final Style style;

	private final SpriteSet spriteSet;

	/**
	 * Builds a particle from a tinted style rather than taking loose fields, so a single emitter lambda
	 * can drive every effect by passing a different {@link Style}.
	 *
	 * @param sprites
	 *            shared sprite set the engine streams frames out of
	 * @param style
	 *            the tuned make-up; see {@link CherryGlowParticle.Style} for the meaning of each field
	 */
	public CherryGlowParticle(
			ClientLevel level,
			double x,
			double y,
			double z,
			double xa,
			double ya,
			double za,
			SpriteSet sprites,
			Style style) {
		// Gravity is handed to the parent.
		super(level, x, y, z, sprites, style.gravity());
		this.style = style;
		this.spriteSet = sprites;
		// Use the caller's directed velocity.
		this.xd = xa;
		this.yd = ya;
		this.zd = za;
		// Lifetime is the base plus a random 0..lifetimeJitter inclusive, never below one tick;
		// with lifetime 14 and jitter 8 it falls between 14 and 22, and a zero or negative total
		// is raised to 1.
		this.lifetime = Math.max(
				1,
				style.lifetime()
						+ this.random.nextInt(style.lifetimeJitter() + 1)
		);

		if (style.absoluteSize()) {
			// A fixed size with only a light spread, so pieces such as shell casings all look
			// alike without being exactly the same object.
			this.quadSize = style.size() * (0.95F + this.random.nextFloat() * 0.1F);
		} else {
			// Scale the parent's default size rather than overwriting it, then add the
			// floor-and-spread so it isn't all the same size.
			this.quadSize *= style.size() * (SIZE_FLOOR + this.random.nextFloat() * 0.3F);
		}

		this.friction = style.friction();
		this.hasPhysics = style.collides();

		setColor(style.color());
		// Compared against the start colour so a style that does not shift colour never sets a
		// fade target.
		if (style.fadeColor() != style.color())
			setFadeColor(style.fadeColor());

		// Start at a random roll so identical particles don't all face the same way.
		this.roll = this.random.nextFloat() * (float) Math.PI * 2;
		// Picks the first frame now so the particle does not show an unset sprite before its first
		// tick.
		setSpriteFromAge(sprites);
	}

	@Override
	public void tick() {
		super.tick();
		// The frame follows age, so a jittered lifetime stretches or shortens the animation to
		// fit.
		setSpriteFromAge(this.spriteSet);
		if (this.style.fades())
			this.alpha = Math.max(0, 1 - (float) this.age / this.lifetime);
		if (this.style.growth() != 1)
			this.quadSize *= this.style.growth();

		// Track the previous roll before advancing it; the renderer interpolates between the
		// two across a frame. A particle on the ground stops spinning.
		this.oRoll = this.roll;
		if (!this.onGround)
			this.roll += this.style.spin();
	}

	@Override
	public SingleQuadParticle.Layer getLayer() {
		// Opaque styles ignore alpha, so fading only shows on translucent ones.
		return this.style.translucent() ? SingleQuadParticle.Layer.TRANSLUCENT
				: SingleQuadParticle.Layer.OPAQUE;
	}

	@Override
	public int getLightCoords(float partialTick) {
		// 15728880 is full block and sky light.
		return style.emissive() ? 15728880
				: super.getLightCoords(partialTick);
	}

	/**
	 * Everything that distinguishes one effect from another. A record rather than a builder because
	 * the set of effects is closed and known at compile time, and a flat literal is easier to read
	 * down a long list than the same fields spelled out with setter calls.
	 *
	 * <p>{@code lifetimeJitter} exists because emitting the whole burst in a single tick otherwise
	 * makes every particle in it expire in the same tick too.
	 * {@code friction} is the per-tick velocity retained — near one and the particle keeps travelling,
	 * lower and it comes quickly to a stand. {@code collides} lets the particle hit the floor rather
	 * than pass through it. {@code fadeColor} is what it tints toward as it dies.
	 * {@code absoluteSize} replaces the parent's default size instead of scaling it.
	 */
	public record Style(
			int lifetime,
			int lifetimeJitter,
			float size,
			float gravity,
			float friction,
			boolean collides,
			int color,
			int fadeColor,
			boolean translucent,
			boolean emissive,
			boolean fades,
			float growth,
			float spin,
			boolean absoluteSize) {

		/** A style whose size scales the parent's default size. */
		public Style(
				int lifetime,
				int lifetimeJitter,
				float size,
				float gravity,
				float friction,
				boolean collides,
				int color,
				int fadeColor,
				boolean translucent,
				boolean emissive,
				boolean fades,
				float growth,
				float spin) {
			// Leaves absoluteSize false, so the size argument scales the parent's default.
			this(lifetime, lifetimeJitter, size, gravity, friction, collides, color, fadeColor, translucent,
					emissive, fades, growth, spin, false);
		}
	}
}
