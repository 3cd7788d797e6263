/*
 * Places a helium3_geyser through the player's own block use, then checks the cryo canister
 * against it twice. A first use right after placing must leave the stack at two. The player then
 * stands on the vent while the server ticks one at a time until the geyser reports an eruption at
 * the current game time. A second use after the launch must consume one canister and add a cosmic
 * helium-3 cell.
 */
package com.drarivel.v1.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.block.HeliumGeyserBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A placed geyser left to its own cycle: the canister misses while it sleeps and catches a cell when it erupts. */
class CryoCanisterItemTest {
    @Test
    void theCanisterCapturesACellFromTheEruptionThatLaunchesThePlayer() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        // The vent is two blocks south (+z) of the player's feet, so the geyser is placed by using
        // the item on the block below it.
        BlockPos vent = player.blockPosition().offset(0, 0, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(BuiltInRegistries.ITEM.getValue(CherryMod.id("helium3_geyser"))));
        Host.useOn(player, vent.below(), Direction.UP);
        // The cast assumes the placement above succeeded and left this block entity at the vent.
        HeliumGeyserBlockEntity geyser = (HeliumGeyserBlockEntity) player.level().getBlockEntity(vent);
        ItemStack canisters = new ItemStack(CherryItems.CRYO_CANISTER, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, canisters);
        Host.useOn(player, vent, Direction.UP);
        assertEquals(2, canisters.getCount());

        // The centre of the vent's top face, so the player stands on the geyser itself.
        player.snapTo(vent.getX() + 0.5, vent.getY() + 1, vent.getZ() + 0.5, 0.0F, 0.0F);
        // Standing on the vent through the first dormancy and buildup, at most 440 ticks.
        for (int tick = 0; tick < 440 && !geyser.isErupting(player.level().getGameTime()); tick++) {
            host.run("tick 1");
        }
        // Upward velocity above 0.3 is what shows the eruption launched the player; if 440 ticks
        // pass without one, this fails.
        assertTrue(player.getDeltaMovement().y > 0.3);
        Host.useOn(player, vent, Direction.UP);
        // The same stack object is still in hand, so its count drops from two to one.
        assertEquals(1, canisters.getCount());
        assertTrue(player.getInventory().contains(stack -> stack.is(CherryItems.COSMIC_HELIUM3_CELL)));
    }
}
