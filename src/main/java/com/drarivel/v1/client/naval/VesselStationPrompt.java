package com.drarivel.v1.client.naval;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.naval.LargeVesselEntity;
import com.drarivel.v1.common.naval.VesselStations;
import com.drarivel.v1.common.naval.VesselType;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Prompts for the station key: a take prompt while standing at a station, and a
 * controls guide for a while after taking the helm.
 *
 * <p>All prompts name the key through {@link VesselStationInput#key()}, so a remapped
 * key shows as remapped.
 */
public final class VesselStationPrompt {
    /** Ticks the helm guide stays up after taking the helm. */
    static final int SHOW_TICKS = 240;
    /** Gap between the screen centre and the prompt box. */
    static final int HELM_GUIDE_GAP = 24;
    /** HUD line height. */
    static final int LINE = 10;
    /** Translucent dark backplate. */
    static final int BOX = 0x99141A24;
    static final int TEXT = 0xFFECEFF3;
    /** Search radius around the player for vessels. */
    static final double SEARCH = 48.0;

    /**
     * This is half of Long.MIN_VALUE so that gameTime - tookHelmTick cannot overflow. It stays a
     * huge positive gap, so the guide is not shown before the helm is first taken.
     */
    private static long tookHelmTick = Long.MIN_VALUE / 2;
    private static boolean atHelmBefore;

    private VesselStationPrompt() {
    }

    public static void init() {
        HudElementRegistry.addLast(CherryMod.id("vessel_station_prompt"),
                VesselStationPrompt::extract);
    }

    /** The hull whose station the player stands at, if any. */
    static @Nullable LargeVesselEntity standingAt(Minecraft mc) {
        if (mc.player == null || mc.level == null) {
            return null;
        }
        // The search box is a cube 2 * SEARCH (96 blocks) wide centred on the player. The first
        // vessel with any station match wins, in whatever order the level returns entities.
        for (LargeVesselEntity vessel : mc.level.getEntitiesOfClass(LargeVesselEntity.class,
                new AABB(mc.player.position(), mc.player.position()).inflate(SEARCH))) {
            if (VesselStations.atHelm(vessel, mc.player)
                    || VesselStations.atChart(vessel, mc.player)
                    || VesselStations.atGunnery(vessel, mc.player)
                    || VesselStations.atSonar(vessel, mc.player)) {
                return vessel;
            }
        }
        return null;
    }

    /** The lines to draw this frame; empty when there is nothing to prompt. */
    static List<Component> lines(Minecraft mc, long gameTime) {
        List<Component> lines = new ArrayList<>();
        Component station = VesselStationInput.key().getTranslatedKeyMessage();

        // After taking the helm: show the controls for a while.
        if (VesselHelmState.current() != null) {
            // Edge detection: tookHelmTick is set only on the frame the helm first appears. It is
            // not reset on later frames while the helm is held.
            if (!atHelmBefore) {
                tookHelmTick = gameTime; // a re-take starts the count again
                atHelmBefore = true;
            }
            // The guide lasts SHOW_TICKS (240 ticks) from the take. After that this branch returns
            // an empty list, which hides the box but keeps the player out of the take-prompt path.
            if (gameTime - tookHelmTick <= SHOW_TICKS && mc.player != null && mc.level != null) {
                lines.add(Component.translatable("hud.cherry.helm.guide.engine",
                        mc.options.keyUp.getTranslatedKeyMessage(),
                        mc.options.keyDown.getTranslatedKeyMessage()));
                lines.add(Component.translatable("hud.cherry.helm.guide.rudder",
                        mc.options.keyLeft.getTranslatedKeyMessage(),
                        mc.options.keyRight.getTranslatedKeyMessage()));
                // If the hull entity is not loaded client-side, the doors/guns line is skipped and
                // only the engine, rudder and leave lines show.
                if (mc.level.getEntity(VesselHelmState.current().vesselId())
                        instanceof LargeVesselEntity vessel) {
                    if (vessel.type().role() == VesselType.Role.FERRY) {
                        // Ferries show the doors key instead of the guns.
                        lines.add(Component.translatable("hud.cherry.helm.guide.doors",
                                VesselHelmInput.doorsKey().getTranslatedKeyMessage()));
                    } else if (VesselStationState.gunnery() != null) {
                        lines.add(Component.translatable("hud.cherry.helm.guide.guns",
                                mc.options.keyAttack.getTranslatedKeyMessage(),
                                mc.options.keyUse.getTranslatedKeyMessage()));
                    }
                }
                lines.add(Component.translatable("hud.cherry.helm.guide.leave",
                        mc.options.keyShift.getTranslatedKeyMessage(),
                        station));
            }
            return lines;
        }
        // This is reset whenever no helm is held, so the next take restarts the guide count.
        atHelmBefore = false;

        // Holding no station: prompt to take the one the player stands at.
        if (VesselStationState.current() != VesselStationState.Station.NONE || mc.player == null) {
            return lines;
        }
        LargeVesselEntity vessel = standingAt(mc);
        if (vessel == null) {
            return lines;
        }
        // The checks run in the same order as standingAt, so the prompt names the station that
        // made the hull match.
        if (VesselStations.atHelm(vessel, mc.player)) {
            lines.add(Component.translatable("hud.cherry.station.take.helm", station));
        } else if (VesselStations.atChart(vessel, mc.player)) {
            lines.add(Component.translatable("hud.cherry.station.take.chart", station));
        } else if (VesselStations.atGunnery(vessel, mc.player)) {
            lines.add(Component.translatable("hud.cherry.station.take.gunnery", station));
        } else if (VesselStations.atSonar(vessel, mc.player)) {
            lines.add(Component.translatable("hud.cherry.station.take.sonar", station));
        }
        return lines;
    }

    static void extract(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        // Prompts are hidden while any screen is open, including the chart screen.
        if (mc.level == null || mc.gui.screen() != null) {
            return;
        }
        List<Component> lines = lines(mc, mc.level.getGameTime());
        if (lines.isEmpty()) {
            return;
        }
        Font font = mc.font;
        int width = 0;
        for (Component line : lines) {
            width = Math.max(width, font.width(line));
        }
        int cx = g.guiWidth() / 2;
        // The helm guide ends above the centre; take prompts start below it.
        int top = VesselHelmState.current() != null
                ? g.guiHeight() / 2 - HELM_GUIDE_GAP - lines.size() * LINE
                : g.guiHeight() / 2 + HELM_GUIDE_GAP;
        // The box pads 4 px either side of the widest line and 3 px above the first line.
        g.fill(cx - width / 2 - 4, top - 3, cx + width / 2 + 4, top + lines.size() * LINE + 1, BOX);
        for (int i = 0; i < lines.size(); i++) {
            g.centeredText(font, lines.get(i), cx, top + i * LINE, TEXT);
        }
    }
}
