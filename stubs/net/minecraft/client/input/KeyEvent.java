// Stand-in for Minecraft's KeyEvent: a key pressed, by code.
package net.minecraft.client.input;

/**
 * Key code only, unlike Minecraft's, which also has scancode and modifiers.
 */
public record KeyEvent(int key) {
}
