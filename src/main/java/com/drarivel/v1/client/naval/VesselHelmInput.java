package com.drarivel.v1.client.naval;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.naval.HelmSteering;
import com.drarivel.v1.network.VesselControlC2SPayload;
import com.drarivel.v1.network.VesselHelmPayload;
import com.drarivel.v1.network.VesselStationC2SPayload;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * The helm's client end.
 *
 * <p>While at the helm, the movement keys steer the vessel through
 * {@link HelmSteering} instead of moving the player, the doors key toggles the
 * door order, and crouching leaves the station. Each tick the resulting helm,
 * throttle, hold and door order are sent in a {@link VesselControlC2SPayload}.
 * The state resets on taking the helm, on leaving it and on disconnect.
 */
public final class VesselHelmInput {
    private static KeyMapping.Category category;
    private static KeyMapping doors;

    /** The rudder input, in {@link HelmSteering}'s units. */
    private static double helm;

    /** The engine setting driven by the forward/back keys. */
    private static HelmSteering.Engine engine = HelmSteering.Engine.STOP;

    /** The local door order, toggled by the doors key and sent every tick. */
    private static boolean doorsWanted;

    /**
     * Whether the previous tick was at the helm. The helm state resets on the
     * false-to-true edge and in {@link #reset() reset}.
     */
    private static boolean atTheHelmBefore;

    private VesselHelmInput() {
    }

    public static void init() {
        category = KeyMapping.Category.register(CherryMod.id("helm"));
        VesselStationInput.init(category);
        doors = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.cherry.ship_doors", InputConstants.Type.KEYBOARD,
            28, category));
        ClientTickEvents.END_CLIENT_TICK.register(VesselHelmInput::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
    }

    public static KeyMapping doorsKey() {
        return doors;
    }

    /**
     * True while at the helm and no screen is open — the movement-key gate.
     */
    public static boolean capturesMovement() {
        return VesselHelmState.current() != null && Minecraft.getInstance().gui.screen() == null;
    }

    /** Drops the helm state and the station states. For disconnects and world teardown. */
    public static void reset() {
        helm = 0.0;
        engine = HelmSteering.Engine.STOP;
        doorsWanted = false;
        atTheHelmBefore = false;
        VesselHelmState.clear();
        VesselStationState.clear();
    }

    private static void tick(Minecraft client) {
        if (client.player == null || client.level == null) {
            reset();
            return;
        }
        // Both states expire here before current() is read, so a stale snapshot is never steered
        // from.
        VesselHelmState.expire(client.level);
        VesselStationState.expire(client.level);
        VesselHelmPayload current = VesselHelmState.current();
        if (current == null) {
            atTheHelmBefore = false;
            // Discard door presses made away from the helm.
            while (doors.consumeClick()) {
            }
            return;
        }
        if (!atTheHelmBefore) {
            // Taking the helm: centre the rudder, take the current throttle and
            // mirror the door state; discard crouch presses made before.
            helm = 0.0;
            // The throttle is seeded from the server, so taking the helm does not jerk the engine
            // to STOP.
            engine = new HelmSteering.Engine(current.throttle(), false);
            // The opening and open states count as a wish to have the doors open.
            doorsWanted = current.doors() == VesselHelmPayload.DOORS_OPENING
                || current.doors() == VesselHelmPayload.DOORS_OPEN;
            atTheHelmBefore = true;
            // The crouch queue is drained on taking the helm; otherwise a crouch press made before
            // taking it would leave the helm straight away.
            while (client.options.keyShift.consumeClick()) {
            }
        }
        // While a screen is open the keys are not read.
        boolean screenOpen = client.gui.screen() != null;
        // Crouching at the helm leaves the station.
        if (!screenOpen) {
            boolean crouch = false;
            while (client.options.keyShift.consumeClick()) {
                crouch = true;
            }
            if (crouch && ClientPlayNetworking.canSend(VesselStationC2SPayload.TYPE)) {
                ClientPlayNetworking.send(new VesselStationC2SPayload(false));
                // After a leave request nothing more is sent this tick, so no control packet
                // follows it.
                return;
            }
            while (doors.consumeClick()) {
                doorsWanted = !doorsWanted;
            }
        }
        // A refused door order drops the local wish.
        if (current.doorsRefused()) {
            doorsWanted = false;
        }
        // Keys count as released while a screen is open, so steering and engine settle as if
        // nothing were held.
        boolean left = !screenOpen && client.options.keyLeft.isDown();
        boolean right = !screenOpen && client.options.keyRight.isDown();
        helm = HelmSteering.steer(helm, left, right);
        boolean hold = HelmSteering.holdWanted(helm, left, right);
        engine = HelmSteering.engine(
            engine,
            !screenOpen && client.options.keyUp.isDown(),
            !screenOpen && client.options.keyDown.isDown());
        Entity vessel = client.level.getEntity(current.vesselId());
        if (vessel != null && ClientPlayNetworking.canSend(VesselControlC2SPayload.TYPE)) {
            // No doors: -1; otherwise 1 to open, 0 to close.
            int doorOrder = current.doors() == VesselHelmPayload.DOORS_NONE
                ? -1
                : doorsWanted ? 1 : 0;
            ClientPlayNetworking.send(VesselControlC2SPayload.of(
                vessel.getUUID(), helm, engine.throttle(), hold, doorOrder));
        }
    }
}
