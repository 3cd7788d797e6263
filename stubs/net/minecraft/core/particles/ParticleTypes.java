// Stand-in for Minecraft's ParticleTypes: the vanilla particles Cherry shows, registered under minecraft: when first used.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ParticleTypes {
	public static final SimpleParticleType BUBBLE = register("bubble", false);
	public static final SimpleParticleType CLOUD = register("cloud", false);
	/**
	 * A bare type with no codecs, unlike Minecraft, whose dust particle type carries codecs for
	 * colour and scale.
	 */
	public static final ParticleType<DustParticleOptions> DUST = Registry.register(BuiltInRegistries.PARTICLE_TYPE,
			Identifier.withDefaultNamespace("dust"), new ParticleType<DustParticleOptions>(false) {
			});
	public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", true);
	public static final SimpleParticleType END_ROD = register("end_rod", false);
	public static final SimpleParticleType EXPLOSION = register("explosion", true);
	public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter", true);
	public static final SimpleParticleType FLAME = register("flame", false);
	public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal", false);

	private ParticleTypes() {
	}

	private static SimpleParticleType register(String path, boolean overrideLimiter) {
		return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(path), new SimpleParticleType(overrideLimiter));
	}
}
