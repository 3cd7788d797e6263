/*
 * Places a turret by calling ItemStack.useOn on a bare level, with no running server, using an
 * item whose TURRET_SLOT component already holds a CR14 and a reserve. The checks then read the
 * placed block entity's gun, reserve and owner, and the count left on the stack.
 */
package com.drarivel.v1.common.defense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.block.CherryBlocks;
import com.drarivel.v1.common.block.LunarBlocks;
import com.drarivel.v1.common.component.CherryDefenseAndTransitComponents;
import com.drarivel.v1.common.firearm.FirearmTypes;
import com.drarivel.v1.common.item.CherryItems;
import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** A turret item that carries its gun and reserve places a turret holding them. */
class AutoTurretPlacementTest {
    @Test
    void placedTurretTakesTheGunAndReserveFromItsItem() {
        ServerLevel level = new ServerLevel();
        BlockPos floor = new BlockPos(0, 64, 0);
        level.setBlock(floor, LunarBlocks.LUNAR_STONE.defaultBlockState(), Block.UPDATE_ALL);
        // A player built by hand with permission set 0; it serves only as the placer, and its UUID
        // is expected to become the owner.
        ServerPlayer player = new ServerPlayer(new MinecraftServer(), level,
                new GameProfile(UUID.randomUUID(), "Warden"), new PermissionSet(0));

        // A stack of two, so the final check can show that exactly one item was used.
        ItemStack turret = new ItemStack(BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(CherryBlocks.AUTO_TURRET)), 2);
        ItemStack gun = new ItemStack(CherryItems.CR14);
        // The reserve is set to twice the CR14's capacity; the two float arguments are passed as
        // they stand and are not checked.
        turret.set(CherryDefenseAndTransitComponents.TURRET_SLOT, new TurretSlotComponent(
                Optional.of(ItemStackTemplate.fromNonEmptyStack(gun)), FirearmTypes.CR14.capacity() * 2, 30.0F, 10.0F));
        // The hit is on the stone's top face at (0.5, 65.0, 0.5), so the turret goes into the
        // block above the floor.
        InteractionResult result = turret.useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, turret,
                new BlockHitResult(new Vec3(0.5, 65.0, 0.5), Direction.UP, floor, false)));

        BlockPos placed = floor.above();
        assertEquals(InteractionResult.SUCCESS, result);
        assertTrue(level.getBlockState(placed).is(CherryBlocks.AUTO_TURRET));
        AutomaticTurretBlockEntity mounted = (AutomaticTurretBlockEntity) level.getBlockEntity(placed);
        assertTrue(mounted.gun().is(CherryItems.CR14));
        // The reserve carries over unchanged from the item's component.
        assertEquals(FirearmTypes.CR14.capacity() * 2, mounted.reserve());
        // The owner is taken from the player in the use context.
        assertEquals(Optional.of(player.getUUID()), mounted.owner());
        assertEquals(1, turret.getCount());
    }
}
