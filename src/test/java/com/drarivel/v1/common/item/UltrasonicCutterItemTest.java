package com.drarivel.v1.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.CherryMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The cutter held on an aimed ore and let go: inside the resonance lock it frees a core, outside it shatters the ore. */
class UltrasonicCutterItemTest {
    @Test
    void aReleaseInTuneHarvestsTheCoreAndOutOfTuneShattersTheOre() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        ServerLevel level = (ServerLevel) player.level();
        BlockPos ore = player.blockPosition().offset(0, 0, 2);
        // Looking down at the ore's middle from the eyes, two blocks ahead.
        player.setXRot((float) Math.toDegrees(Math.atan2(player.getEyeY() - (ore.getY() + 0.5), 2.0)));
        ItemStack cutter = new ItemStack(CherryItems.ULTRASONIC_CUTTER);

        cut(host, player, ore, cutter, true);
        assertTrue(level.getBlockState(ore).isAir());
        assertTrue(player.getInventory().contains(stack -> stack.is(CherryItems.LUNAR_REGOLITH_CORE)));

        // The inventory is cleared so the check below sees only what the second cut yields.
        player.getInventory().clearContent();
        cut(host, player, ore, cutter, false);
        assertTrue(level.getBlockState(ore).isAir());
        assertFalse(player.getInventory().contains(stack -> stack.is(CherryItems.LUNAR_REGOLITH_CORE)));
        // Each cut wears the cutter by one point, in tune or not, so two cuts leave damage 2.
        assertEquals(2, cutter.getDamageValue());
    }

    /** Places the ore, starts the cut and lets go on the first tick that is (or is not) inside the lock. */
    private static void cut(Host host, ServerPlayer player, BlockPos ore, ItemStack cutter, boolean locked) {
        // Each cut leaves air behind, so the ore is placed again first.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.getValue(CherryMod.id("regolith_core_ore"))));
        Host.useOn(player, ore.below(), Direction.UP);
        player.setItemInHand(InteractionHand.MAIN_HAND, cutter);
        cutter.use(player.level(), player, InteractionHand.MAIN_HAND);
        // The wait is bounded at two periods. If the wanted state never comes, the release still
        // happens and the checks decide.
        for (int tick = 0; tick < 2 * ResonanceTuning.PERIOD_TICKS
                && ResonanceTuning.isLocked(ore, player.level().getGameTime()) != locked; tick++) {
            host.run("tick 1");
        }
        player.releaseUsingItem();
    }
}
