// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which rights, and where replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

import org.jspecify.annotations.Nullable;

public class CommandSourceStack {
	private final MinecraftServer server;
	private final ServerLevel level;
	private final @Nullable ServerPlayer player;
	private final PermissionSet permissions;
	private final Consumer<Component> output;

	/** The output receives every success and failure message sent to this source. */
	public CommandSourceStack(MinecraftServer server, ServerLevel level, @Nullable ServerPlayer player,
			PermissionSet permissions, Consumer<Component> output) {
		this.server = server;
		this.level = level;
		this.player = player;
		this.permissions = permissions;
		this.output = output;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public ServerLevel getLevel() {
		return level;
	}

	public PermissionSet permissions() {
		return permissions;
	}

	public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
		if (player == null) {
			throw new CommandSyntaxException("A player is required to run this command here");
		}
		return player;
	}

	public void sendFailure(Component message) {
		output.accept(message);
	}

	/** Other operators are not told here: the stand-in has only the one output. */
	public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
		output.accept(message.get());
	}
}
