// Stand-in for Minecraft's StringRepresentable: a constant saved under its serialized name.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.function.Supplier;

public interface StringRepresentable {
	String getSerializedName();

	/** Written as the serialized name; a name that no constant has fails to decode. */
	static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
		return new Codec<>() {
			@Override
			public DataResult<JsonElement> encode(E value) {
				return Codec.STRING.encode(value.getSerializedName());
			}

			@Override
			public DataResult<E> decode(JsonElement json) {
				return Codec.STRING.decode(json).flatMap(name -> {
					for (E value : values.get()) {
						if (value.getSerializedName().equals(name)) {
							return DataResult.success(value);
						}
					}
					return DataResult.error(() -> "Unknown element name: " + name);
				});
			}
		};
	}
}
