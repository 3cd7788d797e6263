// Stand-in for Minecraft's Permissions: the permissions Cherry checks.
package net.minecraft.server.permissions;

public final class Permissions {
	/** Operator level 2, the level of the gamemaster commands. */
	public static final Permission COMMANDS_GAMEMASTER = new Permission("commands.gamemaster", 2);

	private Permissions() {
	}
}
