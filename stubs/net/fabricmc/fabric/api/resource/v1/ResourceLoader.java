// Stand-in for Fabric's ResourceLoader: keeps the built-in resource packs mods ship in their jars.
package net.fabricmc.fabric.api.resource.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ResourceLoader {
	private static final Map<Identifier, BuiltinPack> BUILTIN_PACKS = new LinkedHashMap<>();

	private ResourceLoader() {
	}

	/** The pack lives under resourcepacks/&lt;path of id&gt; in the mod's jar; false when the id is taken. */
	public static boolean registerBuiltinPack(Identifier id, ModContainer container, Component displayName, PackActivationType activationType) {
		return BUILTIN_PACKS.putIfAbsent(id, new BuiltinPack(container, "resourcepacks/" + id.getPath(), displayName, activationType)) == null;
	}

	public record BuiltinPack(ModContainer container, String path, Component displayName, PackActivationType activationType) {
	}
}
