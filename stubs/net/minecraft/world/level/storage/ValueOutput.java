// Stand-in for Minecraft's ValueOutput: where save code writes keyed values, plain or through a codec.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
	<T> void store(String key, Codec<T> codec, T value);

	/** A null value writes nothing. */
	<T> void storeNullable(String key, Codec<T> codec, T value);

	void putInt(String key, int value);

	void putLong(String key, long value);

	void putFloat(String key, float value);

	void putDouble(String key, double value);

	void putByte(String key, byte value);

	void putBoolean(String key, boolean value);

	void putString(String key, String value);

	void discard(String key);
}
