package com.drarivel.v1.client.firearm;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.client.aircraft.AircraftInput;
import com.drarivel.v1.client.naval.VesselGunneryInput;
import com.drarivel.v1.client.naval.VesselHelmInput;
import com.drarivel.v1.common.firearm.CherryFirearmItem;
import com.drarivel.v1.network.FirearmActionC2SPayload;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** Mouse, swap and reload for a firearm in hand. */
public final class FirearmInput {
    private static KeyMapping.Category category;
    private static KeyMapping reload;
    /** Tracked so the release still reaches the server after the hand is emptied mid-press. */
    private static boolean triggerSent;

    private FirearmInput() {
    }

    public static void init() {
        category = KeyMapping.Category.register(CherryMod.id("firearm"));
        reload = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.cherry.firearm_reload", InputConstants.Type.KEYBOARD, 21, category));

        // START_CLIENT_TICK consumes the swap click before vanilla's own handling runs.
        ClientTickEvents.START_CLIENT_TICK.register(FirearmInput::inspect);
        ClientTickEvents.END_CLIENT_TICK.register(FirearmInput::tick);
        // Cleared on disconnect so no release is sent into the next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> triggerSent = false);
    }

    /**
     * A gun is in hand and there is no screen over the game. The aircraft and vessel modes take
     * their own mouse and movement, so while they do the gun is not armed.
     */
    public static boolean armed() {
        Minecraft client = Minecraft.getInstance();
        return client.player != null
                && client.gui.screen() == null
                && !client.player.isSpectator()
                && CherryFirearmItem.typeOf(client.player.getMainHandItem()) != null
                && !AircraftInput.piloting()
                && !VesselGunneryInput.capturesMouse()
                && !VesselHelmInput.capturesMovement();
    }

    private static void inspect(Minecraft client) {
        if (client.player == null || !armed()) {
            return;
        }
        // Checked once per tick; without a channel the clicks are still consumed and dropped, so
        // vanilla never swaps hands while armed.
        boolean canSend = ClientPlayNetworking.canSend(FirearmActionC2SPayload.TYPE);

        // While armed, the swap-hands key is taken over and sent to the server instead.
        while (client.options.keySwapOffhand.consumeClick()) {
            if (canSend) {
                ClientPlayNetworking.send(new FirearmActionC2SPayload(FirearmActionC2SPayload.INSPECT));
            }
        }
    }

    private static void tick(Minecraft client) {
        // canSend already requires a player, so isArmed implies both.
        boolean canSend = client.player != null && ClientPlayNetworking.canSend(FirearmActionC2SPayload.TYPE);
        boolean isArmed = canSend && armed();

        // The release is sent whenever a press was sent, so a press that began while armed still ends.
        if (isArmed && client.options.keyAttack.isDown()) {
            ClientPlayNetworking.send(new FirearmActionC2SPayload(FirearmActionC2SPayload.TRIGGER_HELD));
            triggerSent = true;
        } else if (triggerSent) {
            // triggerSent is reset even when the release cannot be sent, so it is never retried.
            if (canSend) {
                ClientPlayNetworking.send(new FirearmActionC2SPayload(FirearmActionC2SPayload.TRIGGER_RELEASED));
            }
            triggerSent = false;
        }

        // Local prediction follows the held trigger.
        if (client.player != null) {
            FirearmPrediction.tick(client, isArmed && client.options.keyAttack.isDown());
        }

        // Reload clicks are drained every tick so they do not pile up while unarmed, and are only
        // forwarded while armed.
        while (reload.consumeClick()) {
            if (isArmed) {
                ClientPlayNetworking.send(new FirearmActionC2SPayload(FirearmActionC2SPayload.RELOAD));
            }
        }
    }

    public static KeyMapping reloadKey() {
        return reload;
    }
}
