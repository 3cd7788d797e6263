// Stand-in for Minecraft's MouseHandler: the type FirearmRecoilMixin hooks; the stand-in client has no mouse.
package net.minecraft.client;

public class MouseHandler {
}
