package com.drarivel.v1.client.naval;

import com.drarivel.v1.common.naval.LargeVesselEntity;
import com.drarivel.v1.network.VesselGunneryPayload;
import com.drarivel.v1.network.VesselTurretC2SPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The gunnery station's client end. Every tick while the station is held it sends
 * a {@link VesselTurretC2SPayload} with the hull-relative look direction and any
 * fire or launch request made since the last tick.
 */
public final class VesselGunneryInput {
    /**
     * Fire and launch requests wait here until the next tick sends them, so several presses in one
     * tick make a single request.
     */
    private static boolean fire;
    private static boolean launch;

    private VesselGunneryInput() {
    }

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(VesselGunneryInput::tick);
    }

    /** True while the gunnery station holds and no screen is open — the capture gate. */
    public static boolean capturesMouse() {
        // Mouse capture stops whenever a screen is open, even if the gunnery station is still
        // held.
        return VesselStationState.gunnery() != null && Minecraft.getInstance().gui.screen() == null;
    }

    /** Requests a shot with the next turret packet. */
    public static void requestFire() {
        fire = true;
    }

    /** Requests a missile launch with the next turret packet. */
    public static void requestLaunch() {
        launch = true;
    }

    /**
     * The look direction relative to the hull.
     *
     * @return {hull-relative yaw degrees, pitch degrees}
     */
    public static double[] aim(LargeVesselEntity vessel, Vec3 lookWorld) {
        // The look vector is normalised and rotated into hull space, so yaw 0 is the bow and the
        // result does not change as the hull rolls or pitches.
        Vec3 localLook = vessel.attitude().inverseRotate(lookWorld.normalize());
        return new double[] {
            Math.toDegrees(Math.atan2(-localLook.x, localLook.z)),
            Math.toDegrees(Math.asin(Mth.clamp(localLook.y, -1.0, 1.0)))
        };
    }

    private static void tick(Minecraft client) {
        VesselGunneryPayload d = VesselStationState.gunnery();
        if (d == null || client.player == null || client.level == null) {
            // Pending requests are dropped when there is no station or vessel, so a press can
            // never fire later at a different vessel.
            fire = false;
            launch = false;
            return;
        }
        if (!(client.level.getEntity(d.vesselId()) instanceof LargeVesselEntity vessel)) {
            fire = false;
            launch = false;
            return;
        }
        // The partial tick is fixed at 1 because this runs at tick end, so the full-tick view is
        // sent.
        double[] aim = aim(vessel, client.player.getViewVector(1.0F));
        if (ClientPlayNetworking.canSend(VesselTurretC2SPayload.TYPE)) {
            ClientPlayNetworking.send(new VesselTurretC2SPayload(
                (float) aim[0], (float) aim[1], fire, launch));
        }
        // Requests clear even when the packet could not be sent; a press made while sending is
        // impossible is lost.
        fire = false;
        launch = false;
    }
}
