package com.drarivel.v1.common.compat.ouka;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarivel.v1.common.block.CherryBlocks;
import com.drarivel.v1.common.defense.AutoTurretMenu;
import com.drarivel.v1.common.defense.AutomaticTurretBlockEntity;
import com.ouka.v1.industry.energy.GridService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** With OUKA 1.2.0 installed the link is LINKED at start, and an unwired turret in a pylon's reach is fed by the grid. */
class OukaGridLinkJobTest {
    @Test
    void linkedGridFeedsAnUnwiredTurretOnlyInAPylonsReach() {
        // Set before Host.start, because the mod list and the link's version check are read at
        // server start.
        System.setProperty("fabric.addMods", "src/test/resources/ouka/1.2.0");
        List<String> logged = new ArrayList<>();
        // The logger is swapped in before start so the one start-up line is captured.
        OukaGridLink.log = logged::add;
        Host host = Host.start(message -> {
        });
        assertEquals(List.of("CHERRY OUKA GRID: LINKED (ouka 1.2.0, reach 16)"), logged);

        ServerPlayer player = host.player();
        ServerLevel level = player.level();
        Inventory inventory = player.getInventory();
        BlockPos at = new BlockPos(4, -60, 0);
        inventory.setItem(inventory.getSelectedSlot(), new ItemStack(BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(CherryBlocks.AUTO_TURRET))));
        Host.useOn(player, at.below(), Direction.UP);
        AutomaticTurretBlockEntity turret = (AutomaticTurretBlockEntity) level.getBlockEntity(at);
        // An empty hand makes the next use open the turret's panel instead of placing another
        // block.
        inventory.setItem(inventory.getSelectedSlot(), ItemStack.EMPTY);
        Host.useOn(player, at, Direction.UP);
        AutoTurretMenu panel = (AutoTurretMenu) player.containerMenu;

        // Out of every pylon's reach it gets nothing and its panel names the reach.
        GridService.addPylon(level, at.relative(Direction.EAST, 40));
        host.run("tick 5");
        assertEquals(0L, turret.power().buffer().stored());
        // The no-power line carries the reach, 16, the same value as the start-up log.
        assertEquals("cherry.power.status.no_power[16]", panel.powerLine().getString());

        // A pylon in reach: the grid gives the port its demand, one intake, every tick; the panel says GRID once the
        // reach check comes round.
        GridService.addPylon(level, at.relative(Direction.EAST, 10));
        host.run("tick 40");
        // Stored started at 0, so forty ticks of one intake each give exactly 40 intakes; an
        // intake of 5 would give 200.
        assertEquals(40 * turret.power().buffer().intake(), turret.power().buffer().stored());
        assertEquals("cherry.power.status.grid", panel.powerLine().getString());
    }
}
