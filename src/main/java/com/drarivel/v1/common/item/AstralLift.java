/*
 * Tracks which players are lifting and keeps that state in step with what each player may do,
 * telling clients of each change. A client request goes through request, which refuses when
 * canLift fails and otherwise hands off to setLifting. setLifting updates the shared weak map,
 * sends the new state to the player and to those tracking them, and plays a start sound when
 * lifting begins. The tick handler that init registers walks every online player each tick. It
 * drops any who can no longer lift, resets fall distance for the rest and drains energy on every
 * twentieth tick.
 */
package com.drarivel.v1.common.item;

import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.OverdriveState;
import com.drarivel.v1.common.entity.boss.LunarisRelics;
import com.drarivel.v1.common.registry.CherrySounds;
import com.drarivel.v1.network.AstralLiftStatePayload;
import com.google.common.collect.MapMaker;

import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class AstralLift {
    public static final int DOUBLE_TAP_TICKS = 7;
    public static final int ENERGY_PER_SECOND = 5;

    // Keys are weak so disconnected or unloaded players do not leak through this registry.
    private static final Map<Player, Boolean> LIFTING = new MapMaker().weakKeys().makeMap();

    private AstralLift() {
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The server tick count modulo 20 is zero one tick in twenty, so ticks 0, 20 and 40
            // drain energy while ticks 1 to 19 do not.
            boolean drainEnergy = server.getTickCount() % 20 == 0;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (!isLifting(player)) {
                    continue;
                }
                // This is checked every tick, so removing the chest piece, mounting something or
                // running dry ends the lift on the next tick, and setLifting tells the clients.
                if (!canLift(player)) {
                    setLifting(player, false);
                    continue;
                }
                // Reset every tick while lifting, so no fall distance builds up to be counted
                // against the player on landing.
                player.resetFallDistance();
                if (drainEnergy) {
                    drain(player);
                }
            }
        });
    }

    public static boolean isLifting(Player player) {
        // Only the presence of a key counts; the stored value is never read.
        return LIFTING.containsKey(player);
    }

    public static void markLifting(Player player, boolean lifting) {
        if (lifting) {
            LIFTING.put(player, Boolean.TRUE);
        } else {
            LIFTING.remove(player);
        }
    }

    public static boolean canLift(Player player) {
        if (!player.isAlive()
                || player.isSpectator()
                || player.getAbilities().mayfly
                || player.isPassenger()
                || player.isFallFlying()) {
            return false;
        }

        // The crown lifts without drawing on Overdrive energy.
        if (LunarisRelics.wearsCrown(player)) {
            return true;
        }

        // Otherwise an active chest Overdrive with at least one second's worth
        // of energy is needed.
        OverdriveState overdrive = player.getItemBySlot(EquipmentSlot.CHEST)
                .get(CherryDataComponents.OVERDRIVE_STATE);
        // Energy 4 is refused. Energy 5 passes and is drained to 0 on the next twentieth tick, and
        // canLift then fails on the tick after.
        return overdrive != null && overdrive.active() && overdrive.cosmicEnergy() >= ENERGY_PER_SECOND;
    }

    /**
     * A refused request is answered to the player with a cleared state;
     * otherwise the state changes only when it differs from the current one.
     */
    public static void request(ServerPlayer player, boolean lifting) {
        // A refusal answers only the requester and sends nothing to observers. It also plays no
        // sound.
        if (lifting && !canLift(player)) {
            if (ServerPlayNetworking.canSend(player, AstralLiftStatePayload.TYPE)) {
                ServerPlayNetworking.send(player, new AstralLiftStatePayload(player.getId(), false));
            }
            markLifting(player, false);
            return;
        }
        // Equal states are skipped, so a repeated request neither resends the state nor replays
        // the start sound.
        if (lifting != isLifting(player)) {
            setLifting(player, lifting);
        }
    }

    public static void setLifting(ServerPlayer player, boolean lifting) {
        markLifting(player, lifting);
        AstralLiftStatePayload state = new AstralLiftStatePayload(player.getId(), lifting);
        if (ServerPlayNetworking.canSend(player, AstralLiftStatePayload.TYPE)) {
            ServerPlayNetworking.send(player, state);
        }
        for (ServerPlayer observer : PlayerLookup.tracking(player)) {
            // The player was sent the state above, so they are skipped here to avoid a second
            // copy.
            if (observer != player && ServerPlayNetworking.canSend(observer, AstralLiftStatePayload.TYPE)) {
                ServerPlayNetworking.send(observer, state);
            }
        }
        if (lifting) {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    CherrySounds.OVERDRIVE_LIFT_START.value(), SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    static void drain(ServerPlayer player) {
        // A crown wearer lifts without cost, matching canLift.
        if (LunarisRelics.wearsCrown(player)) {
            return;
        }
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        OverdriveState state = chest.get(CherryDataComponents.OVERDRIVE_STATE);
        if (state != null) {
            // Clamped at zero, so energy 3 becomes 0 rather than -2.
            chest.set(CherryDataComponents.OVERDRIVE_STATE,
                    state.withCosmicEnergy(Math.max(0, state.cosmicEnergy() - ENERGY_PER_SECOND)));
        }
    }
}
