// Stand-in for Minecraft's MouseButtonEvent: a mouse button pressed at a screen position.
package net.minecraft.client.input;

/**
 * Flat button number, unlike Minecraft's button info.
 */
public record MouseButtonEvent(double x, double y, int button) {
}
