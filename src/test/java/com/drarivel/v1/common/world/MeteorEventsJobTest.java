/*
 * Puts a suited player on the Moon and advances time 20 ticks at a step until a meteor appears
 * within 200 blocks or the wait runs past the longest interval. It then checks the wait against
 * the shortest interval, the strike site's horizontal distance from the player, and that the block
 * at the site is in the meteor-replaceable tag.
 */
package com.drarivel.v1.common.world;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.entity.MeteorEntity;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.registry.CherryTags;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A suited player waiting on the Moon is struck within the strike interval, on a site near them. */
class MeteorEventsJobTest {
    @Test
    void aPlayerOnTheMoonIsStruckWithinTheInterval() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(CherryItems.PRESSURE_SUIT_HELMET));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(CherryItems.PRESSURE_SUIT_CHESTPLATE));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(CherryItems.PRESSURE_SUIT_LEGGINGS));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(CherryItems.PRESSURE_SUIT_BOOTS));
        host.run("/cherry moon");

        // A meteor flies for 60 ticks, so looking every 20 ticks sees each one.
        List<MeteorEntity> meteors = List.of();
        int waited = 0;
        // The loop keeps stepping while waited is at most MAX_INTERVAL_TICKS + 40, so it can
        // overshoot that bound by up to 20 ticks before giving up.
        while (meteors.isEmpty() && waited <= MeteorEvents.MAX_INTERVAL_TICKS + 40) {
            host.run("tick 20");
            waited += 20;
            meteors = player.level().getEntitiesOfClass(MeteorEntity.class, player.getBoundingBox().inflate(200),
                    meteor -> true);
        }
        // waited only grows in steps of 20, so it is measured at the end of the step in which the
        // meteor appeared.
        assertTrue(!meteors.isEmpty() && waited >= MeteorEvents.MIN_INTERVAL_TICKS, "waited " + waited);
        BlockPos surface = meteors.get(0).surface();
        double distance = Vec3.atBottomCenterOf(surface).subtract(player.position()).horizontalDistance();
        // One block of slack each way allows for comparing the block's bottom centre against the
        // player's exact position.
        assertTrue(distance >= MeteorEvents.MIN_DISTANCE - 1 && distance <= MeteorEvents.MAX_DISTANCE + 1);
        assertTrue(player.level().getBlockState(surface).is(CherryTags.METEOR_REPLACEABLE));
    }
}
