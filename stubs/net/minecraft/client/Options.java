// Stand-in for Minecraft's Options: only the members Cherry reads; the game's key bindings and settings as set.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class Options {
	private static final KeyMapping.Category MOVEMENT = KeyMapping.Category.register(Identifier.withDefaultNamespace("movement"));
	private static final KeyMapping.Category GAMEPLAY = KeyMapping.Category.register(Identifier.withDefaultNamespace("gameplay"));

	// Default keys as SDL scancodes (W 26, A 4, S 22, D 7, space 44, left shift 225, F 9); mouse 1 left, 3 right.
	public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.Type.KEYBOARD, 26, MOVEMENT);
	public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.Type.KEYBOARD, 4, MOVEMENT);
	public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.Type.KEYBOARD, 22, MOVEMENT);
	public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.Type.KEYBOARD, 7, MOVEMENT);
	public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYBOARD, 44, MOVEMENT);
	public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYBOARD, 225, MOVEMENT);
	public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 1, GAMEPLAY);
	public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 3, GAMEPLAY);
	public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", InputConstants.Type.KEYBOARD, 9, GAMEPLAY);

	private final OptionInstance<Double> screenEffectScale = new OptionInstance<>(1.0);
	private CameraType cameraType = CameraType.FIRST_PERSON;
	private final int renderDistance = 12;

	public CameraType getCameraType() {
		return cameraType;
	}

	/** The render distance in chunks. */
	public int getEffectiveRenderDistance() {
		// Always 12 here, while the game gives the player's setting capped by the server's view
		// distance.
		return renderDistance;
	}

	public OptionInstance<Double> screenEffectScale() {
		return screenEffectScale;
	}
}
