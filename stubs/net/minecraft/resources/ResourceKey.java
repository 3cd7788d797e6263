// Stand-in for Minecraft's ResourceKey: an id together with the id of the registry it belongs to.
package net.minecraft.resources;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.Registry;
import net.minecraft.network.codec.StreamCodec;

public final class ResourceKey<T> {
	private final Identifier registry;
	private final Identifier identifier;

	private ResourceKey(Identifier registry, Identifier identifier) {
		this.registry = registry;
		this.identifier = identifier;
	}

	public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
		// Each call makes a new key, so only equals matches; Minecraft interns keys, so == holds
		// too.
		return new ResourceKey<>(registry.identifier, id);
	}

	/** Registries themselves are keyed inside the root registry, minecraft:root. */
	public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
		return new ResourceKey<>(Identifier.withDefaultNamespace("root"), id);
	}

	/** Writes just the id; the registry is known from the codec. */
	public static <T> Codec<ResourceKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
		return Identifier.CODEC.xmap(id -> create(registry, id), ResourceKey::identifier);
	}

	public static <T> StreamCodec<ByteBuf, ResourceKey<T>> streamCodec(ResourceKey<? extends Registry<T>> registry) {
		return Identifier.STREAM_CODEC.map(id -> create(registry, id), ResourceKey::identifier);
	}

	public Identifier identifier() {
		return identifier;
	}

	public Identifier registry() {
		return registry;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ResourceKey<?> other && registry.equals(other.registry) && identifier.equals(other.identifier);
	}

	@Override
	public int hashCode() {
		return 31 * registry.hashCode() + identifier.hashCode();
	}

	@Override
	public String toString() {
		return "ResourceKey[" + registry + " / " + identifier + "]";
	}
}
