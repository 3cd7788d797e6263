// Stand-in for Minecraft's TextureAtlasSprite: one named image in a texture atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier contents) {
}
