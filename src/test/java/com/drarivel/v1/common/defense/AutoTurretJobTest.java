/*
 * Runs a turret through a live server. The owner places it from the hotbar, and a second player is
 * turned away. Through the panel the owner shift-clicks the gun and magazines in from the main
 * inventory. Then the ticking turret holds fire while a villager blocks the line, and fires once
 * it steps aside. The spawn helper puts mobs at y -60, level with the turret.
 */
package com.drarivel.v1.common.defense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.block.CherryBlocks;
import com.drarivel.v1.common.item.CherryItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A player places a powered turret and loads it through its panel; it holds fire past a villager and kills a zombie. */
class AutoTurretJobTest {
    @Test
    void placedAndLoadedTurretKillsTheHostileSparesTheVillagerAndRefusesAStranger() {
        Host host = Host.start(message -> {
        });
        ServerPlayer owner = host.player();
        ServerLevel level = owner.level();
        Inventory inventory = owner.getInventory();
        BlockPos floor = new BlockPos(4, -61, 0);
        BlockPos at = floor.above();
        // The redstone block on the turret's west side is what makes it a powered turret.
        level.setBlock(at.relative(Direction.WEST), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);

        inventory.setItem(inventory.getSelectedSlot(), new ItemStack(BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(CherryBlocks.AUTO_TURRET))));
        // Slots 9 and 10 lie outside the hotbar, so only the quick-move loop below can bring the
        // gun and magazines into the turret.
        inventory.setItem(9, new ItemStack(CherryItems.CR14));
        inventory.setItem(10, new ItemStack(CherryItems.CR14_MAGAZINE, 2));
        // Using the item on the floor's top face places the turret one block up, at at.
        Host.useOn(owner, floor, Direction.UP);
        assertTrue(level.getBlockState(at).is(CherryBlocks.AUTO_TURRET));

        // A stranger may neither open nor break it; the owner opens it and shift-clicks the gun, then the magazines, in.
        ServerPlayer stranger = host.joinAnother("Stranger");
        // Ownership is enforced on both use and break: the stranger gets no menu, breakBlock
        // returns false, and the turret stays in place.
        Host.useOn(stranger, at, Direction.UP);
        assertNull(stranger.containerMenu);
        assertFalse(Host.breakBlock(stranger, at));
        assertTrue(level.getBlockState(at).is(CherryBlocks.AUTO_TURRET));
        Host.useOn(owner, at, Direction.UP);
        AbstractContainerMenu panel = owner.containerMenu;
        assertTrue(panel instanceof AutoTurretMenu);
        // Every occupied player slot in the panel is shift-clicked, and afterwards the turret's
        // gun must be the CR14.
        for (int index = AutoTurretMenu.PLAYER_START; index < AutoTurretMenu.PLAYER_END; index++) {
            if (panel.getSlot(index).hasItem()) {
                panel.quickMoveStack(owner, index);
            }
        }
        AutomaticTurretBlockEntity turret = (AutomaticTurretBlockEntity) level.getBlockEntity(at);
        assertTrue(turret.gun().is(CherryItems.CR14));

        // While a villager stands in the line of fire the turret holds; once it steps aside the zombie is shot dead.
        LivingEntity zombie = spawn(level, EntityType.ZOMBIE, 12.5, 0.5);
        LivingEntity villager = spawn(level, EntityType.VILLAGER, 8.5, 0.5);
        host.run("tick 60");
        assertTrue(zombie.isAlive());
        assertEquals(0, turret.shots());
        // Moving the villager six blocks along z clears the line of fire.
        villager.snapTo(8.5, -60.0, 6.5, 0.0F, 0.0F);
        host.run("tick 200");

        assertFalse(zombie.isAlive());
        assertTrue(turret.shots() > 0);
        // Full health shows that no shot hit the villager.
        assertEquals(villager.getMaxHealth(), villager.getHealth());
    }

    private static LivingEntity spawn(ServerLevel level, EntityType<? extends LivingEntity> type, double x, double z) {
        // The mob is created with reason SPAWN_ITEM_USE and only appears in the world once
        // addFreshEntity is called.
        LivingEntity entity = type.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        entity.snapTo(x, -60.0, z, 0.0F, 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }
}
