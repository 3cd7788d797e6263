// Stand-in for Minecraft's LocalPlayer: the client's own player, moved by its input; only the members Cherry calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
	public ClientInput input;

	public LocalPlayer(ClientLevel level, GameProfile profile, ClientInput input) {
		super(level, profile);
		this.input = input;
	}

	@Override
	public void tick() {
		super.tick();
		sendPosition();
	}

	/** Reads the input, then moves. */
	@Override
	public void aiStep() {
		input.tick();
		super.aiStep();
	}

	/** Tells the server where the player is; the stand-in shares one process, so nothing is sent. */
	private void sendPosition() {
	}
}
