/*
 * Checks that /cherry is refused for a source at permission level 1. The commands are registered
 * once into a static dispatcher, and each test builds its own source over a new server and level,
 * with replies collected into a list.
 */
package com.drarivel.v1.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CherryCommandsTest {
    /**
     * Shared by every test and filled once in register.
     */
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();

    private final MinecraftServer server = new MinecraftServer();
    private final ServerLevel overworld = new ServerLevel();
    private final List<String> replies = new ArrayList<>();

    @BeforeAll
    static void register() {
        CherryCommands.init();
        // The event is fired by hand, with an empty build context and the dedicated-server
        // selection, so the dispatcher holds whatever its listeners add.
        CommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, new CommandBuildContext() {
        }, Commands.CommandSelection.DEDICATED);
    }

    private CommandSourceStack source(int permissionLevel) {
        // A null entity means the source is not a player; each reply's text is added to replies.
        return new CommandSourceStack(server, overworld, null, new PermissionSet(permissionLevel),
                (Component reply) -> replies.add(reply.getString()));
    }

    @Test
    void cherryIsHiddenFromNonGamemasters() {
        // The command fails at parsing with a syntax exception, as an unknown one would, and sends
        // nothing back.
        assertThrows(CommandSyntaxException.class, () -> DISPATCHER.execute("cherry storm start", source(1)));
        assertEquals(List.of(), replies);
    }
}
