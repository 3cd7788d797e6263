/*
 * Places a security robot on the server, in the block next to the clicked face. It first checks
 * that her spawn box is free of collisions, failing with a "no room" overlay if not. Then it
 * creates her, turns her toward the player, deploys her with the player as deployer and that block
 * as post, adds her to the level, reports the terminal link deploy resolved, and consumes one
 * item.
 */
package com.drarivel.v1.common.entity.robot;

import com.drarivel.v1.common.entity.CherryEntities;
import com.drarivel.v1.common.item.CherryItem;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * The Security Robot deployer. Using it on a block face places the robot there, deployed by the using
 * player, and consumes one item.
 */
public class SecurityRobotItem extends CherryItem {

    public SecurityRobotItem(final Item.Properties properties, final int loreLines) {
        super(properties, loreLines);
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        final Level level = context.getLevel();
        // The client only returns success; all placement happens on the server branch below.
        if (!(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        final Player player = context.getPlayer();
        // The post is the neighbouring block, e.g. clicking the top face of a block at y=64 places
        // her at y=65.
        final BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        final EntityType<SecurityRobotEntity> type = CherryEntities.SECURITY_ROBOT;

        // Refuse to place her where she would collide.
        if (!level.noCollision(type.getSpawnAABB(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5))) {
            if (player instanceof ServerPlayer sp) {
                sp.sendOverlayMessage(Component.translatable("message.cherry.security_robot.no_room"));
            }
            return InteractionResult.FAIL;
        }

        final SecurityRobotEntity robot = type.create(server, EntitySpawnReason.SPAWN_ITEM_USE);
        // If creation fails, nothing is placed and the item is not consumed.
        if (robot == null) {
            return InteractionResult.FAIL;
        }

        // Adding 180 degrees to the player's yaw makes her face the player; with no player she
        // faces yaw 0.
        final float yaw = player != null ? player.getYRot() + 180.0F : 0.0F;
        robot.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0.0F);
        robot.setYHeadRot(yaw);
        robot.setYBodyRot(yaw);
        // Deploying before addFreshEntity means her post, deployer and terminal link are set
        // before she first ticks, and the link message below can read them.
        robot.deploy(player != null ? Optional.of(player.getUUID()) : Optional.<UUID>empty(), pos);
        server.addFreshEntity(robot);

        // Report the terminal link that deploy resolved.
        if (player instanceof ServerPlayer sp) {
            sp.sendOverlayMessage(robot.linkedTerminal()
                    .map(terminal -> Component.translatable("message.cherry.security_robot.linked",
                            terminal.toShortString()))
                    .orElseGet(() -> Component.translatable("message.cherry.security_robot.unlinked")));
        }

        context.getItemInHand().consume(1, player);
        return InteractionResult.SUCCESS_SERVER;
    }
}
