// Stand-in for Minecraft's PlayerSkin: a player's skin texture and the model it is made for.
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Texture body, PlayerModelType model) {
	/** A texture by its path among the loaded resources. */
	public record Texture(Identifier texturePath) {
	}
}
