// Stand-in for Minecraft's SpriteSet: the frames of a particle type's animation.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

@FunctionalInterface
public interface SpriteSet {
	/** The frame for a particle of the given age and lifetime. */
	TextureAtlasSprite get(int age, int lifetime);
}
