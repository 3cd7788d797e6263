// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it; only the members Cherry calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player {
	/** The stand-in loads no skins, so every player wears the default one. */
	private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(
			new PlayerSkin.Texture(Identifier.withDefaultNamespace("textures/entity/player/default.png")), PlayerModelType.WIDE);

	protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
		super(level, profile);
	}

	/** Keeps the body's yaw of the last tick for easing between ticks. */
	@Override
	public void tick() {
		yBodyRotO = yBodyRot;
		super.tick();
	}

	public PlayerSkin getSkin() {
		return DEFAULT_SKIN;
	}

	/** The stand-in has no skin settings to hide a layer, so every layer shows. */
	public boolean isModelPartShown(PlayerModelPart part) {
		return true;
	}
}
