package com.drarivel.v1.common.item;

import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.OverdriveState;
import com.drarivel.v1.common.entity.boss.LunarisRelics;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The once-per-second upkeep for Overdriven gear in a player's inventory while the
 * player is under an open sky: regenerate durability and build cosmic energy.
 */
public final class OverdriveTicker {
    /** Durability restored per second while in an open sky. */
    public static final int REPAIR_PER_SECOND = 2;

    /** Cosmic energy gained per second while in an open sky. */
    public static final int ENERGY_PER_SECOND = 10;

    private OverdriveTicker() {}

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The server ticks 20 times a second, so this runs about once per second for every
            // online player.
            if (server.getTickCount() % 20 != 0) return;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                tickPlayer(player);
            }
        });
    }

    public static void tickPlayer(Player player) {
        // Sky access is checked once per player, so the whole inventory is serviced or skipped
        // together.
        if (!underOpenSky(player)) return;
        Inventory inventory = player.getInventory();
        // Carrying the Coreshard doubles the upkeep.
        int boost = LunarisRelics.carriesCoreshard(player) ? LunarisRelics.CORESHARD_BOOST : 1;
        // Every inventory slot is scanned, including armour and offhand where the inventory
        // exposes them.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            regenerate(inventory.getItem(i), boost);
        }
    }

    public static boolean underOpenSky(Player player) {
        Level level = player.level();
        // Dimensions without skylight never count as open sky, even where canSeeSky would be true.
        return level.dimensionType().hasSkyLight()
                && level.canSeeSky(BlockPos.containing(player.getEyePosition()));
    }

    /**
     * Applies one second of upkeep to {@code stack} if it is Overdriven.
     *
     * @return whether the stack changed (lets callers mark a container dirty)
     */
    public static boolean regenerate(ItemStack stack) {
        return regenerate(stack, 1);
    }

    /**
     * As {@link #regenerate(ItemStack)}, with both upkeep amounts multiplied by
     * {@code boost}.
     */
    public static boolean regenerate(ItemStack stack, int boost) {
        OverdriveState state = stack.get(CherryDataComponents.OVERDRIVE_STATE);
        if (state == null || !state.active()) return false;

        boolean changed = false;
        if (stack.isDamaged()) {
            // Damage is clamped at 0; example: damage 3 with boost 2 subtracts 4, leaving 0.
            stack.setDamageValue(Math.max(0, stack.getDamageValue() - REPAIR_PER_SECOND * boost));
            changed = true;
        }
        // The check comes before the addition, so energy can overshoot 1000; from 995 with boost 2
        // it reaches 1015.
        if (state.cosmicEnergy() < OverdriveState.MAX_COSMIC_ENERGY) {
            stack.set(CherryDataComponents.OVERDRIVE_STATE,
                    state.withCosmicEnergy(state.cosmicEnergy() + ENERGY_PER_SECOND * boost));
            changed = true;
        }
        return changed;
    }
}
