package com.drarivel.v1.common.item;

import com.drarivel.v1.common.entity.boss.BlackHoleEntity;
import com.drarivel.v1.common.entity.boss.GravitonOrbEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The Graviton Siphon, a Lunaris relic: use throws a {@linkplain GravitonOrbEntity graviton orb} that opens a black
 * hole sparing its thrower.
 */
public class GravitonSiphonItem extends CherryItem {
    /** The orb's whole fuse plus the black hole's life, so one throw's hole closes before the next orb flies. */
    public static final int COOLDOWN_TICKS = GravitonOrbEntity.LIFETIME + BlackHoleEntity.LIFETIME;

    public GravitonSiphonItem(Item.Properties properties, int hintLines) {
        super(properties, hintLines);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client only swings the arm; the orb is spawned on the server.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        // The orb is created on the server only and spawns into the world from there.
        GravitonOrbEntity.fire(server, player);
        // The cooldown is set only after a throw has fired. It is keyed to the held stack, and its
        // length comes from the two entity lifetimes.
        player.getCooldowns().addCooldown(player.getItemInHand(hand), COOLDOWN_TICKS);
        // Counts as done on the server, so the use does not fall through.
        return InteractionResult.SUCCESS_SERVER;
    }
}
