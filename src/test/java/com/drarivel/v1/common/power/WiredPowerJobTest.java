/*
 * Drives a started game through Host. The player places an automatic turret from the held item,
 * then uses it empty-handed to open its panel. The test then ticks the world and checks the
 * turret's buffer and the panel's power line, first with nothing beside it and then with a
 * redstone block placed next to it. The steps must run in this order: the hand is cleared between
 * the two uses.
 */
package com.drarivel.v1.common.power;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarivel.v1.common.block.CherryBlocks;
import com.drarivel.v1.common.compat.ouka.OukaGridLink;
import com.drarivel.v1.common.defense.AutoTurretMenu;
import com.drarivel.v1.common.defense.AutomaticTurretBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Without OUKA a placed turret has no power until a redstone block beside it fills its buffer for free. */
class WiredPowerJobTest {
    @Test
    void redstoneBesideATurretFillsItsBufferAndItsPanelSaysSo() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        ServerLevel level = player.level();
        Inventory inventory = player.getInventory();
        BlockPos floor = new BlockPos(4, -61, 0);
        // The turret is placed on top of the floor block, so it lands one block above.
        BlockPos at = floor.above();
        // The held item is found through the turret block's registry id.
        inventory.setItem(inventory.getSelectedSlot(), new ItemStack(BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(CherryBlocks.AUTO_TURRET))));
        Host.useOn(player, floor, Direction.UP);
        AutomaticTurretBlockEntity turret = (AutomaticTurretBlockEntity) level.getBlockEntity(at);
        // With an empty hand, the second use on the turret opens its panel and does not place
        // again, so containerMenu below is the turret's menu.
        inventory.setItem(inventory.getSelectedSlot(), ItemStack.EMPTY);
        Host.useOn(player, at, Direction.UP);
        AutoTurretMenu panel = (AutoTurretMenu) player.containerMenu;

        host.run("tick 5");
        // The OUKA link is absent here, so only the wired path can feed the turret.
        assertEquals(GridLinkState.ABSENT, OukaGridLink.state());
        assertEquals(0L, turret.power().buffer().stored());
        // The expected texts are the translation keys, as the panel's line reads in this run.
        assertEquals("cherry.power.status.no_power_no_ouka", panel.powerLine().getString());

        // The redstone block goes on the turret's west side.
        level.setBlock(at.relative(Direction.WEST), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        host.run("tick 5");
        // Five ticks with the block beside it should store exactly five intakes, one per tick.
        assertEquals(5 * turret.power().buffer().intake(), turret.power().buffer().stored());
        assertEquals("cherry.power.status.wired", panel.powerLine().getString());
    }
}
