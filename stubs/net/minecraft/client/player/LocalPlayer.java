// Stand-in for Minecraft's LocalPlayer: the client's own player, moved by its input; only the members Cherry calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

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

	/** Moves, and counts the horizontal distance covered into {@link #moveDist}. */
	@Override
	public void move(MoverType type, Vec3 motion) {
		Vec3 before = position();
		super.move(type, motion);
		moveDist += (float) position().subtract(before).horizontalDistance();
	}

	/** This client moves its own player. */
	@Override
	protected boolean isLocalClientAuthoritative() {
		return true;
	}

	/** Tells the server where the player is; the stand-in shares one process, so nothing is sent. */
	private void sendPosition() {
	}
}
