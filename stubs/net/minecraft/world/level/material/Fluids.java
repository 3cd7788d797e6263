// Stand-in for Minecraft's Fluids: the fluids Cherry names.
package net.minecraft.world.level.material;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;

public final class Fluids {
	/** No fluid: what a dry block holds. */
	public static final Fluid EMPTY = new Fluid(0);
	/** Still water, registered as minecraft:water. */
	public static final Fluid WATER = Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace("water"), new Fluid(8));

	static {
		// The stand-in has no vanilla data pack, so the water tag its data gives water is bound here.
		BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, List.of(Identifier.withDefaultNamespace("water")));
	}

	private Fluids() {
	}
}
