// Stand-in for Minecraft's SavedDataType: the id, the maker of fresh data and the codec of one kind of saved data.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixTypes;

import org.jspecify.annotations.Nullable;

public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec,
		@Nullable DataFixTypes dataFixType) {
}
