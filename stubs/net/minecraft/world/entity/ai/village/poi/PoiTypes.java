// Stand-in for Minecraft's PoiTypes: the point-of-interest kinds Cherry names, registered by name.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class PoiTypes {
	/** A bed. */
	public static final ResourceKey<PoiType> HOME = register("home");
	/** A village's bell. */
	public static final ResourceKey<PoiType> MEETING = register("meeting");

	private PoiTypes() {
	}

	/**
	 * Minecraft also ties each kind to its blocks.
	 */
	private static ResourceKey<PoiType> register(String name) {
		ResourceKey<PoiType> key = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Identifier.withDefaultNamespace(name));
		Registry.register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, key, new PoiType());
		return key;
	}
}
