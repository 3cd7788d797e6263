package com.drarivel.v1.client.aircraft;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.drarivel.v1.common.weapon.RadarLock;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Cockpit HUD: approximate head-up display plus instrument tapes, attitude
 * cues, mode and weapon readouts. Reads flight data from the client-side
 * {@link AircraftHudState} sample.
 *
 * <p>Layout: heading tape on top, a centre aiming ring plus boresight chevron
 * and flight-path vector, left speed tape, right altitude tape, values in the
 * lower-left (throttle/flaps/lamps/fuel/missiles), aerodynamic readouts in the
 * lower-right. Colour logic stays straightforward: {@link #WHITE} for normal
 * data, {@link #CYAN} for aircraft-motion cues, {@link #GLOW} for the boresight
 * and soft lock, {@link #RED} for warnings and hard lock.
 */
public final class AircraftHud {
    /**
     * Layout distances in GUI pixels.
     */
    static final int INSTRUMENT_RADIUS = 160;
    static final int TAPE_OFFSET = 150;
    static final int HEADING_Y = 92;
    static final int READOUT_Y = 78;
    /**
     * Colours are ARGB; the soft and dim variants share an RGB value with a lower alpha.
     */
    static final int GLOW = 0xFFFF6FB1, GLOW_SOFT = 0x99FF6FB1, CYAN = 0xFF7FE3FF;
    static final int RED = 0xFFD82A48, WHITE = 0xFFECEFF3, DIM = 0x55ECEFF3;
    static final int TRACK = 0x66141A24, BOX = 0xCC141A24;

    private AircraftHud() {
    }

    /** Registers the HUD element. */
    public static void init() {
        HudElementRegistry.addLast(CherryMod.id("aircraft_hud"), AircraftHud::extract);
    }

    static void extract(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        AircraftEntity aircraft = AircraftCockpit.pilotedAircraft();
        if (aircraft == null || minecraft.level == null) {
            return;
        }
        // A missing sample, or one taken for a different entity (for example right after switching
        // aircraft), draws nothing so stale data never appears.
        AircraftHudState.Sample sample = AircraftHudState.sample(minecraft.level.getGameTime(),
                deltaTracker.getGameTimeDeltaPartialTick(false));
        if (sample == null || sample.entityId() != aircraft.getId()) {
            return;
        }
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        Font font = minecraft.font;
        int cx = graphics.guiWidth() / 2;
        int cy = graphics.guiHeight() / 2;

        aimRing(graphics, cx, cy);

        // Attitude mapping is approximate HUD drawing, kept separate from game mechanics.
        View view = View.of(minecraft, graphics);
        // +Z is the nose in the body frame; pathInBody uses the same axes.
        Vec3 noseBody = new Vec3(0.0, 0.0, 1.0);
        HudProjection.Point nose = view.project(aircraft.renderAttitude(partialTick).rotate(noseBody));
        if (nose != null) {
            aircraftSymbol(graphics, (int) Math.round(nose.x()), (int) Math.round(nose.y()));
        }
        // The flight-path marker shows where the aircraft is travelling: the body-frame direction from
        // angle of attack and sideslip, rotated by the rendered attitude.
        if (sample.airspeed() >= 1.0) {
            Vec3 pathBody = pathInBody(sample.angleOfAttack(), sample.sideslip());
            HudProjection.Point path = view.project(aircraft.renderAttitude(partialTick).rotate(pathBody));
            if (path != null) {
                flightPathMarker(graphics, (int) Math.round(path.x()), (int) Math.round(path.y()));
            }
        }

        speedTape(graphics, font, cx - TAPE_OFFSET, cy, sample.airspeed());
        altitudeTape(graphics, font, cx + TAPE_OFFSET, cy, sample);
        headingTape(graphics, font, cx, cy - HEADING_Y, sample.heading());
        // Rounded percentage, e.g. fuel 37.6 of 80 gives 47. Zero fuel capacity would divide by
        // zero here.
        int fuelPercent = (int) Math.round(100.0 * aircraft.fuel() / aircraft.type().stores().fuelCapacity());
        int guiHeight = graphics.guiHeight();
        // The missile line is a fifth strip row, added only for aircraft that carry missiles; it
        // must match what weapons() draws at leftTop + 40.
        int stripRows = aircraft.type().stores().missileCapacity() > 0 ? 5 : 4;
        int leftColumnTop = leftReadoutTop(cy + READOUT_Y, guiHeight, stripRows, font.lineHeight);
        readouts(graphics, font, cx, cy + READOUT_Y, leftColumnTop, sample, fuelPercent);
        weapons(graphics, font, minecraft, aircraft, sample, partialTick, cx, cy, leftColumnTop, view, nose);

        // A tick counter / 5 parity flashes the stall text on for 5 ticks, off for 5.
        if (sample.stallWarning() && minecraft.level.getGameTime() / 5L % 2L == 0L) {
            graphics.centeredText(font, Component.translatable("hud.cherry.aircraft.stall"), cx, cy + 40, RED);
        }
        AircraftHints.draw(graphics, font, minecraft, aircraft, sample.airspeed(), cx, cy - GUIDE_GAP);
    }

    /** Camera -> HUD projection bundle; see {@link HudProjection#project} for the pin-hole math. */
    record View(Vec3 eye, Vec3 forward, Vec3 up, double fov, int width, int height) {
        static View of(Minecraft minecraft, GuiGraphicsExtractor graphics) {
            Camera camera = minecraft.gameRenderer.mainCamera();
            // Camera vectors are copied into Vec3 so the projection works in double precision.
            return new View(camera.position(),
                    new Vec3(camera.forwardVector().x(), camera.forwardVector().y(), camera.forwardVector().z()),
                    new Vec3(camera.upVector().x(), camera.upVector().y(), camera.upVector().z()),
                    camera.getFov(), graphics.guiWidth(), graphics.guiHeight());
        }

        HudProjection.@Nullable Point project(Vec3 direction) {
            // A far point along the direction, so the eye's small position offset barely shifts
            // where a pure direction lands.
            return HudProjection.project(eye, forward, up, fov, width, height,
                    eye.add(direction.scale(1000.0)));
        }
    }

    /**
     * Body-frame direction of travel for the given angle of attack {@code alphaDegrees} and
     * sideslip {@code betaDegrees}.
     */
    static Vec3 pathInBody(double alphaDegrees, double betaDegrees) {
        double alpha = Math.toRadians(alphaDegrees);
        double beta = Math.toRadians(betaDegrees);
        // Positive alpha tilts the path below the nose (−Y) and positive beta to −X; at 0/0 this
        // is (0, 0, 1), the nose itself.
        return new Vec3(
                -Math.sin(beta),
                -Math.sin(alpha) * Math.cos(beta),
                Math.cos(alpha) * Math.cos(beta));
    }

    /** Small centre aiming ring; not a weapon solution. */
    static final int AIM_RING_RADIUS = 10;
    static final int AIM_RING_POINTS = 24;

    private static void aimRing(GuiGraphicsExtractor graphics, int cx, int cy) {
        for (int i = 0; i < AIM_RING_POINTS; i++) {
            // Drawn as 24 single-pixel dots, not a solid line.
            double angle = 2.0 * Math.PI * i / AIM_RING_POINTS;
            int x = cx + (int) Math.round(AIM_RING_RADIUS * Math.cos(angle));
            int y = cy + (int) Math.round(AIM_RING_RADIUS * Math.sin(angle));
            graphics.fill(x, y, x + 1, y + 1, GLOW_SOFT);
        }
    }

    /**
     * Aircraft-fixed boresight chevron centred on the projected nose direction,
     * following the same attitude supplied by the renderer.
     */
    private static void aircraftSymbol(GuiGraphicsExtractor graphics, int cx, int cy) {
        int wing = 16;
        int gap = 8;
        int c = GLOW;
        graphics.fill(cx - wing - gap, cy, cx - gap, cy + 1, c);
        graphics.fill(cx + gap, cy, cx + wing + gap, cy + 1, c);
        graphics.fill(cx - gap, cy, cx - gap + 1, cy + 5, c);
        graphics.fill(cx + gap - 1, cy, cx + gap, cy + 5, c);
        graphics.fill(cx - 1, cy - 1, cx + 1, cy + 1, c);
    }

    /** The flight-path marker: a small square ring with wings and a tail. */
    private static void flightPathMarker(GuiGraphicsExtractor graphics, int x, int y) {
        int c = CYAN;
        int r = 3;
        graphics.fill(x - r, y - r, x + r + 1, y - r + 1, c);
        graphics.fill(x - r, y + r, x + r + 1, y + r + 1, c);
        graphics.fill(x - r, y - r + 1, x - r + 1, y + r, c);
        graphics.fill(x + r, y - r + 1, x + r + 1, y + r, c);
        graphics.fill(x - r - 6, y, x - r, y + 1, c);
        graphics.fill(x + r + 1, y, x + r + 7, y + 1, c);
        graphics.fill(x, y - r - 4, x + 1, y - r, c);
    }

    /**
     * Airspeed left of the centre: minor ticks every 10, labels every 50.
     */
    private static void speedTape(GuiGraphicsExtractor graphics, Font font, int x, int cy, double speed) {
        tape(graphics, font, x, cy, speed, 10.0, 50L, 2.0F, true);
        valueBox(graphics, font, x, cy, Long.toString(Math.round(speed)), true);
    }

    /**
     * Altitude right of the centre, with a small radar-altitude hint below.
     * Minor ticks every 10 with labels every 50.
     */
    private static void altitudeTape(GuiGraphicsExtractor graphics, Font font, int x, int cy, AircraftHudState.Sample sample) {
        tape(graphics, font, x, cy, sample.altitude(), 10.0, 50L, 1.0F, false);
        valueBox(graphics, font, x, cy, Long.toString(Math.round(sample.altitude())), false);
        if (sample.heightAboveGround() >= 0.0) {
            graphics.text(font,
                    Component.translatable("hud.cherry.aircraft.radar_altitude", Math.round(sample.heightAboveGround())),
                    x + 8, cy + TAPE_HALF + 4, CYAN, false);
        }
    }

    /**
     * Vertical tape: minor ticks every {@code minor} units, labels every {@code
     * labelEvery}. {@code left} puts the ticks and labels on the left of {@code x}.
     */
    static final int TAPE_HALF = 60;

    private static void tape(GuiGraphicsExtractor graphics, Font font, int x, int cy, double value, double minor,
            long labelEvery, float pxPerUnit, boolean left) {
        graphics.fill(x - 1, cy - TAPE_HALF, x + 1, cy + TAPE_HALF, TRACK);
        double visible = TAPE_HALF / pxPerUnit;
        // First tick index at or above the bottom of the visible span. For a value of 200 on the
        // altitude tape (1 px per unit, ±60 units) that is k = 14, mark 140, through mark 260.
        long first = (long) Math.ceil((value - visible) / minor);
        for (long k = first; k * minor <= value + visible; k++) {
            long mark = Math.round(k * minor);
            // Higher values sit higher on screen, so y decreases as the mark rises.
            int y = cy - (int) Math.round((k * minor - value) * pxPerUnit);
            // Labels fall on multiples of labelEvery; labelEvery must be a multiple of minor, or
            // no tick lands on a label.
            boolean major = mark % labelEvery == 0;
            int length = major ? 6 : 3;
            int tx = left ? x - 1 - length : x + 1;
            graphics.fill(tx, y, left ? x - 1 : x + 1 + length, y + 1, GLOW_SOFT);
            // Labels within 8 px of centre are skipped so they do not collide with the value box.
            if (major && Math.abs(y - cy) > 8) {
                String label = Long.toString(mark);
                int width = font.width(label);
                graphics.text(font, label, left ? x - 9 - width : x + 9, y - 4, GLOW_SOFT, false);
            }
        }
    }

    /** Current tape value in a dark box beside it. */
    private static void valueBox(GuiGraphicsExtractor graphics, Font font, int x, int cy, String text, boolean left) {
        int width = font.width(text) + 6;
        int x0 = left ? x - 9 - width : x + 9;
        graphics.fill(x0, cy - 6, x0 + width, cy + 6, BOX);
        graphics.text(font, text, x0 + 3, cy - 4, WHITE, false);
    }

    /** Heading tape: ticks and cardinal letters along the top of the view. */
    private static void headingTape(GuiGraphicsExtractor graphics, Font font, int cx, int y, double heading) {
        float px = 2.0F;
        int half = 80;
        graphics.fill(cx - half, y, cx + half, y + 1, TRACK);
        double visible = half / px;
        // Ticks every 5° at 2 px each over ±80 px, so about ±40° of heading. The index runs
        // unwrapped, so ticks either side of north stay continuous.
        for (long deg = (long) Math.ceil((heading - visible) / 5); deg * 5 <= heading + visible; deg++) {
            int x = cx + (int) Math.round((deg * 5 - heading) * px);
            // floorMod keeps negative tick values in 0–359; e.g. −10° becomes 350.
            int wrapped = Math.floorMod(deg * 5, 360);
            boolean major = wrapped % 30 == 0;
            graphics.fill(x, y - (major ? 5 : 2), x + 1, y, GLOW_SOFT);
            if (major && Math.abs(x - cx) > 12) {
                String label = switch (wrapped) {
                    case 0 -> "N";
                    case 90 -> "E";
                    case 180 -> "S";
                    case 270 -> "W";
                    // Other 30° marks show tens of degrees, e.g. 120 becomes 12.
                    default -> Integer.toString(wrapped / 10);
                };
                graphics.centeredText(font, label, x, y - 14, GLOW_SOFT);
            }
        }
        // current heading in a box
        String heading3 = String.format(Locale.ROOT, "%03d", Math.floorMod(Math.round(heading), 360L));
        int box = font.width(heading3) + 6;
        graphics.fill(cx - box / 2, y - 16, cx + box / 2 + 1, y - 4, BOX);
        graphics.centeredText(font, heading3, cx, y - 14, WHITE);
    }

    /**
     * Top of the left readout column, clamped so its last strip line stays on screen. On a short
     * GUI height the column would otherwise push the missile line below the screen.
     */
    static int leftReadoutTop(int y, int guiHeight, int lines, int lineHeight) {
        // Keeps the last strip row at least 2 px above the bottom. With a GUI height of 240, 5
        // rows and a 9 px line, the top is at most 240 − 2 − 9 − 40 = 189.
        return Math.min(y, guiHeight - READOUT_MARGIN - lineHeight - (lines - 1) * READOUT_LINE);
    }

    static final int READOUT_LINE = 10;
    /** Bottom margin the readout column keeps clear, px. */
    static final int READOUT_MARGIN = 2;
    /** Gap between the guide card's bottom and the screen centre, px. */
    static final int GUIDE_GAP = 24;

    private static void readouts(GuiGraphicsExtractor graphics, Font font, int cx, int y, int leftTop,
            AircraftHudState.Sample sample, int fuelPercent) {
        int left = cx - TAPE_OFFSET - 40;
        // left column: throttle & flaps, then the status lamps and fuel
        graphics.text(font, Component.translatable("hud.cherry.aircraft.throttle", sample.throttlePercent()),
                left, leftTop, WHITE, false);
        graphics.text(font, Component.translatable("hud.cherry.aircraft.flaps", sample.flapStep()),
                left, leftTop + READOUT_LINE, WHITE, false);
        // Each lamp returns the x where the next begins, so the three lamps share one row whatever
        // their label widths.
        int lampX = lamp(graphics, font, Component.translatable("hud.cherry.aircraft.brake"), left, leftTop + READOUT_LINE * 2, sample.brake(), CYAN);
        lampX = lamp(graphics, font, Component.translatable("hud.cherry.aircraft.reverse"), lampX, leftTop + READOUT_LINE * 2, sample.reverse(), CYAN);
        lamp(graphics, font, Component.translatable("hud.cherry.aircraft.afterburner"), lampX, leftTop + READOUT_LINE * 2, sample.afterburner(), RED);
        graphics.text(font, Component.translatable("hud.cherry.aircraft.fuel", fuelPercent),
                left, leftTop + READOUT_LINE * 3, fuelPercent < 10 ? RED : WHITE, false);

        // right column: vertical speed + aerodynamic state, right-aligned at cx + 190
        int right = cx + TAPE_OFFSET + 40;
        rightText(graphics, font, Component.translatable("hud.cherry.aircraft.vertical_speed", String.format(Locale.ROOT, "%+.1f", sample.verticalSpeed())), right, y);
        rightText(graphics, font, Component.translatable("hud.cherry.aircraft.angle_of_attack", String.format(Locale.ROOT, "%.1f", sample.angleOfAttack())), right, y + READOUT_LINE);
        rightText(graphics, font, Component.translatable("hud.cherry.aircraft.load_factor", String.format(Locale.ROOT, "%.2f", sample.gLoad())), right, y + READOUT_LINE * 2);
        rightText(graphics, font, Component.translatable("hud.cherry.aircraft.mach", String.format(Locale.ROOT, "%.2f", sample.mach())), right, y + READOUT_LINE * 3);
    }

    /** Radar scan-cone readout points around the boresight. */
    static final int SEEKER_POINTS = 72;
    /** Half-size of the target box / lock brackets, px. */
    static final int TARGET_BOX_HALF = 9;

    private static void weapons(GuiGraphicsExtractor graphics, Font font, Minecraft minecraft, AircraftEntity aircraft,
            AircraftHudState.Sample sample, float partialTick, int cx, int cy, int leftTop, View view,
            HudProjection.@Nullable Point bore) {
        // Aircraft without missiles get no cone, target marker or missile line, matching the 4-row
        // strip.
        if (aircraft.type().stores().missileCapacity() == 0 || minecraft.level == null) {
            return;
        }
        Vec3 eye = view.eye();
        Vec3 look = view.forward();
        Vec3 up = view.up();
        double fov = view.fov();
        int width = view.width();
        int height = view.height();
        // radar scan cone outlined around the boresight
        if (bore != null) {
            // The cone ring is sized from the radar's half-angle and the current FOV, so it stays
            // true to the sky when the FOV changes.
            double ring = HudProjection.radiusOfAngle(RadarLock.AEGIS_RADAR.coneHalfAngle(), fov, height);
            int bx = (int) Math.round(bore.x());
            int by = (int) Math.round(bore.y());
            for (int i = 0; i < SEEKER_POINTS; i++) {
                double angle = 2.0 * Math.PI * i / SEEKER_POINTS;
                int x = bx + (int) Math.round(ring * Math.cos(angle));
                int y = by + (int) Math.round(ring * Math.sin(angle));
                graphics.fill(x, y, x + 1, y + 1, GLOW_SOFT);
            }
        }
        // A radar phase of 0 or a negative target id means there is nothing to mark.
        if (sample.radarPhase() != 0 && sample.targetId() >= 0) {
            Entity target = minecraft.level.getEntity(sample.targetId());
            Vec3 aim = target != null
                    ? target.getPosition(partialTick).add(0.0, target instanceof AircraftEntity ? 0.0 : target.getBbHeight() / 2.0, 0.0)
                    : aircraft.getPosition(partialTick).add(sample.targetDx(), sample.targetDy(), sample.targetDz());
            targetMarker(graphics, font, eye, look, up, fov, width, height, aim, sample,
                    aircraft.getPosition(partialTick).distanceTo(aim), cx, cy);
        }
        // weapon status beside the read-out column in the lower left
        int left = cx - TAPE_OFFSET - 40;
        Component radar = Component.translatable("hud.cherry.aircraft.radar_auto");
        graphics.text(font, Component.translatable("hud.cherry.aircraft.missiles", sample.missiles(), radar),
                left, leftTop + 40, sample.missiles() > 0 ? WHITE : DIM, false);
    }

    /**
     * Where the radar target is. Soft lock is a diamond in the glow colour with a lock-progress bar,
     * hard lock a red box with the range below it.
     */
    private static void targetMarker(GuiGraphicsExtractor graphics, Font font, Vec3 eye, Vec3 look, Vec3 up,
            double fov, int width, int height, Vec3 aim, AircraftHudState.Sample sample, double distance, int cx, int cy) {
        boolean hard = sample.radarPhase() == 2;
        int colour = hard ? RED : GLOW;
        HudProjection.Point guide = HudProjection.project(eye, look, up, fov, width, height, aim);
        // A point that projects off screen, or behind the camera (null), goes to the edge
        // indicator.
        if (guide == null || guide.x() < 0.0 || guide.y() < 0.0 || guide.x() > width || guide.y() > height) {
            // target is off screen: pin a square on a ring around the centre, in the target's direction
            Vec3 offset = aim.subtract(eye);
            Vec3 right = look.cross(up);
            double side = offset.dot(right);
            double below = -offset.dot(up);
            double norm = Math.hypot(side, below);
            // A target straight ahead or behind along the look axis has no screen direction, so
            // nothing is drawn.
            if (norm < 1.0e-9) {
                return;
            }
            // The ring radius is 148 px, just inside the tapes at ±150.
            int x = cx + (int) Math.round(side / norm * 148.0);
            int y = cy + (int) Math.round(below / norm * 148.0);
            graphics.fill(x - 3, y - 3, x + 4, y + 4, colour);
            return;
        }
        int x = (int) Math.round(guide.x());
        int y = (int) Math.round(guide.y());
        int half = TARGET_BOX_HALF;
        if (hard) {
            // hard lock: closed box outline in red with the range slung under it
            graphics.fill(x - half, y - half, x + half + 1, y - half + 1, colour);
            graphics.fill(x - half, y + half, x + half + 1, y + half + 1, colour);
            graphics.fill(x - half, y - half, x - half + 1, y + half + 1, colour);
            graphics.fill(x + half, y - half, x + half + 1, y + half + 1, colour);
            graphics.centeredText(font, Component.translatable("hud.cherry.aircraft.lock"), x, y - half - 11, colour);
            graphics.centeredText(font, Component.translatable("hud.cherry.aircraft.target_range", Math.round(distance)),
                    x, y + half + 3, colour);
        } else {
            // soft lock: a diamond outline
            for (int i = 0; i <= half; i++) {
                graphics.fill(x - i, y - half + i, x - i + 1, y - half + i + 1, colour);
                graphics.fill(x + i, y - half + i, x + i + 1, y - half + i + 1, colour);
                graphics.fill(x - i, y + half - i, x - i + 1, y + half - i + 1, colour);
                graphics.fill(x + i, y + half - i, x + i + 1, y + half - i + 1, colour);
            }
            // lock progress bar under the diamond
            int fill = (int) Math.round(2.0 * half * Math.clamp(sample.lockPercent(), 0, 100) / 100.0);
            graphics.fill(x - half, y + half + 3, x - half + 2 * half, y + half + 4, TRACK);
            graphics.fill(x - half, y + half + 3, x - half + fill, y + half + 4, colour);
        }
    }

    private static int lamp(GuiGraphicsExtractor graphics, Font font, Component label, int x, int y, boolean on, int colour) {
        graphics.text(font, label, x, y, on ? colour : DIM, false);
        return x + font.width(label) + 6;
    }

    /** Draws text right-aligned to {@code right}. */
    private static void rightText(GuiGraphicsExtractor graphics, Font font, Component text, int right, int y) {
        graphics.text(font, text, right - font.width(text), y, WHITE, false);
    }
}
