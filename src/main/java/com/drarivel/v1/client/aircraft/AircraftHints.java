package com.drarivel.v1.client.aircraft;

import com.drarivel.v1.common.aircraft.AircraftEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * First-flight controls hint: a small centre-screen key legend for the first seconds after
 * boarding, plus any time the aircraft sits still on the ground. Client-only; the boarding
 * reference time is set through {@link #boarded}.
 */
public final class AircraftHints {
    /** On-screen window after boarding, ticks — ~12 s of "learn it, then fly". */
    static final int SHOW_TICKS = 240;
    /** Line pitch for the legend, px. */
    static final int LINE = 10;
    /**
     * Fill colours for the legend box and text, ARGB.
     */
    static final int BOX = 0x99141A24;
    static final int TEXT = 0xFFECEFF3;

    /** Game-time axis the window measures against; far in the past so the window starts closed. */
    private static long boardedTick = Long.MIN_VALUE / 2;

    private AircraftHints() {
    }

    /** The client just saw this player board something; opens a fresh hint window. */
    public static void boarded(long gameTime) {
        boardedTick = gameTime;
    }

    /** The legend rows, steering first; the fire row only for aircraft that carry missiles. */
    static List<Component> lines(Minecraft minecraft, AircraftEntity aircraft) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("hud.cherry.aircraft.guide.steer"));
        lines.add(Component.translatable("hud.cherry.aircraft.guide.throttle",
                minecraft.options.keyUp.getTranslatedKeyMessage(),
                minecraft.options.keyDown.getTranslatedKeyMessage()));
        if (aircraft.type().stores().missileCapacity() > 0) {
            lines.add(Component.translatable("hud.cherry.aircraft.guide.fire",
                    minecraft.options.keyAttack.getTranslatedKeyMessage()));
        }
        lines.add(Component.translatable("hud.cherry.aircraft.guide.look",
                AircraftInput.freeLookKey().getTranslatedKeyMessage()));
        lines.add(Component.translatable("hud.cherry.aircraft.guide.leave",
                minecraft.options.keyShift.getTranslatedKeyMessage()));
        return lines;
    }

    /** Recently boarded, or on the ground and nearly stopped: the only times the legend earns screen space. */
    static boolean showing(long gameTime, AircraftEntity aircraft, double airspeed) {
        // With boarding at tick 1000 the legend shows through tick 1240. After that it shows only
        // while the aircraft reports it is not airborne and airspeed is under 0.5. The || binds
        // looser than &&, so the ground test is one term.
        return gameTime - boardedTick <= SHOW_TICKS || !aircraft.syncedAirborne() && airspeed < 0.5;
    }

    /** Draw the key legend in a box that ends at {@code bottom}, centred on {@code cx}. */
    static void draw(GuiGraphicsExtractor graphics, Font font, Minecraft minecraft, AircraftEntity aircraft,
            double airspeed, int cx, int bottom) {
        if (minecraft.level == null || !showing(minecraft.level.getGameTime(), aircraft, airspeed)) {
            return;
        }
        List<Component> lines = lines(minecraft, aircraft);
        // The box grows upward from bottom by one LINE per row, so adding the optional fire row
        // lifts the top edge rather than pushing into the centre.
        int top = bottom - lines.size() * LINE;
        int width = 0;
        for (Component line : lines) {
            width = Math.max(width, font.width(line));
        }
        // The box is 4 px wider than the widest line on each side, with 3 px of headroom and 1 px
        // below the last row.
        graphics.fill(cx - width / 2 - 4, top - 3, cx + width / 2 + 4, top + lines.size() * LINE + 1, BOX);
        for (int i = 0; i < lines.size(); i++) {
            graphics.centeredText(font, lines.get(i), cx, top + i * LINE, TEXT);
        }
    }
}
