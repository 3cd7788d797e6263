/*
 * Checks that switching bodies with the /cherry command rescales a player's gravity and fall
 * damage multiplier by one factor per body. It also checks that a creature spawned from an egg on
 * Mars carries the same gravity modifier, and that Earth removes the modifier instead of leaving
 * it at zero.
 */
package com.drarivel.v1.common.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarivel.v1.common.entity.fauna.SeleniteStalkerEntity;
import com.drarivel.v1.common.item.FaunaItems;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Gravity and fall damage follow the body the player travels to, and a creature hatched there. */
class LunarGravityJobTest {
    @Test
    void eachBodyScalesGravityAndEarthTakesItOff() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        // Baselines are read before any travel; every later check compares against these, not
        // against the previous body's values.
        double gravity = player.getAttributeValue(Attributes.GRAVITY);
        double fall = player.getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER);

        host.run("/cherry moon");
        assertScaled(player, gravity, fall, 1.0 / 6.0);
        // Mars expects 0.38 of the baseline, not 0.38 of the Moon value, so the Mars modifier has
        // to replace the Moon one rather than stack on it.
        host.run("/cherry mars");
        assertScaled(player, gravity, fall, 0.38);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FaunaItems.SELENITE_STALKER_SPAWN_EGG));
        Host.useOn(player, player.blockPosition().below(), Direction.UP);
        // If no stalker spawned within two blocks of the player, get(0) throws and the test fails.
        LivingEntity stalker = player.level().getEntitiesOfClass(SeleniteStalkerEntity.class,
                player.getBoundingBox().inflate(2), entity -> true).get(0);
        // The modifier amount is the factor minus one: 0.38 − 1 = −0.62.
        assertEquals(0.38 - 1.0,
                stalker.getAttribute(Attributes.GRAVITY).getModifier(LunarGravity.GRAVITY_MODIFIER).amount(), 1e-9);

        host.run("/cherry earth");
        assertScaled(player, gravity, fall, 1.0);
        assertNull(player.getAttribute(Attributes.GRAVITY).getModifier(LunarGravity.GRAVITY_MODIFIER));
    }

    private static void assertScaled(LivingEntity entity, double gravity, double fall, double factor) {
        assertEquals(gravity * factor, entity.getAttributeValue(Attributes.GRAVITY), 1e-9);
        assertEquals(fall * factor, entity.getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER), 1e-9);
    }
}
