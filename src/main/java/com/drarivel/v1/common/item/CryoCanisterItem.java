package com.drarivel.v1.common.item;

import com.drarivel.v1.common.block.HeliumGeyserBlockEntity;
import com.drarivel.v1.common.registry.CherryParticles;
import com.drarivel.v1.common.registry.CherrySounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * The Cryo-Canister — a capture tool. Right-click a Helium Geyser to draw
 * off a {@linkplain CherryItems#COSMIC_HELIUM3_CELL Cosmic Helium-3} cell
 * and consume one canister.
 *
 * <p>The capture only succeeds while the geyser is erupting. A miss costs
 * nothing.
 */
public class CryoCanisterItem extends CherryItem {

    /**
     * Always tier 2; the properties come from CherryItems.
     */
    public CryoCanisterItem(Item.Properties properties) {
        super(properties, 2);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The geyser check comes first, so clicks on any other block PASS and leave normal block
        // use alone.
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!(level.getBlockEntity(pos) instanceof HeliumGeyserBlockEntity geyser)) {
            return InteractionResult.PASS;
        }
        if (!(level instanceof ServerLevel server)) {
            // The client cannot see whether the geyser is erupting, so it reports success and
            // leaves the result to the server.
            return InteractionResult.SUCCESS; // client mirror only swings the arm
        }
        // FAIL on a miss only stops further handling; the canister is not consumed.
        return capture(server, pos, geyser, context.getPlayer(), context.getItemInHand())
                ? InteractionResult.SUCCESS_SERVER : InteractionResult.FAIL;
    }

    /**
     * Resolves one use: on an erupting geyser, spends a canister and hands
     * out a cell; otherwise plays the miss sound.
     */
    public static boolean capture(ServerLevel level, BlockPos pos,
                                  HeliumGeyserBlockEntity geyser,
                                  Player player, ItemStack canister) {
        // A miss plays only a sound. Neither the canister nor the geyser state is touched.
        if (!geyser.isErupting(level.getGameTime())) {
            level.playSound(null, pos, CherrySounds.CRYO_MISS.value(), SoundSource.PLAYERS, 0.8f, 1f);
            return false;
        }
        ItemStack cell = new ItemStack(CherryItems.COSMIC_HELIUM3_CELL);
        if (player != null) {
            // Consuming with a player skips the shrink for players with infinite materials, such
            // as creative mode.
            canister.consume(1, player);
            // A cell that does not fit in the inventory is dropped at the player, so it is never
            // lost.
            if (!player.getInventory().add(cell)) {
                player.drop(cell, false, Prediction.SERVER_ONLY);
            }
        } else {
            // With no player, the canister always shrinks and the cell pops out above the geyser.
            canister.shrink(1);
            Block.popResource(level, pos.above(), cell);
        }
        level.playSound(null, pos, CherrySounds.CRYO_CAPTURE.value(), SoundSource.PLAYERS, 1f, 1f);
        level.sendParticles(
                CherryParticles.PLASMA_WISP,
                pos.getX() + 0.5, pos.getY() + 1.4, pos.getZ() + 0.5,
                20, 0.15, 0.4, 0.15, 0.02);
        return true;
    }
}
