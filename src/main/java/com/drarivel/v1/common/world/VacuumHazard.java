package com.drarivel.v1.common.world;

import com.drarivel.v1.common.entity.RocketEntity;
import com.drarivel.v1.common.entity.boss.LunarisRelics;
import com.drarivel.v1.common.item.PressureSuit;
import com.drarivel.v1.common.registry.CherryDamageTypes;
import com.drarivel.v1.common.registry.CherryMobEffects;
import com.drarivel.v1.common.registry.CherrySounds;
import com.drarivel.v1.common.transit.TransitAir;
import com.drarivel.v1.network.SuitStatusPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * Server-side vacuum hazard: once a second in airless levels, unprotected players take damage and
 * get a suit-status packet, sent only when their state changes.
 */
public final class VacuumHazard {
    private VacuumHazard() {}

    /** Потеря воздуха в лёгких: доля от полного запаса хитов. */
    public static final float DAMAGE_FRACTION = 0.15f;

    /** Урон и проверка состояния — раз в секунду. */
    public static final int INTERVAL_TICKS = 20;

    /** Последнее поданное состояние на игрока — в сеть только переходы. */
    private static final Map<UUID, Boolean> LAST_SENT = new HashMap<>();

    public static void init() {
        ServerTickEvents.END_LEVEL_TICK.register(level -> {
            // The modulo uses the level's game time, so every player in a level is checked on the
            // same tick, once every 20 ticks.
            if (CelestialBody.airless(level) && level.getGameTime() % INTERVAL_TICKS == 0) {
                tickLevel(level);
            }
        });

        // Ушёл из безвоздушного мира — значок гаснет сразу, а не по таймеру.
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL
                .register((player, origin, destination) -> {
                    // Only the "safe" state is pushed on arrival; entering an airless level waits
                    // for the next interval tick.
                    if (!CelestialBody.airless(destination)) notify(player, false);
                });

        // Clearing on stop means the first notify after a restart always sends, because the
        // previous value is null.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> LAST_SENT.clear());
        // A player who leaves is forgotten, so the next session is told its state afresh.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> LAST_SENT.remove(handler.player.getUUID()));
    }

    static void tickLevel(ServerLevel level) {
        for (ServerPlayer player : level.players()) applyTo(level, player);
    }

    /** Возвращает, угрожала ли игроку разгерметизация в этот тик. */
    public static boolean applyTo(ServerLevel level, ServerPlayer player) {
        boolean exposed = isExposed(level, player);
        if (exposed) {
            player.hurtServer(level, CherryDamageTypes.source(level, CherryDamageTypes.VACUUM),
                    damageFor(player.getMaxHealth()));
        }
        notify(player, exposed);
        return exposed;
    }

    /** Угроза: не в творческом режиме и не наблюдатель, и ничто не защищает. */
    public static boolean isExposed(ServerLevel level, Player player) {
        // Creative and spectator players are never exposed, so they also get the "false" status
        // each interval.
        if (player.isCreative() || player.isSpectator()) return false;
        return !isProtected(level, player);
    }

    /**
     * Защищает ли что-либо игрока от вакуума: корона Лунариса, полный скафандр без
     * {@code SUIT_BREACH}, ракета, герметичное поле или воздух транспорта.
     */
    public static boolean isProtected(ServerLevel level, Player player) {
        // Any single source is enough. The suit only counts when every piece is worn and
        // SUIT_BREACH is absent.
        return LunarisRelics.wearsCrown(player)
                || PressureSuit.isWearingFullSuit(player) && !player.hasEffect(CherryMobEffects.SUIT_BREACH)
                || player.getVehicle() instanceof RocketEntity
                || AirtightFields.isInsideField(level, player.getEyePosition())
                || TransitAir.breathable(player);
    }

    /** Воздух из лёгких бьёт по проценту макс. хитов, а не по фиксированному числу. */
    public static float damageFor(float maxHealth) {
        // For example, 20 max health gives 3 damage per second, so a player with no regeneration
        // dies in 7 seconds.
        return maxHealth * DAMAGE_FRACTION;
    }

    private static void notify(ServerPlayer player, boolean exposed) {
        // The map keeps an entry per UUID while the player is connected.
        Boolean previous = LAST_SENT.put(player.getUUID(), exposed);
        // A null previous value means this is the player's first report, so it is always sent.
        if (previous == null || previous != exposed) {
            ServerPlayNetworking.send(player, new SuitStatusPayload(exposed));
            if (exposed) {
                // Однократный сигнал на переходе, а не петля.
                player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                        CherrySounds.SUIT_DECOMPRESSION_ALARM.value(), SoundSource.PLAYERS, 0.9f, 1f);
            }
        }
    }
}
