// Stand-in for Minecraft's SoundType: the sounds of a kind of block (only the place sound is asked for).
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Each constant holds only its block.<name>.place sound, with no other sounds, volume or pitch,
 * unlike Minecraft's SoundType, which has them.
 */
public class SoundType {
	public static final SoundType STONE = new SoundType("stone");
	public static final SoundType METAL = new SoundType("metal");
	public static final SoundType CHAIN = new SoundType("chain");
	public static final SoundType SAND = new SoundType("sand");
	public static final SoundType TUFF = new SoundType("tuff");
	public static final SoundType BASALT = new SoundType("basalt");
	public static final SoundType GRAVEL = new SoundType("gravel");
	public static final SoundType AMETHYST = new SoundType("amethyst");
	public static final SoundType AMETHYST_CLUSTER = new SoundType("amethyst_cluster");

	private final SoundEvent placeSound;

	private SoundType(String name) {
		this.placeSound = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + name + ".place"));
	}

	public SoundEvent getPlaceSound() {
		return placeSound;
	}
}
