package com.drarivel.v1.common.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.drarivel.v1.common.aircraft.AircraftTypes;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.network.AircraftAssistC2SPayload;
import com.drarivel.v1.network.AircraftWeaponC2SPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Host;

/** An airborne Aegis-X locks a parked airframe ahead with its radar, fires on a click and its missile strikes. */
class AircraftWeaponsJobTest {
    @Test
    void radarLocksAndTheMissileHitsSparingTheLauncher() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        AircraftEntity target = place(player, CherryItems.STRATOS_900, new BlockPos(0, -61, 700));
        AircraftEntity aegis = place(player, CherryItems.AEGIS_X, new BlockPos(0, -61, 10));
        host.run("tick 20");
        aegis.interact(player, InteractionHand.MAIN_HAND, aegis.position());

        int fired = -1;
        for (int tick = 0; tick < 600 && target.health() == AircraftTypes.STRATOS_900.airframe().maxHealth(); tick++) {
            ServerPlayNetworking.receive(player, AircraftAssistC2SPayload.of(0f, -3f, 1.0, false));
            if (fired < 0) {
                // The attack click, as AircraftInput sends it; refused until airborne and locked.
                ServerPlayNetworking.receive(player, new AircraftWeaponC2SPayload((byte) 1));
            }
            host.run("tick 1");
            if (fired < 0 && aegis.missiles() < AircraftTypes.AEGIS_X.stores().missileCapacity()) {
                fired = tick;
                assertEquals(RadarLock.Phase.LOCKED, aegis.weapons().radar().phase());
                assertEquals(target.getId(), aegis.weapons().radar().target());
            }
        }
        assertTrue(fired >= 0, "no missile left the bay");
        assertTrue(target.health() < AircraftTypes.STRATOS_900.airframe().maxHealth(), "the warhead missed");
        assertEquals(AircraftTypes.AEGIS_X.stores().missileCapacity() - 1, aegis.missiles());
        assertEquals(AircraftTypes.AEGIS_X.airframe().maxHealth(), aegis.health(), 1e-3);
    }

    private static AircraftEntity place(ServerPlayer player, net.minecraft.world.item.Item item, BlockPos under) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        Host.useOn(player, under, Direction.UP);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return player.level().getEntitiesOfClass(AircraftEntity.class, new AABB(under).inflate(8), a -> true).getFirst();
    }
}
