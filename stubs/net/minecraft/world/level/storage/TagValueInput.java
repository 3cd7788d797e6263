// Stand-in for Minecraft's TagValueInput: a ValueInput that reads a CompoundTag.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public class TagValueInput implements ValueInput {
	private final ProblemReporter reporter;
	private final CompoundTag tag;

	private TagValueInput(ProblemReporter reporter, CompoundTag tag) {
		this.reporter = reporter;
		this.tag = tag;
	}

	/**
	 * Registries are ignored in this stub, while Minecraft's TagValueInput decodes codecs through
	 * ops built from them.
	 */
	public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag tag) {
		return new TagValueInput(reporter, tag);
	}

	/** A value the codec cannot decode is reported and read as empty. */
	@Override
	public <T> Optional<T> read(String key, Codec<T> codec) {
		// Values are JSON elements here, unlike Minecraft's CompoundTag, which holds NBT tags.
		JsonElement json = tag.get(key);
		if (json == null) {
			return Optional.empty();
		}
		DataResult<T> value = codec.decode(json);
		if (value instanceof DataResult.Error<T> error) {
			reporter.report("Could not read " + key + ": " + error.message());
		}
		return value.result();
	}

	@Override
	public int getIntOr(String key, int defaultValue) {
		return primitive(key, JsonPrimitive::isNumber, JsonPrimitive::getAsInt, defaultValue);
	}

	@Override
	public long getLongOr(String key, long defaultValue) {
		return primitive(key, JsonPrimitive::isNumber, JsonPrimitive::getAsLong, defaultValue);
	}

	@Override
	public float getFloatOr(String key, float defaultValue) {
		return primitive(key, JsonPrimitive::isNumber, JsonPrimitive::getAsFloat, defaultValue);
	}

	@Override
	public double getDoubleOr(String key, double defaultValue) {
		return primitive(key, JsonPrimitive::isNumber, JsonPrimitive::getAsDouble, defaultValue);
	}

	@Override
	public byte getByteOr(String key, byte defaultValue) {
		return primitive(key, JsonPrimitive::isNumber, JsonPrimitive::getAsByte, defaultValue);
	}

	@Override
	public boolean getBooleanOr(String key, boolean defaultValue) {
		return primitive(key, JsonPrimitive::isBoolean, JsonPrimitive::getAsBoolean, defaultValue);
	}

	@Override
	public String getStringOr(String key, String defaultValue) {
		return primitive(key, JsonPrimitive::isString, JsonPrimitive::getAsString, defaultValue);
	}

	private <T> T primitive(String key, Predicate<JsonPrimitive> accepts, Function<JsonPrimitive, T> read, T defaultValue) {
		JsonElement json = tag.get(key);
		return json != null && json.isJsonPrimitive() && accepts.test(json.getAsJsonPrimitive())
			? read.apply(json.getAsJsonPrimitive())
			: defaultValue;
	}
}
