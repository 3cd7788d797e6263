// Stand-in for Fabric's KeyMappingHelper: keeps the key mappings mods add to the game's own.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
	private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

	private KeyMappingHelper() {
	}

	/** Hands the mapping back, so it can be kept where it is made. */
	public static KeyMapping registerKeyMapping(KeyMapping mapping) {
		for (KeyMapping existing : MAPPINGS) {
			if (existing.getName().equals(mapping.getName())) {
				throw new IllegalArgumentException("Key mapping " + mapping.getName() + " is already registered");
			}
		}
		MAPPINGS.add(mapping);
		return mapping;
	}

	/** The registered mappings, in registration order, for the host to press. */
	public static List<KeyMapping> keyMappings() {
		return Collections.unmodifiableList(MAPPINGS);
	}
}
