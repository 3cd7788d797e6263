package com.drarivel.v1.common.world;

import com.drarivel.v1.common.entity.RocketEntity;
import com.drarivel.v1.common.item.PressureSuit;
import com.drarivel.v1.common.transit.TransitAir;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Exposed players on cold bodies freeze: every interval their frozen ticks are held above the freeze threshold and
 * they take freeze damage.
 *
 * <p>Protected: a thermal suit ({@link PressureSuit#isWearingThermalSuit}), riding a rocket, standing inside an
 * airtight field, and {@link TransitAir#warm}. Creative and spectator players are exempt.
 */
public final class MarsColdHazard {
    private MarsColdHazard() {}

    /** One heart per beat. */
    public static final float DAMAGE = 2.0F;
    /**
     * Damage and freezing run once every INTERVAL_TICKS of level game time, so exposed players
     * lose one heart per second.
     */
    public static final int INTERVAL_TICKS = 20;

    /** Ticks kept above the freeze threshold so the player stays fully frozen between beats. */
    static final int FROST_MARGIN = 42;

    public static void init() {
        ServerTickEvents.END_LEVEL_TICK.register(level -> {
            // Warm bodies, and ticks between beats, skip the player scan entirely.
            if (!CelestialBody.isCold(level) || level.getGameTime() % INTERVAL_TICKS != 0) return;
            for (ServerPlayer player : level.players()) applyTo(level, player);
        });
    }

    /** Freezes and damages the player if exposed; returns whether they were. */
    public static boolean applyTo(ServerLevel level, ServerPlayer player) {
        boolean exposed = isExposed(level, player);
        if (exposed) {
            // Max keeps a larger frozen count already built up; the margin keeps it above the
            // threshold until the next beat even as it thaws.
            player.setTicksFrozen(Math.max(player.getTicksFrozen(), player.getTicksRequiredToFreeze() + FROST_MARGIN));
            player.hurtServer(level, level.damageSources().freeze(), DAMAGE);
        }
        return exposed;
    }

    public static boolean isExposed(ServerLevel level, Player player) {
        // Creative and spectator players are exempt before any protection check.
        if (player.isCreative() || player.isSpectator()) return false;
        return !isProtected(level, player);
    }

    public static boolean isProtected(ServerLevel level, Player player) {
        return PressureSuit.isWearingThermalSuit(player)
                || (player.getVehicle() instanceof RocketEntity)
                || AirtightFields.isInsideField(level, player.getEyePosition())
                || TransitAir.warm(player);
    }
}
