package com.drarivel.v1.common;

import com.geckolib.animatable.client.GeoRenderProvider;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.world.item.Item;

/**
 * Lets common code request an item's GeckoLib renderer without referencing client classes.
 * The client side installs the real handler; until then, and on a dedicated server, every
 * request is discarded.
 */
public final class CherryRenderHooks {
	/**
	 * Volatile so a handler set during client startup is visible to threads asking for renderers
	 * later.
	 */
	private static volatile BiConsumer<Item, Consumer<GeoRenderProvider>>
			itemRenderers = (item, assigner) -> {};

	private CherryRenderHooks() {}

	/** Installs the real handler. */
	public static void setItemRenderers(BiConsumer<Item, Consumer<GeoRenderProvider>> handler) {
		// Each call replaces the previous handler rather than chaining to it.
		itemRenderers = handler;
	}

	/** Passes {@code item} and its renderer consumer to the installed handler; a no-op until one
	 * is installed. */
	public static void provideItemRenderer(Item item, Consumer<GeoRenderProvider> consumer) {
		itemRenderers.accept(item, consumer);
	}
}
