// Stand-in for Minecraft's PermissionSet: what a player or command source may do, by operator level.
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
	public boolean hasPermission(Permission permission) {
		return level >= permission.level();
	}
}
