// Stand-in for Minecraft's ValueInput: where load code reads keyed values back, plain or through a codec.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

/** A missing key, or one holding a value of another kind, reads as empty or as the given default. */
public interface ValueInput {
	<T> Optional<T> read(String key, Codec<T> codec);

	int getIntOr(String key, int defaultValue);

	long getLongOr(String key, long defaultValue);

	float getFloatOr(String key, float defaultValue);

	double getDoubleOr(String key, double defaultValue);

	byte getByteOr(String key, byte defaultValue);

	boolean getBooleanOr(String key, boolean defaultValue);

	String getStringOr(String key, String defaultValue);
}
