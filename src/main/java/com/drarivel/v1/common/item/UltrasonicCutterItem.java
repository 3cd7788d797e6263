package com.drarivel.v1.common.item;

import com.drarivel.v1.common.block.LunarBlocks;
import com.drarivel.v1.common.registry.CherryParticles;
import com.drarivel.v1.common.registry.CherrySounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Ultrasonic Cutter: held in use on a {@linkplain LunarBlocks#REGOLITH_CORE_ORE regolith core ore}, it sweeps its
 * tone across the band, and the release decides. Released in tune ({@link ResonanceTuning#isLocked}) it cuts the
 * {@linkplain CherryItems#LUNAR_REGOLITH_CORE core} free; out of tune the ore shatters and the core is lost. Either
 * way the ore is gone and the cutter wears by one.
 */
public class UltrasonicCutterItem extends CherryItem {
    /** Held until released. */
    public static final int USE_DURATION = 72_000;

    public UltrasonicCutterItem(Item.Properties properties) {
        super(properties, 2);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only an aimed ore starts the cut, so the hum and the gauge never run at nothing.
        if (aimedOre(player) == null) return InteractionResult.PASS;
        // Starting the use keeps the item in use until the player lets go, and releaseUsing then
        // settles the cut.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72,000 ticks is an hour at 20 ticks a second, so the use only ends when the player
        // releases it.
        return USE_DURATION;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // Only the server settles the cut, and only for a player, because the pick and the
        // inventory need one.
        if (!(level instanceof ServerLevel server) || !(entity instanceof Player player)) return false;
        // The ore is the one under the crosshair at release; looking away first cuts nothing.
        BlockPos ore = aimedOre(player);
        if (ore == null) return false;
        // The ore is cleared before tuning is read, so it is gone whichever way the release lands.
        server.setBlock(ore, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // Tuning is read at the game time of the release tick.
        if (ResonanceTuning.isLocked(ore, server.getGameTime())) {
            server.playSound(null, ore, CherrySounds.CUTTER_RESONANCE.value(), SoundSource.PLAYERS, 1f, 1f);
            ItemStack core = new ItemStack(CherryItems.LUNAR_REGOLITH_CORE);
            // A core that does not fit is dropped at the player, so it is never lost.
            if (!player.getInventory().add(core)) {
                player.drop(core, false, Prediction.SERVER_ONLY);
            }
        } else {
            server.playSound(null, ore, CherrySounds.REGOLITH_CORE_SHATTER.value(), SoundSource.BLOCKS, 1f, 1f);
            Vec3 centre = Vec3.atCenterOf(ore);
            // Sixteen dust particles, spread 0.3 on each axis around the block centre, at speed
            // 0.05.
            server.sendParticles(CherryParticles.REGOLITH_DUST, centre.x, centre.y, centre.z, 16, 0.3, 0.3, 0.3, 0.05);
        }
        // Wear goes to the slot of the hand that held the use, so an off-hand cutter wears its own
        // stack.
        stack.hurtAndBreak(1, player,
                player.getUsedItemHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        return true;
    }

    /** The regolith core ore under the player's crosshair within interaction range, or {@code null}. */
    static @Nullable BlockPos aimedOre(Player player) {
        // The same pick the client's gauge and hum use, so the server cuts the ore the player sees
        // tuned.
        HitResult hit = player.pick(player.blockInteractionRange(), 0.0F, false);
        // A miss is still a BlockHitResult, with type MISS, so the type check is what keeps a miss
        // from counting as a hit.
        return hit instanceof BlockHitResult blockHit
                && hit.getType() == HitResult.Type.BLOCK
                && player.level().getBlockState(blockHit.getBlockPos()).is(LunarBlocks.REGOLITH_CORE_ORE)
                ? blockHit.getBlockPos() : null;
    }
}
