/*
 * Docks a rocket on each of two pads through the player's own clicks and lets the server tick, so
 * the pads are occupied. One rocket is then moved off its pad and the other is discarded, and
 * after another twenty ticks the pad ticker must report both pads free. The dock helper sets the
 * pad item and then the rocket item in the main hand, so both placements go through the normal
 * item-use path.
 */
package com.drarivel.v1.common.block;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.entity.RocketEntity;
import com.drarivel.v1.common.item.CherryItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The pad's ticker frees it once its docked rocket has moved off it or is gone. */
class LaunchpadWatchdogTest {
    @Test
    void aPadIsFreedWhenItsRocketMovesAwayOrIsGone() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        LaunchpadBlockEntity moved = dock(player, player.blockPosition().offset(0, 0, 8));
        // The second pad sits 8 blocks east of the first, so each case has a pad and rocket of its
        // own.
        LaunchpadBlockEntity gone = dock(player, player.blockPosition().offset(8, 0, 8));
        // Twenty ticks let the ticker run while both rockets still sit on their pads, so neither
        // pad is free yet.
        host.run("tick 20");
        assertFalse(moved.isFree());
        assertFalse(gone.isFree());

        RocketEntity rocket = (RocketEntity) player.level().getEntity(moved.dockedRocket().orElseThrow());
        // A 2.5-block shift along x keeps the rocket alive but moves it off its pad.
        rocket.setPos(rocket.position().add(2.5, 0, 0));
        player.level().getEntity(gone.dockedRocket().orElseThrow()).discard();
        host.run("tick 20");
        assertTrue(moved.isFree());
        assertTrue(gone.isFree());
    }

    /**
     * Places a pad on the block below the given position, uses the rocket item on that pad's top
     * face, and returns the pad's block entity. The pad item is found through the block's registry
     * key.
     */
    private static LaunchpadBlockEntity dock(ServerPlayer player, BlockPos pad) {
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(CherryBlocks.LAUNCH_PAD))));
        Host.useOn(player, pad.below(), Direction.UP);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CherryItems.APEX1_ROCKET));
        Host.useOn(player, pad, Direction.UP);
        return (LaunchpadBlockEntity) player.level().getBlockEntity(pad);
    }
}
