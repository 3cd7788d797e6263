// Stand-in for Minecraft's TextureManager: textures kept by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
	private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

	/** Keeps the texture under the id, closing any texture it replaces. */
	public void register(Identifier id, AbstractTexture texture) {
		AbstractTexture old = textures.put(id, texture);
		if (old != null && old != texture) {
			old.close();
		}
	}

	/** Drops and closes the texture under the id. */
	public void release(Identifier id) {
		AbstractTexture texture = textures.remove(id);
		if (texture != null) {
			texture.close();
		}
	}
}
