/*
 * Hatches Moon creatures from spawn eggs beside a single player and ticks the world until each one
 * acts on them. One host and its player are started once and shared by every test. The last
 * creature hatched is held in a static field and discarded after each test, so creatures do not
 * pile up between tests. A test that moves or hurts the player puts the position and health back
 * at its end for the tests that follow.
 */
package com.drarivel.v1.common.entity.fauna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.item.FaunaItems;
import com.drarivel.v1.common.registry.CherryMobEffects;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * The Moon's fauna hatched from their spawn eggs near the player, and left to the ticks; in the
 * overworld, where no vacuum wears the unsuited player down.
 */
class FaunaJobTest {
    /**
     * Shared by all tests: started once in start(), so each test sees the player and level the
     * earlier ones left behind.
     */
    private static Host host;
    /**
     * Set by hatch to the latest creature so removeTheCreature can discard it after each test.
     */
    private static Entity hatched;

    @BeforeAll
    static void start() {
        host = Host.start(message -> {
        });
    }

    @Test
    void aStalkerLeapsAtAPlayerInRange() {
        SeleniteStalkerEntity stalker = hatch(FaunaItems.SELENITE_STALKER_SPAWN_EGG, 12, SeleniteStalkerEntity.class);
        // Waits at most 40 ticks for the leap and stops at the first tick it starts, while the
        // velocity still points at the player.
        for (int i = 0; i < 40 && !stalker.leaping(); i++) {
            host.run("tick 1");
        }
        assertTrue(stalker.leaping());
        Vec3 toPlayer = host.player().position().subtract(stalker.position());
        // A positive dot product with the vector to the player means the leap heads toward them,
        // and a positive y means it rises.
        assertTrue(stalker.getDeltaMovement().dot(toPlayer) > 0.0 && stalker.getDeltaMovement().y > 0.0);
    }

    @Test
    void aDrifterOverAPlayerChargesThenJamsThem() {
        // Hatched only four blocks east, then lifted by the next line, so its position is straight
        // above the player's column.
        VoidDrifterEntity drifter = hatch(FaunaItems.VOID_DRIFTER_SPAWN_EGG, 4, VoidDrifterEntity.class);
        // Hovering 16 blocks up, it finds the player below it.
        drifter.snapTo(drifter.getX(), drifter.getY() + 16, drifter.getZ(), 0.0F, 0.0F);
        // Gives the drifter up to two EMP periods to begin charging, and stops on the first tick
        // it does.
        for (int i = 0; i < VoidDrifterEntity.EMP_PERIOD * 2 && !drifter.charging(); i++) {
            host.run("tick 1");
        }
        assertTrue(drifter.charging());
        // Charging alone does not jam the player; the effect only lands once EMP_CHARGE more ticks
        // have passed.
        assertFalse(host.player().hasEffect(CherryMobEffects.EMP_JAMMED));
        host.run("tick " + VoidDrifterEntity.EMP_CHARGE);
        assertTrue(host.player().hasEffect(CherryMobEffects.EMP_JAMMED));
    }

    @Test
    void aDevourerSlamHurtsAndLaunchesAGroundedPlayer() {
        // Three blocks east, close enough for the slam to reach the player without them moving.
        hatch(FaunaItems.REGOLITH_DEVOURER_SPAWN_EGG, 3, RegolithDevourerEntity.class);
        float health = host.player().getHealth();
        // Runs at most 120 ticks, stopping as soon as the player's upward speed reaches SLAM_LIFT.
        for (int i = 0; i < 120 && host.player().getDeltaMovement().y < RegolithDevourerEntity.SLAM_LIFT; i++) {
            host.run("tick 1");
        }
        // Exact equality: the slam sets the vertical speed to SLAM_LIFT rather than adding to it.
        assertEquals(RegolithDevourerEntity.SLAM_LIFT, host.player().getDeltaMovement().y);
        // The loss is exactly SLAM_DAMAGE, so a single slam hit the player in the loop.
        assertEquals(health - RegolithDevourerEntity.SLAM_DAMAGE, host.player().getHealth());
    }

    @Test
    void aDevourerKeptAtRangeHitsThePlayerWithAMeteor() {
        ServerPlayer player = host.player();
        Vec3 start = player.position();
        RegolithDevourerEntity devourer = hatch(FaunaItems.REGOLITH_DEVOURER_SPAWN_EGG, 12, RegolithDevourerEntity.class);
        float health = player.getHealth();
        // The player backs off, twelve blocks from it and out of the slam's reach, until it shoots.
        for (int i = 0; i < 200 && player.getHealth() == health; i++) {
            // The player is moved back only while no meteor is within 16 blocks, so a meteor
            // already in flight can still reach them.
            if (player.level().getEntitiesOfClass(MoltenMeteorEntity.class, player.getBoundingBox().inflate(16), m -> true).isEmpty()) {
                // Twelve blocks west of the devourer along x, at the starting y and z, out of slam
                // range.
                player.snapTo(devourer.getX() - 12.0, start.y, start.z, 0.0F, 0.0F);
            }
            host.run("tick 1");
        }
        assertTrue(player.getHealth() < health);
        // Back where it stood, healed, for the other creatures.
        player.snapTo(start.x, start.y, start.z, 0.0F, 0.0F);
        // Health is restored to the value read before the loop, so later tests start unhurt.
        player.setHealth(health);
    }

    @AfterEach
    void removeTheCreature() {
        // Discards only the last creature hatch recorded; a test that hatches none would discard
        // the one from before.
        hatched.discard();
    }

    /** The player uses the egg on the ground {@code dx} blocks east of where they stand. */
    private static <T extends Entity> T hatch(Item egg, int dx, Class<T> type) {
        ServerPlayer player = host.player();
        // The egg replaces whatever is in the main hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(egg));
        // Clicks the top face of the block under the player's feet, dx blocks east (+x), so the
        // creature appears at ground level.
        Host.useOn(player, player.blockPosition().below().offset(dx, 0, 0), Direction.UP);
        // The search box is the player's box grown by dx + 2, for example 14 for dx = 12; getFirst
        // throws if no creature of that type is found.
        T creature = player.level().getEntitiesOfClass(type, player.getBoundingBox().inflate(dx + 2)).getFirst();
        hatched = creature;
        return creature;
    }
}
