// Stand-in for Minecraft's Fluids: the fluids Cherry names.
package net.minecraft.world.level.material;

public final class Fluids {
	/** No fluid: what a dry block holds. */
	public static final Fluid EMPTY = new Fluid(0);

	private Fluids() {
	}
}
