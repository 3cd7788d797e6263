// Stand-in for Minecraft's PositionPath: where a synced entity is to be moved, as the server sent it.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public record PositionPath(Vec3 position) {
}
