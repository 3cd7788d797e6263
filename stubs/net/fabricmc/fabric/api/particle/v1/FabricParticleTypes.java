// Stand-in for Fabric's FabricParticleTypes: makes particle types mods can register.
package net.fabricmc.fabric.api.particle.v1;

import net.minecraft.core.particles.SimpleParticleType;

public final class FabricParticleTypes {
	private FabricParticleTypes() {
	}

	/** alwaysShow lets the particle be shown whatever the client's particle setting. */
	public static SimpleParticleType simple(boolean alwaysShow) {
		return new SimpleParticleType(alwaysShow);
	}
}
