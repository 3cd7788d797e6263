// Stand-in for Minecraft's Fluid: a kind of fluid; its default state is its full source.
package net.minecraft.world.level.material;

public class Fluid {
	private final FluidState defaultFluidState;

	/** {@code amount}: the level of the source state, 8 for a full block, 0 for no fluid. */
	public Fluid(int amount) {
		this.defaultFluidState = new FluidState(this, amount);
	}

	public final FluidState defaultFluidState() {
		return defaultFluidState;
	}
}
