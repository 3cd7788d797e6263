// Stand-in for Minecraft's TagValueOutput: a ValueOutput that fills a CompoundTag.
package net.minecraft.world.level.storage;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public class TagValueOutput implements ValueOutput {
	private final ProblemReporter reporter;
	private final CompoundTag tag = new CompoundTag();

	private TagValueOutput(ProblemReporter reporter) {
		this.reporter = reporter;
	}

	/**
	 * Registries are ignored in this stub, while Minecraft's TagValueOutput encodes codecs through
	 * ops built from them; values are kept as JSON elements rather than NBT tags.
	 */
	public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
		return new TagValueOutput(reporter);
	}

	public CompoundTag buildResult() {
		return tag;
	}

	/** A value the codec cannot encode is reported and its key left unwritten. */
	@Override
	public <T> void store(String key, Codec<T> codec, T value) {
		DataResult<?> written = codec.encode(value).ifSuccess(json -> tag.put(key, json));
		if (written instanceof DataResult.Error<?> error) {
			reporter.report("Could not store " + key + ": " + error.message());
		}
	}

	@Override
	public <T> void storeNullable(String key, Codec<T> codec, T value) {
		if (value != null) {
			store(key, codec, value);
		}
	}

	@Override
	public void putInt(String key, int value) {
		tag.put(key, new JsonPrimitive(value));
	}

	@Override
	public void putLong(String key, long value) {
		tag.put(key, new JsonPrimitive(value));
	}

	@Override
	public void putFloat(String key, float value) {
		tag.put(key, new JsonPrimitive(value));
	}

	@Override
	public void putDouble(String key, double value) {
		tag.put(key, new JsonPrimitive(value));
	}

	@Override
	public void putByte(String key, byte value) {
		tag.put(key, new JsonPrimitive(value));
	}

	@Override
	public void putBoolean(String key, boolean value) {
		tag.put(key, new JsonPrimitive(value));
	}

	@Override
	public void putString(String key, String value) {
		tag.put(key, new JsonPrimitive(value));
	}

	@Override
	public void discard(String key) {
		tag.remove(key);
	}
}
