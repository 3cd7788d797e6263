// Stand-in for Minecraft's TextureSetup: the textures a GUI element samples.
package net.minecraft.client.gui.render;

import java.util.List;

import net.minecraft.resources.Identifier;

public record TextureSetup(List<Identifier> textures) {
	public static TextureSetup noTexture() {
		return new TextureSetup(List.of());
	}
}
