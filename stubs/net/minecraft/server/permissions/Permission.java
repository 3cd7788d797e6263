// Stand-in for Minecraft's Permission: a named right that needs at least the given operator level.
package net.minecraft.server.permissions;

public record Permission(String name, int level) {
}
