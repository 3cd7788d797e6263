package com.drarivel.v1.common.aircraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.airport.VehicleRegistry;
import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.item.CherryItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** A Stratos-900 placed from its item, serviced, flown off the ground and landed again, as a player does it. */
class AircraftJobTest {
    /**
     * Every message the host sends the player; tests read the last one.
     */
    private static final List<String> SENT = new ArrayList<>();
    private static Host host;
    private static ServerPlayer player;

    @BeforeAll
    static void start() {
        host = Host.start(SENT::add);
        player = host.player();
    }

    @Test
    void placedFromItsItemServicedAndPickedUp() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CherryItems.STRATOS_900));
        // The block the aircraft is placed on top of.
        BlockPos under = new BlockPos(40, -61, 40);
        // A block where the belly would stand.
        player.level().setBlock(under.offset(0, 2, -1), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // FAIL, the refusal message and a count still at 1 show a blocked placement uses up
        // nothing.
        assertEquals(InteractionResult.FAIL, Host.useOn(player, under, Direction.UP));
        assertEquals("No room for the aircraft here.", SENT.getLast());
        assertEquals(1, player.getMainHandItem().getCount());

        // Twenty blocks east, clear of the stone set above.
        AircraftEntity aircraft = place(under.offset(20, 0, 0));
        // Twenty ticks let it settle; by then the item is gone from the hand and the aircraft is
        // on the ground.
        host.run("tick 20");
        assertTrue(player.getMainHandItem().isEmpty());
        assertFalse(aircraft.syncedAirborne());
        // A freshly placed aircraft already has a full tank, so propellant is refused.
        service(aircraft, new ItemStack(CherryItems.PROPELLANT_CANISTER), "The tank is already full.");
        service(aircraft, new ItemStack(CherryItems.GUIDED_MISSILE), "This aircraft has no missile bay.");

        // Sneaking turns use into pickup; the key is released straight after so later interactions
        // act normally.
        player.setShiftKeyDown(true);
        assertEquals(InteractionResult.SUCCESS_SERVER, aircraft.interact(player, InteractionHand.MAIN_HAND, aircraft.position()));
        player.setShiftKeyDown(false);
        assertTrue(aircraft.isRemoved());
        // One tick passes before the check that the removed aircraft is gone from the vehicle
        // registry's sightings.
        host.run("tick 1");
        assertTrue(VehicleRegistry.sightings(player.level(), 0).stream().noneMatch(seen -> seen.id().equals(aircraft.getUUID())));
        ItemStack recovered = ItemStack.EMPTY;
        // Scans every slot and keeps the last one holding a Stratos-900.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            recovered = player.getInventory().getItem(slot).is(CherryItems.STRATOS_900) ? player.getInventory().getItem(slot) : recovered;
        }
        // The recovered item keeps the aircraft's flight state, with the tank still full.
        assertEquals(AircraftTypes.STRATOS_900.stores().fuelCapacity(), recovered.get(CherryDataComponents.FLIGHT_DYNAMICS).fuel(), 1e-3);
    }

    @Test
    void takesOffOnItsWheelsAndLandsAgain() {
        // A fresh spot, away from the aircraft placed in the other test.
        AircraftEntity aircraft = place(new BlockPos(0, -61, 10));
        host.run("tick 20");
        // The resting height after settling; landing must bring the aircraft back to within 0.05
        // of it.
        double groundY = aircraft.getY();
        // Plain use seats the player as pilot, answering SUCCESS where sneak-use answered
        // SUCCESS_SERVER.
        assertEquals(InteractionResult.SUCCESS, aircraft.interact(player, InteractionHand.MAIN_HAND, aircraft.position()));
        assertEquals(aircraft, player.getVehicle());

        // The take-off run: the forward key held, the view a little above the horizon; the throttle
        // rises to full in two seconds.
        Options keys = Minecraft.getInstance().options;
        keys.keyUp.setDown(true);
        player.setXRot(-5f);
        host.run("tick 20");
        // Full throttle takes two seconds, 40 ticks, so after 20 it stands near half.
        assertEquals(0.5, aircraft.effectiveControls().throttle(), 0.05);
        host.run("tick 20");
        // Fuel is read once the throttle is full, so each climb tick burns the same amount.
        double fuel = aircraft.fuel();
        int ticks = fly(aircraft, -5f, keys.keyUp, 400, () -> aircraft.getY() > groundY + 20);
        double burn = fuel - aircraft.fuel();
        // Total burn must equal ticks times the per-tick burn at the current controls, within
        // 0.01.
        assertEquals(ticks * AircraftTypes.STRATOS_900.stores().burn(aircraft.effectiveControls()), burn, 1e-2);
        assertTrue(aircraft.syncedAirborne());
        assertTrue(aircraft.bodyState().velocity().length() > 50, "flying speed");

        // The approach: the back key held to idle, the view below the horizon; still held once the
        // wheels are down, it stops the roll.
        fly(aircraft, 6f, keys.keyDown, 1200, () -> !aircraft.syncedAirborne() && aircraft.bodyState().velocity().length() < 0.5);
        // The landing left the aircraft whole and at full health.
        assertFalse(aircraft.isRemoved());
        assertEquals(AircraftTypes.STRATOS_900.airframe().maxHealth(), aircraft.health(), 1e-3);
        assertEquals(groundY, aircraft.getY(), 0.05);
        // More fuel is gone from the full tank than the measured climb used, since the throttle-up
        // and the approach burned too.
        assertTrue(AircraftTypes.STRATOS_900.stores().fuelCapacity() - aircraft.fuel() > burn);
    }

    /**
     * Hands the player a fresh item, places it on the top face of under, and returns the aircraft
     * found within eight blocks; getFirst throws if none is found.
     */
    private static AircraftEntity place(BlockPos under) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CherryItems.STRATOS_900));
        assertEquals(InteractionResult.SUCCESS_SERVER, Host.useOn(player, under, Direction.UP));
        return player.level().getEntitiesOfClass(AircraftEntity.class, new AABB(under).inflate(8), a -> !a.isRemoved()).getFirst();
    }

    /**
     * The held stack's count stays 1, so a refused item is not consumed; the hand is emptied
     * afterwards.
     */
    private static void service(AircraftEntity aircraft, ItemStack held, String refusal) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        assertEquals(InteractionResult.FAIL, aircraft.interact(player, InteractionHand.MAIN_HAND, aircraft.position()));
        assertEquals(refusal, SENT.getLast());
        assertEquals(1, held.getCount());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /** The pilot holds the key and the view's pitch until done, then lets go; returns the ticks taken. */
    private static int fly(AircraftEntity aircraft, float pitch, KeyMapping key, int limit, java.util.function.BooleanSupplier done) {
        key.setDown(true);
        for (int tick = 1; tick <= limit; tick++) {
            // Set before every tick so the view holds the given pitch for the whole run.
            player.setXRot(pitch);
            host.run("tick 1");
            // Checked after each tick; the key is released only on success, and running out of
            // ticks fails with the aircraft's position.
            if (done.getAsBoolean()) {
                key.setDown(false);
                return tick;
            }
        }
        throw new AssertionError("not done in " + limit + " ticks, at " + aircraft.position());
    }
}
