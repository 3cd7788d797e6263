// Stand-in for Minecraft's KeyboardInput: reads the movement keys from the options each tick.
package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

public class KeyboardInput extends ClientInput {
	private final Options options;

	public KeyboardInput(Options options) {
		this.options = options;
	}

	@Override
	public void tick() {
		// Sprint is always false here, while Minecraft reads the sprint key.
		keyPresses = new Input(options.keyUp.isDown(), options.keyDown.isDown(), options.keyLeft.isDown(),
				options.keyRight.isDown(), options.keyJump.isDown(), options.keyShift.isDown(), false);
		float forward = axis(keyPresses.forward(), keyPresses.backward());
		float left = axis(keyPresses.left(), keyPresses.right());
		Vec2 move = new Vec2(left, forward);
		moveVector = move.lengthSquared() > 1.0F ? move.normalized() : move;
	}

	private static float axis(boolean positive, boolean negative) {
		return positive == negative ? 0.0F : positive ? 1.0F : -1.0F;
	}
}
