package com.drarivel.v1.common.world;

import com.drarivel.v1.network.DustStormPayload;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/**
 * The Mars dust storm: one window {@code (start, end)} in game time, kept on the server and sent to the players on
 * Mars as a {@link DustStormPayload}. {@link #intensity} is the storm curve both sides derive from the window.
 */
public final class DustStorms {
    private DustStorms() {}

    /** Length of a storm, in ticks (five minutes). */
    public static final long DURATION_TICKS = 6000;

    /** Ticks the storm takes to rise to full strength, and again to die down. */
    public static final double RAMP_TICKS = 400;

    /** The server, held so {@link #clear} can reach Mars without a level. */
    private static @Nullable MinecraftServer server;
    /**
     * A window of 0 to 0 means no storm. intensity returns 0 for any window with end not after
     * start.
     */
    private static long start;
    private static long end;

    public static void init() {
        // The server is held only between starting and stopping. Outside that, clear cannot reach
        // Mars.
        ServerLifecycleEvents.SERVER_STARTING.register(s -> server = s);
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> {
            server = null;
            // The window is reset on stop so the next server started in the same process does not
            // inherit a storm.
            start = 0;
            end = 0;
        });
        // The client forgets the window on disconnect, so joining and arriving on Mars send it
        // again.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, s) -> {
            // Only players on Mars are sent the window.
            if (MarsDimension.isMars(handler.player.level())) send(handler.player);
        });
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, origin, destination) -> {
            if (MarsDimension.isMars(destination)) send(player);
        });
    }

    /** Starts a storm on Mars now, replacing any storm already blowing. */
    public static void start(ServerLevel level) {
        // The window runs on this level's game time, and only its players are told at once.
        start = level.getGameTime();
        end = start + DURATION_TICKS;
        for (ServerPlayer player : level.players()) send(player);
    }

    /** Ends the storm at once; the empty window tells clients there is none. */
    public static void clear() {
        start = 0;
        end = 0;
        // With no running server, the window is only reset and nobody is sent it.
        if (server == null) return;
        ServerLevel mars = server.getLevel(MarsDimension.MARS);
        if (mars == null) return;
        for (ServerPlayer player : mars.players()) send(player);
    }

    /**
     * The storm's strength at {@code time}, 0 to 1: 0 outside the window, easing up to 1 over the first
     * {@link #RAMP_TICKS}, holding, and easing back to 0 over the last. A window shorter than two ramps peaks at its
     * middle.
     */
    public static double intensity(long start, long end, double time) {
        // The bounds are inclusive, and at time == end the curve is already back to 0.
        if (end <= start || time < start || time > end) return 0d;
        // A 6000-tick window ramps over 400 ticks. A 300-tick window ramps over 150 and peaks at
        // start + 150.
        double ramp = Math.min(RAMP_TICKS, (end - start) / 2d);
        // At 100 ticks into a 400-tick ramp, x is 0.25 and the intensity is 0.15625. At 200 ticks
        // both are 0.5.
        double x = Math.min(1d, Math.min(time - start, end - time) / ramp);
        // Smoothstep, so the fog eases in and out instead of starting and stopping abruptly.
        return x * x * (3d - 2d * x);
    }

    private static void send(ServerPlayer player) {
        // Both ends are sent so the client derives the curve from its own game time.
        ServerPlayNetworking.send(player, new DustStormPayload(start, end));
    }
}
