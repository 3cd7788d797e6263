package com.drarivel.v1.client.naval;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.naval.VesselCrew;
import com.drarivel.v1.network.VesselSonarPayload;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * The sonar scope: the sweep line that turns once after each ping, every contact a
 * blip that fades after the sweep has passed it, and the list of heard contacts —
 * kind, bearing, range, depth.
 */
public final class VesselSonarHud {
    static final int SEA = 0xFF5FE8B0;
    static final int WHITE = 0xFFECEFF3;
    static final int DIM = 0x99ECEFF3;
    static final int SUBMERGED = 0xFF7FE3FF;
    /** Max scope radius. */
    static final int RADIUS = 84;
    static final int LIST_ROWS = 8;

    private VesselSonarHud() {
    }

    public static void init() {
        HudElementRegistry.addLast(CherryMod.id("vessel_sonar_hud"),
                VesselSonarHud::extract);
    }

    static void extract(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        VesselSonarPayload sonar = VesselStationState.sonar();
        Minecraft mc = Minecraft.getInstance();
        if (sonar == null || mc.level == null) {
            return;
        }
        Font font = mc.font;
        int width = g.guiWidth();
        int height = g.guiHeight();

        // Scope in the bottom-right corner.
        int radius = Math.max(40, Math.min(RADIUS, height * 30 / 100));
        // The scope radius is 30% of screen height, clamped to 40..84. At height 240 it is 72; at
        // 500 it caps at 84; at 100 it floors at 40. The centre sits 8 px from the right edge and
        // 56 px above the bottom.
        int scopeX = width - 8 - radius;
        int scopeY = height - 56 - radius;

        // The sweep line makes one full turn in the 20 ticks after a ping, then stays full.
        double sincePing = mc.level.getGameTime() - VesselStationState.sonarPingAt()
                + deltaTracker.getGameTimeDeltaPartialTick(false);
        // Example: 10 ticks after a ping the sweep is at 180 degrees. From 20 ticks on it stays at
        // 360 until the next payload resets sonarPingAt.
        double sweepAngle = 360.0 * Math.min(1.0, sincePing / VesselCrew.SONAR_PERIOD);
        NavalScope.draw(g, scopeX, scopeY, radius, sweepAngle, 0.0, true);

        for (VesselSonarPayload.Contact contact : sonar.contacts()) {
            // Range becomes a fraction of the scope radius. A contact beyond sonar.range() lands
            // outside the drawn circle.
            int[] point = NavalScope.point(scopeX, scopeY, radius, contact.bearing(),
                    contact.range() / sonar.range());
            // Degrees the sweep has turned past the contact's bearing; the blip fades with it.
            double age = ((sweepAngle - contact.bearing()) % 360.0 + 360.0) % 360.0;
            // A blip just swept is at full alpha (255). At 120 degrees behind the sweep it is
            // about 150. It never drops below 35% (about 89), so every contact stays visible.
            int alpha = (int) Math.round(255 * (0.35 + 0.65 * Math.exp(-age / 120.0)));
            int colour = (alpha << 24) | (colour(contact.kind()) & 0xFFFFFF);
            // A vessel draws as a 5 px square; every other kind draws as a 3 px square.
            int half = contact.kind() == VesselSonarPayload.VESSEL ? 2 : 1;
            g.fill(point[0] - half, point[1] - half, point[0] + half + 1, point[1] + half + 1, colour);
        }

        Component ping = Component.translatable("hud.cherry.sonar.title",
                Math.round(sonar.range()), sonar.contacts().size());
        VesselGunneryHud.rightText(g, font, ping, width - 8, scopeY - radius - 11, SEA);

        // The heard list, right-aligned left of the scope, at most LIST_ROWS rows.
        int listRight = scopeX - radius - 8;
        int rowY = scopeY - radius;
        // Only the first LIST_ROWS contacts, in payload order, get a row. The title still counts
        // all of them.
        for (int i = 0; i < Math.min(LIST_ROWS, sonar.contacts().size()); i++) {
            VesselSonarPayload.Contact contact = sonar.contacts().get(i);
            String kind = switch (contact.kind()) {
                case VesselSonarPayload.VESSEL -> "hud.cherry.sonar.vessel";
                case VesselSonarPayload.SUBMERGED -> "hud.cherry.sonar.submerged";
                default -> "hud.cherry.sonar.surface";
            };
            Component row = Component.translatable("hud.cherry.sonar.row",
                    Component.translatable(kind),
                    String.format(Locale.ROOT, "%+04.0f", contact.bearing()),
                    Math.round(contact.range()), Math.round(contact.depth()));
            VesselGunneryHud.rightText(g, font, row, listRight, rowY + i * 10,
                    colour(contact.kind()));
        }
        // The quiet line takes the first row's place, so it never overlaps a contact row.
        if (sonar.contacts().isEmpty()) {
            VesselGunneryHud.rightText(g, font,
                    Component.translatable("hud.cherry.sonar.quiet"), listRight, rowY, DIM);
        }
    }

    /**
     * VESSEL and SUBMERGED match the list's vessel and submerged labels. Any other byte falls back to
     * the sea colour, as the list falls back to surface.
     */
    static int colour(byte kind) {
        return switch (kind) {
            case VesselSonarPayload.VESSEL -> WHITE;
            case VesselSonarPayload.SUBMERGED -> SUBMERGED;
            default -> SEA;
        };
    }
}
