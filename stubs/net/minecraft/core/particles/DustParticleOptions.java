// Stand-in for Minecraft's DustParticleOptions: a coloured dust particle of some size.
package net.minecraft.core.particles;

/** The colour is packed RGB. */
public record DustParticleOptions(int color, float scale) implements ParticleOptions {
	@Override
	public ParticleType<DustParticleOptions> getType() {
		return ParticleTypes.DUST;
	}
}
