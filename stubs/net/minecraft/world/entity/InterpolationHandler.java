// Stand-in for Minecraft's InterpolationHandler: smooths an entity's moves between server updates on a client.
package net.minecraft.world.entity;

public interface InterpolationHandler {
}
