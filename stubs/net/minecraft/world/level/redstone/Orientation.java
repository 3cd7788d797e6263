// Stand-in for Minecraft's Orientation: the direction a neighbour update travels in. The stand-in's level
// sends its updates without one (null), as the game may.
package net.minecraft.world.level.redstone;

public final class Orientation {
	private Orientation() {
	}
}
