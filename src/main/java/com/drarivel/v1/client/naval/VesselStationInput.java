package com.drarivel.v1.client.naval;

import com.drarivel.v1.network.VesselStationC2SPayload;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * The one station key: pressed while holding no station it asks the server to take
 * the station the player stands at; pressed while holding one it asks to leave it.
 */
public final class VesselStationInput {
    private static KeyMapping station;

    private VesselStationInput() {
    }

    /**
     * Binds the station key and polls it every client tick.
     */
    public static void init(KeyMapping.Category category) {
        // 11 is only the default binding. Prompts read the live mapping through key(), so a remap
        // needs no change elsewhere.
        station = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.cherry.take_helm",
                InputConstants.Type.KEYBOARD, 11, category));
        ClientTickEvents.END_CLIENT_TICK.register(VesselStationInput::tick);
    }

    public static KeyMapping key() {
        return station;
    }

    private static void tick(Minecraft mc) {
        if (mc.player == null || mc.level == null) {
            return;
        }
        // All clicks queued this tick are drained. The station state only changes when the server
        // replies, so several clicks in one tick all send the same take-or-leave request.
        while (station.consumeClick()) {
            // Only send when the server accepts the payload.
            boolean take = VesselStationState.current() == VesselStationState.Station.NONE;
            // Dropped clicks are not retried; the player must press again.
            if (ClientPlayNetworking.canSend(VesselStationC2SPayload.TYPE)) {
                ClientPlayNetworking.send(new VesselStationC2SPayload(take));
            }
        }
    }
}
