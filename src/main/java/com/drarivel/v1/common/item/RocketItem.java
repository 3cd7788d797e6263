package com.drarivel.v1.common.item;

import com.drarivel.v1.common.block.LaunchpadBlock;
import com.drarivel.v1.common.block.LaunchpadBlockEntity;
import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.RocketManifest;
import com.drarivel.v1.common.entity.RocketEntity;
import com.drarivel.v1.common.entity.RocketPhase;
import com.drarivel.v1.common.world.CelestialBody;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A rocket as an item: use it on a launchpad to place a {@linkplain RocketEntity rocket}
 * docked there, or on the top face of a block off Earth to place a landed one. The
 * rocket takes its fuel from the item's manifest, and placing it consumes the item.
 *
 * <p>Anywhere else placement is refused. All refusals are shown as overlay messages.
 */
public class RocketItem extends CherryItem {
    public RocketItem(Item.Properties properties) {
        super(properties, 3);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // On the client the use counts as success with no changes; all placement happens on the
        // server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        RocketManifest manifest = stack.getOrDefault(CherryDataComponents.ROCKET_MANIFEST, RocketManifest.EMPTY);
        // Turn a landed rocket to face the player.
        float yaw = player != null ? player.getYRot() + 180.0F : 0.0F;

        // On a launchpad: dock the rocket at the pad's centre.
        BlockPos centre = LaunchpadBlock.findCentre(level, context.getClickedPos());
        // findCentre can resolve a click on any pad block to the pad centre; a null centre falls
        // through to the off-Earth check.
        if (centre != null && level.getBlockEntity(centre) instanceof LaunchpadBlockEntity pad) {
            if (!pad.isFree()) {
                overlay(player, Component.translatable("message.cherry.rocket.pad_occupied"));
                return InteractionResult.FAIL;
            }
            if (!RocketEntity.hasClearance(level, pad.rocketBase())) {
                overlay(player, Component.translatable("message.cherry.rocket.no_room"));
                return InteractionResult.FAIL;
            }
            RocketEntity rocket = RocketEntity.spawn(
                    serverLevel, pad.rocketBase(), RocketPhase.DOCKED,
                    manifest.fuel(), Optional.of(GlobalPos.of(level.dimension(), centre)), RocketEntity.PAD_YAW);
            // A failed spawn leaves the item unconsumed and the pad undocked.
            if (rocket == null) {
                return InteractionResult.FAIL;
            }
            // The pad is docked only after a successful spawn, so it is never claimed by a missing
            // rocket.
            pad.dock(rocket.getUUID());
            // The item is consumed only after the rocket exists.
            stack.consume(1, player);
            return InteractionResult.SUCCESS_SERVER;
        }

        // Off Earth, on top of a block: place a landed rocket keeping the manifest's home pad.
        if (CelestialBody.offEarth(level) && context.getClickedFace() == Direction.UP) {
            // The rocket stands on the block above the clicked face, centred at its bottom.
            Vec3 base = Vec3.atBottomCenterOf(context.getClickedPos().above());
            if (!RocketEntity.hasClearance(level, base)) {
                overlay(player, Component.translatable("message.cherry.rocket.no_room"));
                return InteractionResult.FAIL;
            }
            RocketEntity rocket = RocketEntity.spawn(
                    serverLevel, base, RocketPhase.LANDED, manifest.fuel(), manifest.homePad(), yaw);
            if (rocket == null) {
                return InteractionResult.FAIL;
            }
            stack.consume(1, player);
            return InteractionResult.SUCCESS_SERVER;
        }

        // Reached for non-pad blocks on Earth, or any face other than the top.
        overlay(player, Component.translatable("message.cherry.rocket.place_on_pad"));
        return InteractionResult.FAIL;
    }

    private static void overlay(Player player, Component message) {
        // Overlay messages go only to server players; a null player gets none.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendOverlayMessage(message);
        }
    }
}
