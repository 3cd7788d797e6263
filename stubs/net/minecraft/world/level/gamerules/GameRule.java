// Stand-in for Minecraft's GameRule: a named setting of the game and its default value.
package net.minecraft.world.level.gamerules;

public record GameRule<T>(String name, T defaultValue) {
}
