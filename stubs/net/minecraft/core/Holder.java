// Stand-in for Minecraft's Holder: a value, and for a registered one its key and the tags it is in.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
	T value();

	boolean is(TagKey<T> tag);

	boolean is(ResourceKey<T> key);

	/** The registry key, empty for a value that is in no registry. */
	Optional<ResourceKey<T>> unwrapKey();

	/** A value held in a registry under a key. */
	final class Reference<T> implements Holder<T> {
		private final ResourceKey<T> key;
		private final T value;
		private final Set<TagKey<T>> tags = new HashSet<>();

		Reference(ResourceKey<T> key, T value) {
			this.key = key;
			this.value = value;
		}

		public ResourceKey<T> key() {
			return key;
		}

		@Override
		public T value() {
			return value;
		}

		@Override
		public boolean is(TagKey<T> tag) {
			// Unbound tags answer false here; Minecraft's reference throws until its tags are
			// bound.
			return tags.contains(tag);
		}

		@Override
		public boolean is(ResourceKey<T> key) {
			return this.key.equals(key);
		}

		@Override
		public Optional<ResourceKey<T>> unwrapKey() {
			return Optional.of(key);
		}

		void bind(TagKey<T> tag, boolean member) {
			if (member) {
				tags.add(tag);
			} else {
				tags.remove(tag);
			}
		}

		@Override
		public String toString() {
			return "Reference{" + key + "=" + value + "}";
		}
	}

	/** A value that is in no registry: it has no key and is in no tag. */
	record Direct<T>(T value) implements Holder<T> {
		@Override
		public boolean is(TagKey<T> tag) {
			return false;
		}

		@Override
		public boolean is(ResourceKey<T> key) {
			return false;
		}

		@Override
		public Optional<ResourceKey<T>> unwrapKey() {
			return Optional.empty();
		}
	}
}
