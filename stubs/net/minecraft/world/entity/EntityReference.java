// Stand-in for Minecraft's EntityReference: points at an entity by its UUID.
package net.minecraft.world.entity;

import java.util.UUID;

public record EntityReference<T extends Entity>(UUID uuid) {
}
