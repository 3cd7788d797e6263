// Stand-in for Minecraft's DimensionDataStorage (kept here, beside SavedData, as no Cherry line imports it):
// a level's saved data, one object per type. The stand-in host keeps no saves between runs.
package net.minecraft.world.level.saveddata;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class DimensionDataStorage {
	private final Map<Identifier, SavedData> data = new HashMap<>();

	/** The data of the type, made fresh by the type and kept on first use. */
	@SuppressWarnings("unchecked")
	public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
		return (T) data.computeIfAbsent(type.id(), id -> type.constructor().get());
	}
}
