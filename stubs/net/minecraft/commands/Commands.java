// Stand-in for Minecraft's Commands: the helpers Cherry builds its command tree with.
package net.minecraft.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Predicate;

import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.Permissions;

public final class Commands {
	public static final Permission LEVEL_GAMEMASTERS = Permissions.COMMANDS_GAMEMASTER;

	private Commands() {
	}

	public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
		return LiteralArgumentBuilder.literal(name);
	}

	public static Predicate<CommandSourceStack> hasPermission(Permission permission) {
		return source -> source.permissions().hasPermission(permission);
	}

	/** Which kind of server the commands are registered for. */
	public enum CommandSelection {
		DEDICATED,
		INTEGRATED
	}
}
