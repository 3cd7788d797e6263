// Stand-in for Minecraft's DifficultyInstance: the difficulty at a place, handed to a mob as it spawns.
package net.minecraft.world;

public class DifficultyInstance {
}
