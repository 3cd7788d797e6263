package com.drarivel.v1.common.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.client.aircraft.AircraftInput;
import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.drarivel.v1.common.aircraft.AircraftTypes;
import com.drarivel.v1.common.item.CherryItems;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** An Aegis-X's radar locks a parked airframe ahead, fires on a click and its missile strikes; its keys cycle and switch the radar. */
class AircraftWeaponsJobTest {
    /**
     * One host serves both tests, so they share a world and each test keeps its airframes far from
     * the other's.
     */
    private static Host host;
    private static ServerPlayer player;

    @BeforeAll
    static void start() {
        host = Host.start(message -> {
        });
        player = host.player();
    }

    @Test
    void radarLocksAndTheMissileHitsSparingTheLauncher() {
        // The target is parked 690 blocks straight ahead along z.
        AircraftEntity target = place(player, CherryItems.STRATOS_900, new BlockPos(0, -61, 700));
        AircraftEntity aegis = place(player, CherryItems.AEGIS_X, new BlockPos(0, -61, 10));
        host.run("tick 20");
        // Interacting boards the player into the Aegis-X.
        aegis.interact(player, InteractionHand.MAIN_HAND, aegis.position());

        // The forward key held, the view a little above the horizon.
        player.setXRot(-3.0F);
        Minecraft.getInstance().options.keyUp.setDown(true);
        int fired = -1;
        // The loop stops as soon as the target takes damage, or after 600 ticks.
        for (int tick = 0; tick < 600 && target.health() == AircraftTypes.STRATOS_900.airframe().maxHealth(); tick++) {
            // The click is repeated each tick until a missile leaves, because earlier clicks are
            // refused.
            if (fired < 0) {
                // The attack click, as AircraftAttackMixin passes it on; refused until airborne and locked.
                AircraftInput.captureAttack();
            }
            host.run("tick 1");
            // A launch shows as a missile gone from the stores, and the lock is checked on that
            // same tick.
            if (fired < 0 && aegis.missiles() < AircraftTypes.AEGIS_X.stores().missileCapacity()) {
                fired = tick;
                assertEquals(RadarLock.Phase.LOCKED, aegis.weapons().radar().phase());
                assertEquals(target.getId(), aegis.weapons().radar().target());
            }
        }
        // The key state lives on the shared client, so it is released before the other test.
        Minecraft.getInstance().options.keyUp.setDown(false);
        assertTrue(fired >= 0, "no missile left the bay");
        assertTrue(target.health() < AircraftTypes.STRATOS_900.airframe().maxHealth(), "the warhead missed");
        assertEquals(AircraftTypes.AEGIS_X.stores().missileCapacity() - 1, aegis.missiles());
        // The launcher must be untouched by its own warhead.
        assertEquals(AircraftTypes.AEGIS_X.airframe().maxHealth(), aegis.health(), 1e-3);
    }

    @Test
    void theRadarKeysCycleTheTargetAndSwitchTheMode() {
        // Far off the other test's flight, on the ground.
        AircraftEntity left = place(player, CherryItems.STRATOS_900, new BlockPos(2980, -61, 150));
        AircraftEntity right = place(player, CherryItems.STRATOS_900, new BlockPos(3020, -61, 150));
        AircraftEntity aegis = place(player, CherryItems.AEGIS_X, new BlockPos(3000, -61, 10));
        host.run("tick 20");
        aegis.interact(player, InteractionHand.MAIN_HAND, aegis.position());
        // Eight ticks give the seeker time to pick one of the two parked airframes.
        host.run("tick 8");
        // Both parked airframes lie in the cone: the seeker tracks one, and the key moves it to the other.
        int first = aegis.weapons().radar().target();
        assertTrue(first == left.getId() || first == right.getId());
        press("key.cherry.cycle_target");
        assertEquals(first == left.getId() ? right.getId() : left.getId(), aegis.weapons().radar().target());
        // From any target to airborne ones only: the lock drops and the parked airframes no longer count.
        press("key.cherry.radar_mode");
        assertEquals(AircraftWeapons.MODE_AIR, aegis.weapons().mode());
        // With no airborne contact, the seeker falls back to SEARCH.
        host.run("tick 8");
        assertEquals(RadarLock.Phase.SEARCH, aegis.weapons().radar().phase());
    }

    /** One press of the named key; the next tick's server hears it. */
    private static void press(String name) {
        KeyMapping key = KeyMappingHelper.keyMappings().stream().filter(k -> k.getName().equals(name)).findFirst().orElseThrow();
        key.setDown(true);
        host.run("tick 1");
        key.setDown(false);
        host.run("tick 1");
    }

    /**
     * Picks the first aircraft within 8 blocks of the block, so placements must be spaced further
     * apart than that.
     */
    private static AircraftEntity place(ServerPlayer player, net.minecraft.world.item.Item item, BlockPos under) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        Host.useOn(player, under, Direction.UP);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return player.level().getEntitiesOfClass(AircraftEntity.class, new AABB(under).inflate(8), a -> true).getFirst();
    }
}
