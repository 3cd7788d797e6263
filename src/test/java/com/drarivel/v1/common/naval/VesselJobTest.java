package com.drarivel.v1.common.naval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.deck.DeckRegistry;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.weapon.GuidedMissileEntity;

import java.util.ArrayList;
import java.util.List;

import com.drarivel.v1.client.naval.VesselChartScreen;
import com.drarivel.v1.client.naval.VesselGunneryInput;
import com.drarivel.v1.client.naval.VesselHelmInput;
import com.drarivel.v1.client.naval.VesselHelmState;
import com.drarivel.v1.client.naval.VesselStationInput;
import com.drarivel.v1.client.naval.VesselStationState;
import com.drarivel.v1.network.DeckMotionPayload;
import com.drarivel.v1.network.VesselSonarPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Ships launched by a player from a pier into a lake of the flat overworld, then left to the ticks. */
class VesselJobTest {
    /**
     * These are static, together with the Host, so every test shares one world and one message
     * list; ships are removed after each test.
     */
    private static final List<String> messages = new ArrayList<>();
    /** The lake's top water block is at y -56, and still water stands 8/9 of a block high. */
    private static final double SURFACE = -56 + 8 / 9.0;
    private static Host host;

    /** A lake five blocks deep north of the pier (+z), one block deep south of it. */
    @BeforeAll
    static void start() {
        host = Host.start(messages::add);
        fill(-48, -60, -70, 48, -56, 200, Blocks.WATER.defaultBlockState());
        // Stone up to y -57 on the -z side leaves a single layer of water there.
        fill(-48, -60, -70, 48, -57, -2, Blocks.STONE.defaultBlockState());
        // The one stone block at the origin is the pier, with its top at y -55.
        fill(0, -56, 0, 0, -56, 0, Blocks.STONE.defaultBlockState());
    }

    @Test
    void aShipLaunchesOnDeepWaterOnlyAndIsPickedUpAgain() {
        ServerPlayer player = host.player();
        // Yaw 180 faces -z, over the water that is one block deep, so the launch fails.
        assertEquals(InteractionResult.FAIL, launch(CherryItems.DREADNOUGHT, 180.0F));
        assertEquals("Needs open water deep enough for the keel.", messages.getLast());

        // Yaw 0 faces +z over the deep water, and the item is used up.
        assertEquals(InteractionResult.SUCCESS_SERVER, launch(CherryItems.DREADNOUGHT, 0.0F));
        LargeVesselEntity ship = ships().getFirst();
        assertTrue(player.getMainHandItem().isEmpty());
        host.run("tick 20");
        // Afloat at its draft: the keel draft under the surface, so the centre of its depth at the waterline.
        VesselType type = VesselTypes.DREADNOUGHT;
        // For a draft of 3 and a depth of 8: -55.11 - 3 + 4 = -54.11.
        assertEquals(SURFACE - type.draft() + type.depth() / 2.0, ship.getY(), 0.1);
        player.setShiftKeyDown(true);
        assertEquals(InteractionResult.SUCCESS_SERVER, ship.interact(player, InteractionHand.MAIN_HAND, ship.position()));
        // Sneak is cleared again because the same player carries over to the next test.
        player.setShiftKeyDown(false);
        assertTrue(ship.isRemoved());
        assertTrue(player.getInventory().contains(stack -> stack.is(CherryItems.DREADNOUGHT)));
    }

    @Test
    void theHelmsmanTurnsTheShipAndTheDeckCarriesWhatStandsOnIt() {
        launch(CherryItems.LEVIATHAN, 0.0F);
        LargeVesselEntity ship = ships().getFirst();
        ServerPlayer player = host.player();
        Vec3 helm = VesselStations.helm(ship.type());
        // Something dropped beside the helm lands on the bridge floor and boards the deck.
        Vec3 dropAt = ship.deckPose().toWorld(helm.add(-1.5, 2.0, 0.0));
        ItemEntity item = new ItemEntity(player.level(), dropAt.x, dropAt.y, dropAt.z, new ItemStack(CherryItems.LEVIATHAN));
        player.level().addFreshEntity(item);
        host.run("tick 30");
        assertEquals(ship, DeckRegistry.contact(item).vehicle());
        // It rests at the helm's deck height.
        assertEquals(helm.y, ship.deckPose().toLocal(item.position()).y, 0.01);

        takeStation(ship, helm);
        assertTrue(ship.mans(player.getUUID()));

        // Rudder to port and engines ahead, held at the helm for eight seconds.
        Vec3 from = player.position();
        Vec3 itemOnDeck = ship.deckPose().toLocal(item.position());
        double heading = ship.deckPose().headingDegrees();
        Options keys = Minecraft.getInstance().options;
        keys.keyLeft.setDown(true);
        keys.keyUp.setDown(true);
        host.run("tick 160");
        keys.keyLeft.setDown(false);
        keys.keyUp.setDown(false);
        // wrapDegrees keeps a turn across ±180 from reading as a large change.
        assertTrue(Math.abs(Mth.wrapDegrees(ship.deckPose().headingDegrees() - heading)) > 1.0);
        assertTrue(player.position().distanceTo(from) > 5.0);
        // The player and the item both stayed within 0.05 of their deck positions while the ship
        // moved and turned.
        assertEquals(0.0, ship.deckPose().toLocal(player.position()).distanceTo(helm), 0.05);
        assertEquals(0.0, ship.deckPose().toLocal(item.position()).distanceTo(itemOnDeck), 0.05);
    }

    @Test
    void theChartTakesAWaypointAndTheAutopilotSailsToIt() {
        launch(CherryItems.LEVIATHAN, 0.0F);
        LargeVesselEntity ship = ships().getFirst();
        // Engines ahead from the helm, a crouch to leave it, then over to the chart table; the
        // engines keep their order.
        takeStation(ship, VesselStations.helm(ship.type()));
        Options keys = Minecraft.getInstance().options;
        keys.keyUp.setDown(true);
        host.run("tick 50");
        keys.keyUp.setDown(false);
        // A crouch leaves the helm without stopping the engines.
        press(keys.keyShift);
        takeStation(ship, VesselStations.chart(ship.type()));

        // Once the chart has painted, a click on the map sets the waypoint and the first button engages.
        VesselChartScreen chart = assertInstanceOf(VesselChartScreen.class, Minecraft.getInstance().gui.screen());
        // One tick lets the chart paint before its map coordinates are asked for.
        host.run("tick 1");
        Vec3 waypoint = new Vec3(ship.getX() + 25.0, ship.getY(), ship.getZ() + 90.0);
        double[] point = chart.guiPointOf(waypoint.x, waypoint.z);
        assertTrue(chart.mouseClicked(new MouseButtonEvent(point[0], point[1], 1), false));
        chart.children().getFirst().onPress();
        host.run("tick 1");
        assertEquals(1, ship.track().points().size());
        // The waypoint must lie within 1 block, horizontally, of the clicked point.
        assertEquals(0.0, ship.track().points().getFirst().subtract(waypoint).horizontalDistance(), 1.0);
        assertTrue(ship.autopilotEngaged());
        // Bounded at 600 ticks, this loop stops as soon as the autopilot lets go.
        for (int i = 0; i < 600 && ship.autopilotEngaged(); i++) {
            host.run("tick 1");
        }
        // Arrived: within half a hull length of the waypoint, with the engines stopped.
        assertTrue(ship.position().distanceTo(waypoint) <= VesselTrack.arrivalRadius(ship.type()) + 1.0);
        assertEquals(0.0, ship.controls().throttle());
    }

    @Test
    void theGunnerLocksAnotherHullFiresABroadsideAndLaunchesAMissile() {
        LargeVesselEntity ship = fleet();
        // The target is whichever ship is not the gunner's.
        LargeVesselEntity target = ships().stream().filter(other -> other != ship).findFirst().orElseThrow();
        takeStation(ship, VesselStations.gunnery(ship.type()));
        assertEquals(host.player().getUUID(), ship.crew().gunner());

        // The gunner looks at the other hull; the radar tracks it, then locks.
        lookAt(target, 40);
        assertEquals((byte) 100, VesselStationState.gunnery().lockPercent());
        // A click and a use, as the click handlers pass them on while the station takes the mouse.
        assertTrue(VesselGunneryInput.capturesMouse());
        VesselGunneryInput.requestFire();
        VesselGunneryInput.requestLaunch();
        lookAt(target, 2);
        assertEquals(1, ship.salvos());
        // Reload started at RELOAD_TICKS and has counted down once.
        assertEquals(LargeVesselEntity.RELOAD_TICKS - 1, ship.reload());
        // The gunner keeps looking through the hatch opening, before the missile leaves its cell.
        lookAt(target, LargeVesselEntity.HATCH_TICKS);
        GuidedMissileEntity missile = ship.lastLaunch();
        assertEquals(target.getId(), missile.targetId());
        // Up out of its cell, the missile turns over toward the hull some 150 blocks off and bursts on it.
        double hull = target.hullHealth();
        // Bounded at 120 ticks, this loop ends as soon as the missile is removed.
        for (int i = 0; i < 120 && !missile.isRemoved(); i++) {
            host.run("tick 1");
        }
        assertTrue(target.hullHealth() < hull, "burst at " + missile.position());
    }

    @Test
    void theFerryOpensItsDoorsAtRestOnlyAndShutsThem() {
        launch(CherryItems.LEVIATHAN, 0.0F);
        LargeVesselEntity ship = ships().getFirst();
        host.run("tick 20");
        takeStation(ship, VesselStations.helm(ship.type()));
        press(VesselHelmInput.doorsKey());
        // 110 ticks give the doors time to open fully.
        host.run("tick 110");
        assertEquals(VesselLayout.DoorState.OPEN, ship.doorState());
        press(VesselHelmInput.doorsKey());
        host.run("tick 110");
        assertEquals(VesselLayout.DoorState.CLOSED, ship.doorState());

        // Under way the order to open is refused, and the helm's wish drops with it.
        Options keys = Minecraft.getInstance().options;
        keys.keyUp.setDown(true);
        // Twenty ticks ahead leave the ship under way when the doors are asked for.
        host.run("tick 20");
        keys.keyUp.setDown(false);
        press(VesselHelmInput.doorsKey());
        host.run("tick 5");
        assertTrue(VesselHelmState.current().doorsRefused());
        assertEquals(VesselLayout.DoorState.CLOSED, ship.doorState());
    }

    @Test
    void sonarListsTheOtherHull() {
        LargeVesselEntity ship = fleet();
        LargeVesselEntity other = ships().stream().filter(s -> s != ship).findFirst().orElseThrow();
        takeStation(ship, VesselStations.sonar(ship.type()));
        // The loop waits at most one sonar period for the first report.
        for (int i = 0; i < VesselCrew.SONAR_PERIOD && VesselStationState.sonar() == null; i++) {
            host.run("tick 1");
        }
        VesselSonarPayload.Contact contact = VesselStationState.sonar().contacts().getFirst();
        assertEquals(other.getId(), contact.id());
        assertEquals((byte) 0, contact.kind());
    }

    /** A Dreadnought off the pier, and an empty Leviathan launched from a second pier some 150 blocks up the lake. */
    private static LargeVesselEntity fleet() {
        launch(CherryItems.DREADNOUGHT, 0.0F);
        // The first ship is read before the second launch, while it is the only ship.
        LargeVesselEntity ship = ships().getFirst();
        // The second pier at (30, -56, 145) is about 148 blocks from the first: sqrt(30² + 145²) ≈
        // 148.1.
        fill(30, -56, 145, 30, -56, 145, Blocks.STONE.defaultBlockState());
        host.player().snapTo(30.5, -55.0, 145.5, 0.0F, 50.0F);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CherryItems.LEVIATHAN));
        // The player is left on the second pier, and takeStation moves them back aboard.
        host.player().getMainHandItem().use(host.player().level(), host.player(), InteractionHand.MAIN_HAND);
        return ship;
    }

    /**
     * The player steps aboard at a station, as the client reports a move onto a deck, and presses
     * the station key; a tick later the client hears the station's answer.
     */
    private static void takeStation(LargeVesselEntity ship, Vec3 station) {
        Vec3 at = ship.deckPose().toWorld(station);
        host.player().snapTo(at.x, at.y, at.z, 0.0F, 0.0F);
        // This tells the server the player stands on this ship's deck at the station, as the
        // client would after stepping aboard.
        ClientPlayNetworking.send(new DeckMotionPayload(ship.getId(), DeckMotionPayload.NO_TREAD, station.x, station.y,
                station.z, 0.0F, true));
        press(VesselStationInput.key());
        host.run("tick 1");
    }

    /** One press of the key, read by the next client tick. */
    private static void press(KeyMapping key) {
        key.setDown(true);
        // The key must be down during a client tick to count as one press.
        host.run("tick 1");
        key.setDown(false);
    }

    /** The gunner keeps looking at the target for the given ticks. */
    private static void lookAt(Entity target, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The gunner aims at the target's position, not its centre, using the same yaw and
            // pitch formula as the cleave test.
            Vec3 look = target.position().subtract(host.player().getEyePosition()).normalize();
            host.player().setYRot((float) Math.toDegrees(Math.atan2(-look.x, look.z)));
            host.player().setXRot((float) -Math.toDegrees(Math.asin(look.y)));
            host.run("tick 1");
        }
    }

    @AfterEach
    void sinkTheShips() {
        ships().forEach(Entity::discard);
        // One tick lets the discarded ships disappear before the next test launches.
        host.run("tick 1");
    }

    /** The player on the pier looks down at the water to the given yaw and uses the ship's item. */
    private static InteractionResult launch(Item item, float yaw) {
        ServerPlayer player = host.player();
        player.snapTo(0.5, -55.0, 0.5, yaw, 50.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return player.getMainHandItem().use(player.level(), player, InteractionHand.MAIN_HAND);
    }

    private static List<LargeVesselEntity> ships() {
        // The box spans the whole lake and both piers.
        return host.player().level().getEntitiesOfClass(LargeVesselEntity.class, new AABB(-300, -80, -300, 300, 0, 400));
    }

    private static void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        ServerLevel level = host.player().level();
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1))) {
            // Flag 2 sends each change to clients without neighbour updates, so bulk filling does
            // not set off block updates.
            level.setBlock(pos, state, 2);
        }
    }
}
