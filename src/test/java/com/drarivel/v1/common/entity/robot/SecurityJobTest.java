/*
 * Places a terminal, claims it with the admin's first click and enrols a nearby friend with the
 * second. Then the admin deploys a robot that links to that terminal. Over the next ticks the
 * robot stuns a stranger but not the enrolled friend, and its idle counter stays under the patrol
 * limit. The clicks must happen in this order, because the first bare-hand click claims and the
 * next one enrols.
 */
package com.drarivel.v1.common.entity.robot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.block.SecurityTerminalBlockEntity;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.registry.CherryMobEffects;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A terminal placed, claimed and shared with a friend; a robot deployed by it stuns a stranger and spares the friend. */
class SecurityJobTest {
    @Test
    void aClaimedTerminalEnrolsAFriendAndItsRobotStunsAStranger() {
        Host host = Host.start(message -> {
        });
        ServerPlayer admin = host.player();
        ServerLevel level = admin.level();
        BlockPos ground = admin.blockPosition().below();
        BlockPos terminalPos = ground.offset(2, 1, 0);
        // The console item is looked up by its registry id rather than through an item constant.
        admin.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.getValue(CherryMod.id("astraea_seal_console"))));
        // Clicking the top face two blocks east puts the terminal one block up, at terminalPos.
        Host.useOn(admin, ground.offset(2, 0, 0), Direction.UP);
        SecurityTerminalBlockEntity terminal = (SecurityTerminalBlockEntity) level.getBlockEntity(terminalPos);

        // The first bare-hand click claims it; the next enrols the friend standing beside it.
        Host.useOn(admin, terminalPos, Direction.WEST);
        assertEquals(Optional.of(admin.getUUID()), terminal.administrator());
        ServerPlayer friend = host.joinAnother("Friend");
        // The friend stands in the block east of the terminal, at its centre, where the admin's
        // next click finds them.
        friend.snapTo(terminalPos.getX() + 1.5, terminalPos.getY(), terminalPos.getZ() + 0.5, 0.0F, 0.0F);
        Host.useOn(admin, terminalPos, Direction.WEST);
        assertTrue(terminal.isMember(friend.getUUID()));

        admin.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CherryItems.SECURITY_ROBOT));
        // The robot is placed two blocks west, on the other side of the admin from the terminal.
        Host.useOn(admin, ground.offset(-2, 0, 0), Direction.UP);
        SecurityRobotEntity robot = level.getEntitiesOfClass(SecurityRobotEntity.class,
                admin.getBoundingBox().inflate(4.0)).getFirst();
        // The robot links to the terminal's position when it is deployed.
        assertEquals(Optional.of(terminalPos), robot.linkedTerminal());

        ServerPlayer stranger = host.joinAnother("Stranger");
        // Six blocks north (-z) of the robot, in range for a stun within 60 ticks.
        stranger.snapTo(robot.getX(), robot.getY(), robot.getZ() - 6.0, 0.0F, 0.0F);
        host.run("tick 60");
        // After 60 ticks the stranger is stunned and the enrolled friend, nearer the terminal, is
        // not.
        assertTrue(stranger.hasEffect(CherryMobEffects.EM_STUNNED));
        assertFalse(friend.hasEffect(CherryMobEffects.EM_STUNNED));
        // Deployed, she is never counted idle, so her patrol may still start after her first 100 ticks.
        host.run("tick 60");
        // After 120 ticks in all, the no-action counter is still below IDLE_LIMIT.
        assertTrue(robot.getNoActionTime() < RobotPatrolGoal.IDLE_LIMIT);
    }
}
