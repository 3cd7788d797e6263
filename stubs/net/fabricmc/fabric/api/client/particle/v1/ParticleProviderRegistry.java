// Stand-in for Fabric's ParticleProviderRegistry: the client particle provider of each particle type.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

import org.jspecify.annotations.Nullable;

public final class ParticleProviderRegistry {
	private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

	private final Map<ParticleType<?>, PendingParticleProvider<?>> providers = new HashMap<>();

	private ParticleProviderRegistry() {
	}

	public static ParticleProviderRegistry getInstance() {
		return INSTANCE;
	}

	public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleProvider<T> provider) {
		if (providers.putIfAbsent(type, provider) != null) {
			throw new IllegalArgumentException("Particle type " + type + " already has a provider");
		}
	}

	/** The provider for the type, made over the type's sprite set; null for a type without one. */
	@SuppressWarnings("unchecked")
	public <T extends ParticleOptions> @Nullable ParticleProvider<T> create(ParticleType<T> type, SpriteSet sprites) {
		PendingParticleProvider<T> provider = (PendingParticleProvider<T>) providers.get(type);
		return provider == null ? null : provider.create(sprites);
	}

	/** Makes the provider once the type's sprites are loaded. */
	@FunctionalInterface
	public interface PendingParticleProvider<T extends ParticleOptions> {
		ParticleProvider<T> create(SpriteSet sprites);
	}
}
