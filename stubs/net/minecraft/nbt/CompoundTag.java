// Stand-in for Minecraft's CompoundTag: a plain key/value store whose values are Gson JSON elements.
package net.minecraft.nbt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CompoundTag {
	private final JsonObject entries = new JsonObject();

	/**
	 * Takes a Gson element and returns nothing, unlike Minecraft, whose put takes a Tag and
	 * returns the tag it replaced.
	 */
	public void put(String key, JsonElement value) {
		entries.add(key, value);
	}

	/** The value under the key, or null when there is none. */
	public JsonElement get(String key) {
		return entries.get(key);
	}

	public void remove(String key) {
		entries.remove(key);
	}

	@Override
	public String toString() {
		return entries.toString();
	}
}
