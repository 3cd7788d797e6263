package com.drarivel.v1.client.naval;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.network.VesselHelmPayload;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * The helm's HUD: compass heading, speed, rudder, throttle and rate of turn, the
 * HOLD cue and the door cue, stacked above the hotbar.
 */
public final class VesselHelmHud {
    private static final int WHITE = 0xffffffff;

    private static final int AMBER = 0xffffc85a;

    /**
     * Row spacing of the helm stack, in GUI pixels.
     */
    private static final int LINE = 10;

    private VesselHelmHud() {
    }

    public static void init() {
        HudElementRegistry.addLast(CherryMod.id("vessel_helm_hud"), VesselHelmHud::extract);
    }

    static void extract(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        VesselHelmPayload snapshot = VesselHelmState.current();
        Minecraft mc = Minecraft.getInstance();
        if (snapshot == null || mc.level == null) {
            return;
        }
        Font font = mc.font;
        int cx = graphics.guiWidth() / 2;
        int hold = bottomLine(graphics.guiHeight());
        // Two lines above the HOLD line.
        int rowTop = hold - LINE * 2;

        graphics.centeredText(font, Component.translatable("hud.cherry.helm.line",
            String.format(Locale.ROOT, "%03.0f", compass(snapshot.heading())),
            String.format(Locale.ROOT, "%.1f", snapshot.speed()),
            rudderText(snapshot.rudder()),
            String.format(Locale.ROOT, "%+.0f", snapshot.throttle() * 100.0f)), cx, rowTop, WHITE);
        graphics.centeredText(font, Component.translatable("hud.cherry.helm.turn",
            String.format(Locale.ROOT, "%+.1f", snapshot.rateOfTurn())), cx, rowTop + LINE, WHITE);

        if (snapshot.hold()) {
            graphics.centeredText(font, Component.translatable("hud.cherry.helm.hold"), cx, hold, AMBER);
        }
        // The door cue sits 12 px above the top row.
        doorLine(graphics, font, snapshot, cx, rowTop - 12);
    }

    /** The bottom HUD row, above the hotbar. */
    static int bottomLine(int guiHeight) {
        return guiHeight - VesselGunneryHud.HOTBAR_CLEARANCE - LINE;
    }

    private static void doorLine(GuiGraphicsExtractor graphics, Font font,
                                 VesselHelmPayload snapshot, int cx, int y) {
        // The opening, open and closing states have cues; any other state, including no doors,
        // shows nothing unless an order was refused.
        String key = switch (snapshot.doors()) {
            case VesselHelmPayload.DOORS_OPENING -> "hud.cherry.helm.doors.opening";
            case VesselHelmPayload.DOORS_OPEN -> "hud.cherry.helm.doors.open";
            case VesselHelmPayload.DOORS_CLOSING -> "hud.cherry.helm.doors.closing";
            default -> null;
        };
        // A refused door order takes the line over the door state.
        if (snapshot.doorsRefused()) {
            key = "hud.cherry.helm.doors.refused";
        }
        if (key != null) {
            graphics.centeredText(font, Component.translatable(key), cx, y, AMBER);
        }
    }

    /**
     * The rudder's translation key: midships under half a degree, otherwise port
     * for positive and starboard for negative angles.
     */
    static String rudderKey(float degrees) {
        // Under half a degree counts as midships so the readout does not flicker between port and
        // starboard at "0".
        if (Math.abs(degrees) < 0.5f) {
            return "hud.cherry.helm.midships";
        }
        return degrees > 0.0f ? "hud.cherry.helm.port" : "hud.cherry.helm.starboard";
    }

    private static String rudderText(float degrees) {
        return Component.translatable(rudderKey(degrees),
            String.format(Locale.ROOT, "%.0f", Math.abs(degrees))).getString();
    }

    /**
     * Converts yaw to a compass heading: heading = (yaw + 180) mod 360, in [0, 360).
     */
    static double compass(float yawDegrees) {
        // Java's % keeps the sign of the dividend, so negative yaws need the +360 step. For
        // example, yaw -270 gives -90, which becomes 270.
        double heading = (yawDegrees + 180.0) % 360.0;
        return heading < 0.0 ? heading + 360.0 : heading;
    }
}
