package com.drarivel.v1.client.particle;

import com.drarivel.v1.common.registry.CherryParticles;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * The full catalogue of effects the pack draws — eighteen particle types, each a {@link CherryGlowParticle}
 * with its own {@link CherryGlowParticle.Style} tint/lifetime/jitter.
 *
 * <p>Keeping the styles here, rather than building a {@code Style} inline at every spawn site, means the
 * call sites say <em>what</em> is being drawn (a muzzle flash, a shell casing, a trailing afterimage) and
 * this file stays the single place the look of an effect is tuned. The rail effects come as a set: a
 * {@code RAIL_FLASH} bolt, an expanding {@code RAIL_SHOCKWAVE} ring and a {@code RAIL_TRACER} streak.
 */
public final class CherryParticleProviders {

	/**
	 * Arguments follow the Style order: lifetime, jitter, size, gravity, friction, collides,
	 * colour, fade colour, translucent, emissive, fades, growth, spin.
	 */
	static final CherryGlowParticle.Style STARDUST = new CherryGlowParticle.Style(
			14, 8,
			0.35F,
			0.0F,
			0.90F,
			false,
			0xFFE9A8,
			0xFF6FB1,
			true, true, true, 1.0F, 0.0F
	);

	static final CherryGlowParticle.Style SAKURA_AFTERIMAGE = new CherryGlowParticle.Style(
			20, 10, 0.55F,
			0.002F,
			0.92F,
			false,
			0xFED1DD,
			0xE8448F,
			true, false, true, 1.0F, 0.08F
	);

	/**
	 * Negative gravity lifts the particle, so the steam drifts upward while it slowly grows.
	 */
	static final CherryGlowParticle.Style STEAM_VENT = new CherryGlowParticle.Style(
			30, 15,
			1.60F,
			-0.004F,
			0.96F,
			false,
			0xF0F4F8,
			0xB7BDC6,
			true, false, true, 1.02F, 0.01F
	);

	static final CherryGlowParticle.Style ROCKET_FLAME = new CherryGlowParticle.Style(
			10, 6,
			1.40F,
			0.0F,
			0.90F,
			false,
			0xFFE8C0,
			0xE8448F,
			true, true, true, 1.04F, 0.05F
	);

	// An expanding ring rather than a plume — no drag and hard growth — so a blast reads as a
	// shockwave travelling out of the epicentre rather than smoke that has stopped.
	static final CherryGlowParticle.Style SHOCKWAVE_RING = new CherryGlowParticle.Style(
			16, 0,
			4.0F,
			0.0F,
			1.0F,
			false,
			0xFFFFFF,
			0xFF6FB1,
			true, true, true, 1.18F, 0.0F
	);

	static final CherryGlowParticle.Style PLASMA_WISP = new CherryGlowParticle.Style(
			18, 8,
			0.60F,
			-0.010F,
			0.94F,
			false,
			0xE8F6FF,
			0x3E8CE0,
			true, true, true, 1.0F, 0.12F
	);

	/**
	 * Growth below one shrinks the trail as it fades toward its near-black fade colour.
	 */
	static final CherryGlowParticle.Style METEOR_TRAIL = new CherryGlowParticle.Style(
			22, 10,
			0.45F,
			0.0F,
			0.95F,
			false,
			0xA76BFF,
			0x0A0710,
			true, true, true, 0.98F, 0.02F
	);

	/**
	 * Among the glowing styles only this one collides, so sparks land and, on the ground, stop
	 * spinning.
	 */
	static final CherryGlowParticle.Style CLEAVE_SPARK = new CherryGlowParticle.Style(
			8, 4,
			0.30F,
			0.02F,
			0.85F,
			true,
			0xFFFFFF,
			0xFF6FB1,
			true, true, true, 1.0F, 0.0F
	);

	/**
	 * The dust is not emissive, so it takes the local light level and stays dim in shadow.
	 */
	static final CherryGlowParticle.Style REGOLITH_DUST = new CherryGlowParticle.Style(
			30, 20,
			0.80F,
			0.003F,
			0.97F,
			true,
			0xA3A19D,
			0x6A6966,
			true, false, true, 1.01F, 0.0F
	);

	static final CherryGlowParticle.Style TYRE_SMOKE = new CherryGlowParticle.Style(
			40, 15,
			1.20F,
			-0.003F,
			0.94F,
			false,
			0xE6E8EB,
			0x8A8F96,
			true, false, true, 1.03F, 0.02F
	);

	/**
	 * Friction of one keeps the ring's launch velocity undamped, and growth of 1.25 over 14 ticks
	 * gives about 23 times its starting size.
	 */
	static final CherryGlowParticle.Style SONIC_BOOM = new CherryGlowParticle.Style(
			14, 0,
			10.0F,
			0.0F,
			1.0F,
			false,
			0xFFFFFF,
			0xB7C8D8,
			true, true, true, 1.25F, 0.0F
	);

	/**
	 * The four-to-five tick life makes the flash a near-instant bolt; growth of 1.12 swells it
	 * while it lasts.
	 */
	static final CherryGlowParticle.Style RAIL_FLASH = new CherryGlowParticle.Style(
			4, 1,
			3.20F,
			0.0F,
			1.0F,
			false,
			0xE8F6FF,
			0x7AD7FF,
			true, true, true, 1.12F, 0.0F
	);

	/**
	 * No jitter, so every ring in a burst expires together, and the steepest growth of the rail
	 * set makes it outpace the flash.
	 */
	static final CherryGlowParticle.Style RAIL_SHOCKWAVE = new CherryGlowParticle.Style(
			10, 0,
			5.0F,
			0.0F,
			1.0F,
			false,
			0xFFFFFF,
			0x7AD7FF,
			true, true, true, 1.32F, 0.0F
	);

	/**
	 * A short life with growth 0.93 makes the streak thin out as it fades rather than swell.
	 */
	static final CherryGlowParticle.Style RAIL_TRACER = new CherryGlowParticle.Style(
			7, 2,
			0.55F,
			0.0F,
			1.0F,
			false,
			0xE8F6FF,
			0x7AD7FF,
			true, true, true, 0.93F, 0.0F
	);

	// Rises slowly and grows a lot, so each launch blooms into one large cloud rather than a fast thin
	// puff. Near-white with a barely-greyed fade colour; lifetime is long because it grows large then
	// thins out.
	static final CherryGlowParticle.Style VLS_SMOKE = new CherryGlowParticle.Style(
			70, 20,
			2.20F,
			-0.006F,
			0.95F,
			false,
			0xF4F6F8,
			0xB7BDC6,
			true, false, true, 1.025F, 0.02F
	);

	// Wake foam — big, gently expanding, near-white with a slightly tinted edge. Slow but large so many
	// puffs blend into a continuous wake rather than discrete white blobs.
	static final CherryGlowParticle.Style WAKE_FOAM = new CherryGlowParticle.Style(
			60, 20,
			1.30F,
			0.0F,
			0.99F,
			false,
			0xFFFFFF,
			0xD8E4EC,
			true, false, true, 1.012F, 0.01F
	);

	// A fired shell case: small, with a fast tumble (spin) so it reads as a tossed shell rather than a
	// plume particle. Size is a fixed world size ({@code absoluteSize}) so every casing looks alike.
	static final CherryGlowParticle.Style CASING = new CherryGlowParticle.Style(
	40, 10, 0.03F, 1.0F, 0.98F, true, 0xFFFFFF, 0xFFFFFF, false, false, false, 1.0F, 0.35F, true
	);

		/**
		 * Matches CASING apart from a larger fixed size; full gravity, collision and no fade make
		 * both fall, land and stay visible until they expire.
		 */
		static final CherryGlowParticle.Style SHELL_CASING = new CherryGlowParticle.Style(
	40, 10, 0.047F, 1.0F, 0.98F, true, 0xFFFFFF, 0xFFFFFF, false, false, false, 1.0F, 0.35F, true
	);

	private CherryParticleProviders() {}

	/**
	 * Registers a provider for every {@code CherryParticles} type this class builds a {@link CherryGlowParticle}
	 * for, so the registry knows how to turn an emitted particle into a drawable instance.
	 */
	public static void init() {
		register(CherryParticles.STARDUST, STARDUST);
		register(CherryParticles.SAKURA_AFTERIMAGE, SAKURA_AFTERIMAGE);
		register(CherryParticles.STEAM_VENT, STEAM_VENT);
		register(CherryParticles.ROCKET_FLAME, ROCKET_FLAME);
		register(CherryParticles.SHOCKWAVE_RING, SHOCKWAVE_RING);
		register(CherryParticles.PLASMA_WISP, PLASMA_WISP);
		register(CherryParticles.METEOR_TRAIL, METEOR_TRAIL);
		register(CherryParticles.CLEAVE_SPARK, CLEAVE_SPARK);
		register(CherryParticles.REGOLITH_DUST, REGOLITH_DUST);
		register(CherryParticles.TYRE_SMOKE, TYRE_SMOKE);
		register(CherryParticles.SONIC_BOOM, SONIC_BOOM);
		register(CherryParticles.RAIL_FLASH, RAIL_FLASH);
		register(CherryParticles.RAIL_SHOCKWAVE, RAIL_SHOCKWAVE);
		register(CherryParticles.RAIL_TRACER, RAIL_TRACER);
		register(CherryParticles.VLS_SMOKE, VLS_SMOKE);
		register(CherryParticles.WAKE_FOAM, WAKE_FOAM);
		register(CherryParticles.CASING, CASING);
				// Every type must be registered here; a type left out has no provider for its
				// emitted particles.
				register(CherryParticles.SHELL_CASING, SHELL_CASING);
	}

	/**
	 * The style is captured once per type, so all its instances share the same record.
	 */
	private static void register(SimpleParticleType type, CherryGlowParticle.Style style) {
		// The factory receives the type's sprite set, so each instance animates through its own
		// frames; the style carries everything that tints it.
		ParticleProviderRegistry.getInstance().register(type, sprites ->
				(options, world, x, y, z, vx, vy, vz, r) ->
						new CherryGlowParticle(world, x, y, z, vx, vy, vz, sprites, style));
	}
}
