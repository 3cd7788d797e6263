// Stand-in for Minecraft's Registry: values kept by id in registration order, found both ways, with tags bound from data.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
	private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

	public Registry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	public static <T> T register(Registry<? super T> registry, Identifier id, T value) {
		registry.add(id, value);
		return value;
	}

	public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
		registry.add(key.identifier(), value);
		return value;
	}

	public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
		return registry.add(id, value);
	}

	/** A second entry for one id, or a value registered twice, is refused. */
	private Holder.Reference<T> add(Identifier id, T value) {
		// Nothing freezes this registry, so adding after startup works here; Minecraft's frozen
		// registries throw instead.
		if (byId.containsKey(id)) {
			throw new IllegalStateException("Duplicate id " + id + " in " + key.identifier());
		}
		if (byValue.containsKey(value)) {
			throw new IllegalStateException("Value registered twice in " + key.identifier() + ": " + id);
		}
		Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
		byId.put(id, holder);
		byValue.put(value, holder);
		return holder;
	}

	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	/** The id the value was registered under, or null for a value this registry does not hold. */
	public Identifier getKey(T value) {
		Holder.Reference<T> holder = byValue.get(value);
		return holder == null ? null : holder.key().identifier();
	}

	/** The value under the id, or null when nothing is registered there. */
	public T getValue(Identifier id) {
		Holder.Reference<T> holder = byId.get(id);
		return holder == null ? null : holder.value();
	}

	public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
		Holder.Reference<T> holder = byId.get(key.identifier());
		if (holder == null) {
			throw new IllegalStateException("Missing key in " + this.key.identifier() + ": " + key.identifier());
		}
		return holder;
	}

	/** The registered holder of the value, or a holder without key and tags for a value not registered here. */
	public Holder<T> wrapAsHolder(T value) {
		Holder.Reference<T> holder = byValue.get(value);
		return holder != null ? holder : new Holder.Direct<>(value);
	}

	/** Gives the tag exactly these members (ids not registered are skipped), as the data's tag file lists them. */
	public void bindTag(TagKey<T> tag, Collection<Identifier> members) {
		for (Holder.Reference<T> holder : byId.values()) {
			holder.bind(tag, members.contains(holder.key().identifier()));
		}
	}

	/** The value written as its id. */
	public Codec<T> byNameCodec() {
		return new Codec<>() {
			@Override
			public DataResult<JsonElement> encode(T value) {
				Identifier id = getKey(value);
				return id == null
					? DataResult.error(() -> "Not registered in " + key.identifier() + ": " + value)
					: Identifier.CODEC.encode(id);
			}

			@Override
			public DataResult<T> decode(JsonElement json) {
				return Identifier.CODEC.decode(json).flatMap(id -> {
					T value = getValue(id);
					return value == null
						? DataResult.error(() -> "Unknown id in " + key.identifier() + ": " + id)
						: DataResult.success(value);
				});
			}
		};
	}

	@Override
	public Iterator<T> iterator() {
		return byId.values().stream().map(Holder.Reference::value).iterator();
	}
}
