package com.drarivel.v1.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.OverdriveState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A lift asked for by the client's double tap, kept by the server on the chest piece's energy until it runs dry. */
class AstralLiftTest {
    @Test
    void theLiftDrainsTheChestPieceEachSecondAndEndsWhenItRunsDry() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        // Under a roof the Overdrive upkeep does not refill what the lift drains.
        player.level().setBlock(player.blockPosition().above(3), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // apply returns a new, fused stack, and that is what gets worn; its energy is then set to
        // 7 so the drain can be counted.
        ItemStack chest = OverdriveEngine.apply(new ItemStack(CherryItems.PRESSURE_SUIT_CHESTPLATE));
        chest.set(CherryDataComponents.OVERDRIVE_STATE, OverdriveState.FUSED.withCosmicEnergy(7));
        player.setItemSlot(EquipmentSlot.CHEST, chest);

        // A double tap of jump, the second press held.
        Options keys = Minecraft.getInstance().options;
        keys.keyJump.setDown(true);
        host.run("tick 1");
        keys.keyJump.setDown(false);
        host.run("tick 2");
        keys.keyJump.setDown(true);
        host.run("tick 2");
        assertTrue(AstralLift.isLifting(player));
        // Jump stays held through these 40 ticks. The key is let go without another tick, so the
        // checks below see the lift ended by the drain alone.
        host.run("tick 40");
        keys.keyJump.setDown(false);
        // The energy falls from 7 to 2 over the 45 ticks counted since the first press.
        assertEquals(2, player.getItemBySlot(EquipmentSlot.CHEST).get(CherryDataComponents.OVERDRIVE_STATE).cosmicEnergy());
        assertFalse(AstralLift.isLifting(player));
    }
}
