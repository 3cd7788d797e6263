// Stand-in for Minecraft's HolderSet: a set of registry values, listed one by one or named by a tag.
package net.minecraft.core;

import java.util.List;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
	boolean contains(Holder<T> holder);

	static <T> HolderSet<T> direct(List<Holder<T>> holders) {
		return holders::contains;
	}

	/** Whatever the tag holds when asked, so it follows the data as it is reloaded. */
	static <T> HolderSet<T> tag(TagKey<T> tag) {
		return holder -> holder.is(tag);
	}
}
