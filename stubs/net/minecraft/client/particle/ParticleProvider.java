// Stand-in for Minecraft's ParticleProvider: makes a client particle from an emitted particle's options.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
	@Nullable Particle createParticle(T options, ClientLevel level, double x, double y, double z, double xd, double yd,
			double zd, RandomSource random);
}
