// Stand-in for Minecraft's UseEffects: how using an item affects its user (sprinting, vibrations, speed).
package net.minecraft.world.item.component;

public record UseEffects(boolean canSprint, boolean interactVibrations, float speedMultiplier) {
}
