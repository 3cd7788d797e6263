// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it; only the members Cherry calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
	protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
		super(level, profile);
	}

	/**
	 * How much the field of view is widened or narrowed, as a factor; the stand-in player has no
	 * speed or scoping effects to change it.
	 */
	public float getFieldOfViewModifier(boolean firstPerson, float fovEffectScale) {
		return 1.0F;
	}
}
