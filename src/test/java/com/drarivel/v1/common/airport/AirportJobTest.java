/*
 * Runs airport blocks in a live Host world as a player would: placing blocks and aircraft with
 * useOn, flying through the assist payload and advancing the server with tick commands. The
 * catapult and wire tests each place a second, identical aircraft 50 blocks away. The block's
 * effect is then measured against that aircraft's engine-only motion. The PAPI test renders each
 * light for a camera at a chosen elevation and reads back the colour written to the vertex buffer.
 * All tests share one host and player, so each works in its own area of the world.
 */
package com.drarivel.v1.common.airport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.client.renderer.PapiLightRenderer;
import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.drarivel.v1.common.block.CherryBlocks;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.network.AircraftAssistC2SPayload;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The airport's parts at work around aircraft placed and flown as a player does it. */
class AirportJobTest {
    /**
     * Started once for the whole class; every test shares this world.
     */
    private static Host host;
    private static ServerPlayer player;

    @BeforeAll
    static void start() {
        // Messages from the host are ignored.
        host = Host.start(message -> {
        });
        player = host.player();
    }

    @Test
    void catapultTrackLaunchesANoseWheelAtFullThrottle() {
        // The track is laid flush in the deck along +Z, the way the player looks.
        for (int z = 0; z < 40; z++) {
            // The track sits at y -61, the level the aircraft is placed on at z 10, so that
            // aircraft starts on the track. SOUTH faces +Z.
            player.level().setBlock(new BlockPos(-100, -61, z), CherryBlocks.CATAPULT_TRACK.defaultBlockState()
                    .setValue(CatapultTrackBlock.FACING, Direction.SOUTH), Block.UPDATE_ALL);
        }
        AircraftEntity launched = place(CherryItems.AEGIS_X, new BlockPos(-100, -61, 10));
        // This aircraft is off the track and gives the engine-only speed to compare against.
        AircraftEntity free = place(CherryItems.AEGIS_X, new BlockPos(-150, -61, 10));
        // Lets both placed aircraft settle for 20 ticks before any throttle is applied.
        host.run("tick 20");
        // The two aircraft are run one after the other, 10 ticks each. The first is dismounted
        // before the player mounts the second.
        double launchedSpeed = run(launched, 10);
        double freeSpeed = run(free, 10);
        // 10 ticks of the catapult's 30 m/s² add 15 m/s to what the engines do alone.
        assertEquals(freeSpeed + 10 * CatapultRule.ACCELERATION * 0.05, launchedSpeed, 1.0);
    }

    @Test
    void consoleNearADomeListsAParkedAircraft() {
        AircraftEntity parked = place(CherryItems.STRATOS_900, new BlockPos(200, -61, 200));
        placeBlock(CherryBlocks.ATC_RADAR_DOME, new BlockPos(230, -61, 200));
        placeBlock(CherryBlocks.ATC_CONSOLE, new BlockPos(250, -61, 200));
        host.run("tick 45");
        // Each block is placed on the block at y -61, so the console's block entity and the dome
        // it reports are at y -60.
        var console = (AtcConsoleBlockEntity) player.level().getBlockEntity(new BlockPos(250, -60, 200));
        List<AtcPicture.Sighting> picture = console.picture();
        assertEquals(new BlockPos(230, -60, 200), console.dome());
        assertTrue(picture.stream().anyMatch(s -> s.id().equals(parked.getUUID())), picture.toString());
    }

    @Test
    void arrestingWireStopsAHookedRollWithinItsDistance() {
        // Wires across the roll along +Z, under the hook's line, from z = 20 on.
        for (int z = 20; z < 60; z += 2) {
            // Twenty wires at z 20, 22, … 58, laid across the roll with axis X.
            player.level().setBlock(new BlockPos(-300, -60, z), CherryBlocks.ARRESTING_WIRE.defaultBlockState()
                    .setValue(ArrestingWireBlock.AXIS, Direction.Axis.X), Block.UPDATE_ALL);
        }
        AircraftEntity hooked = place(CherryItems.AEGIS_X, new BlockPos(-300, -61, 10));
        AircraftEntity free = place(CherryItems.AEGIS_X, new BlockPos(-350, -61, 10));
        // The hook lever down, and the hook given its travel time.
        hooked.acceptLevers(4);
        // Both aircraft get the same levers, so only the wires differ between them.
        free.acceptLevers(4);
        host.run("tick 45");
        double speed = 25;
        // Both velocities are set directly to 25 m/s along +Z after the 45 ticks, bypassing the
        // engines.
        hooked.setBodyState(hooked.bodyState().withVelocity(new Vec3(0, 0, speed)));
        free.setBodyState(free.bodyState().withVelocity(new Vec3(0, 0, speed)));
        double start = hooked.getZ();
        // Steps one tick at a time so that caught records the z of the first tick the aircraft is
        // arrested. The loop gives up after 100 ticks.
        for (int tick = 0; tick < 100 && !hooked.arrested(); tick++) {
            host.run("tick 1");
        }
        assertTrue(hooked.arrested(), "caught at " + hooked.position());
        double caught = hooked.getZ();
        host.run("tick 40");
        // Stopped within the wire's braking distance from where it caught, a tick's roll of slack.
        double reach = speed * speed / (2 * ArrestingRule.DECELERATION) + speed * 0.05;
        // The bound is reach = 25² / (2 × DECELERATION) + 25 × 0.05, which is 1.25 m of slack on
        // top of the braking distance.
        assertTrue(hooked.bodyState().velocity().length() < ArrestingRule.RELEASE_SPEED, "still rolling");
        assertTrue(hooked.getZ() - caught < reach, "rolled " + (hooked.getZ() - caught));
        // The free aircraft was placed at z 10, so its centre started at 10.5. It must out-roll
        // the hooked one's whole allowed travel, showing the stop came from the wire.
        assertTrue(free.getZ() - 10.5 > caught - start + reach, "free roll " + (free.getZ() - 10.5));
    }

    @Test
    void papiRowShowsWhiteAboveAndRedBelowTheGlidePath() {
        // A row of four units placed by the player looking along +Z, so the lenses face north.
        for (int x = 300; x < 304; x++) {
            // Four units at x 300 to 303, each placed on y -61, so their block entities sit at y
            // -60.
            placeBlock(CherryBlocks.PAPI_LIGHT, new BlockPos(x, -61, 300));
        }
        // One tick passes before the block entities are read.
        host.run("tick 1");
        // On the nominal 3° slope the two units nearest the runway (west) show red, the other two
        // white; well below it all four show red.
        assertEquals(List.of(RED, RED, WHITE, WHITE), lenses(PapiLights.NOMINAL_DEG));
        assertEquals(List.of(RED, RED, RED, RED), lenses(1.5));
    }

    /**
     * Packed as alpha, red, green, blue, the same layout setColor builds below.
     */
    private static final int WHITE = 0xFFF4F6FF;
    private static final int RED = 0xFFFF2E2E;

    /** The lens colour of each unit, west to east, drawn by its renderer for a camera 200 blocks out at the elevation. */
    private static List<Integer> lenses(double elevationDeg) {
        List<Integer> colours = new java.util.ArrayList<>();
        // The lens centre is CENTRE_Y above the block's base at y -60, and FRONT_OFFSET in from
        // the block's centre at z 300.5.
        double lensY = -60 + PapiLightRenderer.CENTRE_Y;
        double lensZ = 300.5 - PapiLightRenderer.FRONT_OFFSET;
        // The eye sits 200 blocks toward -Z at x 302, the middle of the row, raised 200 ×
        // tan(elevation). At 3 degrees that is about 10.5 blocks above the lens; at 1.5 degrees
        // about 5.2.
        Vec3 eye = new Vec3(302, lensY + 200 * Math.tan(Math.toRadians(elevationDeg)), lensZ - 200);
        for (int x = 300; x < 304; x++) {
            var unit = (PapiLightBlockEntity) player.level().getBlockEntity(new BlockPos(x, -60, 300));
            // Each unit gets a fresh renderer, built with a null context.
            var renderer = new PapiLightRenderer(null);
            var state = renderer.createRenderState();
            // The render state is extracted with the eye as the viewpoint, so the chosen colour
            // depends on where the camera is.
            renderer.extractRenderState(unit, state, 0f, eye, null);
            var camera = new CameraRenderState();
            camera.pos = eye;
            var storage = new SubmitNodeStorage();
            renderer.submit(state, new PoseStack(), storage, camera);
            int[] colour = {0};
            // Records only colours; each setColor overwrites the last, so the list gets the final
            // colour drawn for the unit.
            VertexConsumer buffer = new VertexConsumer() {
                public VertexConsumer addVertex(float x, float y, float z) {
                    return this;
                }

                public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                    colour[0] = alpha << 24 | red << 16 | green << 8 | blue;
                    return this;
                }

                public VertexConsumer setUv(float u, float v) {
                    return this;
                }

                public VertexConsumer setOverlay(int overlay) {
                    return this;
                }

                public VertexConsumer setLight(int light) {
                    return this;
                }

                public VertexConsumer setNormal(float x, float y, float z) {
                    return this;
                }
            };
            // Each phase is drained, and each geometry node is rendered straight into the
            // recording buffer with its pose.
            storage.drainPhases(phase -> phase.sortInto((node, sorted) ->
                    ((SubmitNodeStorage.GeometryNode) node).renderer().render(node.pose(), buffer)));
            // Stays 0 if the unit drew nothing.
            colours.add(colour[0]);
        }
        return colours;
    }

    /** Full throttle through the pilot's assist input for the given ticks; the speed reached. */
    private static double run(AircraftEntity aircraft, int ticks) {
        // The interaction mounts the player, and the payload sent before each tick feeds the
        // assist. Only the z component of velocity is returned, the direction of every test's
        // roll.
        aircraft.interact(player, InteractionHand.MAIN_HAND, aircraft.position());
        for (int tick = 0; tick < ticks; tick++) {
            ServerPlayNetworking.receive(player, AircraftAssistC2SPayload.of(0f, 0f, 1.0, false));
            host.run("tick 1");
        }
        player.stopRiding();
        return aircraft.bodyState().velocity().z;
    }

    private static AircraftEntity place(Item item, BlockPos under) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        Host.useOn(player, under, Direction.UP);
        // Returns the first aircraft within 8 blocks of the placement block. Placements in the
        // tests are at least 50 blocks apart, so this is the aircraft just placed.
        return player.level().getEntitiesOfClass(AircraftEntity.class, new AABB(under).inflate(8), a -> true).getFirst();
    }

    private static void placeBlock(Block block, BlockPos under) {
        // The block's item is found through the registry key the block and its item share.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(block))));
        Host.useOn(player, under, Direction.UP);
    }
}
