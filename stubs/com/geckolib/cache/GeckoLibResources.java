// Stand-in for GeckoLib's GeckoLibResources: only the members Cherry calls, doing plain work.
package com.geckolib.cache;

import com.geckolib.cache.model.BakedGeoModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** The models GeckoLib has loaded. The stand-in loads no model resources, so it holds none. */
public final class GeckoLibResources {
	private static final BakedModels BAKED_MODELS = new BakedModels();

	private GeckoLibResources() {
	}

	public static BakedModels getBakedModels() {
		return BAKED_MODELS;
	}

	public static final class BakedModels {
		private final Map<Identifier, BakedGeoModel> models = new ConcurrentHashMap<>();

		/** The model loaded for {@code id}, or null if none is. */
		public @Nullable BakedGeoModel getModel(Identifier id) {
			return models.get(id);
		}
	}
}
