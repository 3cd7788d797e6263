/*
 * Shows a client-side destination picker for the rocket the player is riding. Each frame it draws
 * the sun, the bodies and their orbits on a tilted plane, plus an info panel for the selected
 * body. All positions are recomputed from the tick counter age and the partial tick, so nothing
 * positional is stored. Keys, clicks and the buttons change selected. confirm() sends the choice
 * to the server and closes the screen. tick() closes the screen as soon as the rocket is gone, the
 * player is no longer its first passenger, or it is neither docked nor landed.
 */
package com.drarivel.v1.client;

import com.drarivel.v1.common.entity.FlightModel;
import com.drarivel.v1.common.entity.RocketEntity;
import com.drarivel.v1.common.entity.RocketPhase;
import com.drarivel.v1.common.world.CelestialBody;
import com.drarivel.v1.network.StellarNavigationPayload;

import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Destination selector: a tilted top-down view of the system with each body
 * drawn in its own colour, plus an info panel for the selected body.
 */
public final class StellarNavigationScreen extends Screen {

    /**
     * Colours are ARGB ints with alpha in the high byte, so CYAN_DIM is CYAN at alpha 0x80, about
     * half opacity.
     */
    static final int CYAN = 0xFF7FF3FF;
    static final int CYAN_DIM = 0x807FF3FF;
    static final int MAGENTA = 0xFFFF6AD5;
    static final int WHITE = 0xFFFFFFFF;
    static final int RED = 0xFFFF5A5A;

    /** Viewing inclination of the plane (90 would be edge-on, 0 plan view). */
    static final double TILT_DEG = 64.0;

    /**
     * Number of ticks over which unfold() rises from 0 to 1, growing the map from 35% to full
     * scale.
     */
    public static final int UNFOLD_TICKS = 8;

    /**
     * Only the entity id is kept; rocket() resolves it again on each use, so a despawned rocket
     * shows up as null rather than a stale reference.
     */
    private final int rocketId;
    /**
     * Fixed when the screen opens. cycle() and mouse clicks never pick it, and confirm() refuses
     * it.
     */
    private final CelestialBody here;
    /**
     * Starts at the rocket's current destination, which may equal here; the launch button then
     * stays inactive.
     */
    private CelestialBody selected;
    /**
     * Tick count since opening; it drives the unfold, the orbital spin, the Moon's angle and the
     * selection pulse.
     */
    private int age;
    private Button launch;

    public StellarNavigationScreen(RocketEntity rocket) {
        super(Component.translatable("screen.cherry.navigation.title"));
        this.rocketId = rocket.getId();
        this.here = CelestialBody.orEarth(rocket.level());
        this.selected = rocket.destination();
    }

    public CelestialBody selected() {
        return selected;
    }

    @Override
    protected void init() {
        // Both buttons are 96 px wide and sit 34 px above the bottom, placed 4 px either side of
        // the horizontal centre.
        int w = 96;
        int y = height - 34;
        launch = addRenderableWidget(Button.builder(Component.translatable("screen.cherry.navigation.launch"),
                        b -> confirm())
                .bounds(width / 2 - w - 4, y, w, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.cherry.navigation.cancel"),
                        b -> onClose())
                .bounds(width / 2 + 4, y, w, 20).build());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Only a translucent tint, so the world stays visible behind the map.
        graphics.fill(0, 0, width, height, 0x3000202A);
    }

    // ------------------------------------------------------------------
    // Input and lifecycle
    // ------------------------------------------------------------------

    private RocketEntity rocket() {
        // Returns null when no level is loaded or the id no longer resolves to a RocketEntity.
        return minecraft.level != null && minecraft.level.getEntity(rocketId) instanceof RocketEntity r ? r : null;
    }

    @Override
    public void tick() {
        super.tick();
        age++;
        RocketEntity rocket = rocket();
        boolean docked = rocket != null && rocket.getFirstPassenger() == minecraft.player
                && (rocket.phase() == RocketPhase.DOCKED || rocket.phase() == RocketPhase.LANDED);
        if (!docked) {
            onClose();
            return;
        }
        // Launch is enabled only while the selection differs from the current body.
        if (launch != null) {
            launch.active = selected != here;
        }
    }

    /**
     * Steps the ordinal by step, wrapping with floorMod, and keeps stepping past here. The loop
     * runs at least once, so it also moves off a selection that equals here. With three bodies, i
     * = 0 and step -1 give floorMod(-1, 3) = 2.
     */
    void cycle(int step) {
        CelestialBody[] all = CelestialBody.values();
        int i = selected.ordinal();
        do {
            i = Math.floorMod(i + step, all.length);
        } while (all[i] == here);
        selected = all[i];
    }

    void confirm() {
        // Does nothing if the selection is the current body or the payload type cannot be sent.
        // Otherwise it sends the ordinal as a byte with the flag true.
        if (selected != here && ClientPlayNetworking.canSend(StellarNavigationPayload.TYPE)) {
            ClientPlayNetworking.send(new StellarNavigationPayload((byte) selected.ordinal(), true));
            FlightInput.consoleConfirmed();
            onClose();
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Returning true consumes the key; any other key falls through to the default Screen
        // handling.
        int k = event.key();
        // Previous body
        if (k == 80 || k == 4) {
            cycle(-1);
            return true;
        }
        // Next body
        if (k == 79 || k == 7) {
            cycle(1);
            return true;
        }
        // Launch
        if (k == 44 || k == 40 || k == 88) {
            confirm();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Hit-testing uses partial tick 0, and a body counts as hit within its drawn radius plus 6
        // px, for example 12 px for Earth. The first match in values() order wins, and the current
        // body is skipped.
        if (event.button() == 1) {
            for (CelestialBody body : CelestialBody.values()) {
                double[] p = place(body, 0);
                if (body != here && Math.hypot(event.x() - p[0], event.y() - p[1]) <= p[2] + 6) {
                    selected = body;
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    // ------------------------------------------------------------------
    // Geometry — projected, never stored
    // ------------------------------------------------------------------

    private double unfold(float partialTick) {
        // With age 4 and partial tick 0 this gives 0.5, so the scale is radius() × (0.35 + 0.325)
        // = 0.675 × radius().
        return Mth.clamp((age + partialTick) / UNFOLD_TICKS, 0.0, 1.0);
    }

    private double radius() {
        // Takes the smaller of 34% of the width and 62% of the height less 90 px. At 400×240 that
        // is min(136, 93) = 93 px.
        return Math.min(width * 0.34, (height - 90) * 0.62);
    }

    private double centreX() {
        // The system sits left of screen centre: the panel takes the right.
        return width * 0.40;
    }

    private double centreY() {
        return height * 0.46;
    }

    private double spin(float partialTick) {
        // Advances 0.004 rad per tick, so Earth takes about 1571 ticks per lap and Mars, at 0.53
        // of this rate, about 2964.
        return (age + partialTick) * 0.004;
    }

    /**
     * Projects a point on a circular orbit onto the tilted plane.
     * Returns {screenX, screenY}.
     */
    private double[] project(double radius, double angle, double spin, double scale) {
        // The orbit is a circle in x/z, and z is squashed by cos(64°) ≈ 0.438 to make the tilt.
        // With radius 0.58, angle plus spin 0 and scale 100, the result is (centreX + 58,
        // centreY).
        double x = radius * Math.cos(angle + spin);
        double z = radius * Math.sin(angle + spin);
        double tilt = Math.toRadians(TILT_DEG);
        return new double[]{centreX() + x * scale, centreY() + z * Math.cos(tilt) * scale};
    }

    /** Orbit radius as a fraction of the map radius; the Moon shares Earth's. */
    static double orbit(CelestialBody body) {
        // These switches have no default, so a new CelestialBody constant will not compile until
        // every switch handles it.
        return switch (body) {
            case EARTH, MOON -> 0.58;
            case MARS -> 0.92;
        };
    }

    /** Current position of a body: {screenX, screenY, screenRadius}. */
    private double[] place(CelestialBody body, float partialTick) {
        // Same scale formula as in extractRenderState; if the two drift apart, the bodies leave
        // their drawn orbits.
        double scale = radius() * (0.35 + 0.65 * unfold(partialTick)); // unfolds as it spins open
        double spin = spin(partialTick);
        // Earth sits at angle 0 on its orbit; the Moon is positioned relative to it.
        double[] earth = project(orbit(CelestialBody.EARTH), 0, spin, scale);
        return switch (body) {
            case EARTH -> new double[]{earth[0], earth[1], 6};
            case MOON -> {
                // Circles Earth much faster than the planets orbit.
                double a = (age + partialTick) * 0.05;
                double m = 0.11 * scale;
                yield new double[]{earth[0] + m * Math.cos(a),
                        earth[1] + m * Math.sin(a) * Math.cos(Math.toRadians(TILT_DEG)), 3.5};
            }
            case MARS -> {
                // Slower, and at a different phase from Earth.
                double[] p = project(orbit(CelestialBody.MARS), 2.35, spin * 0.53, scale);
                yield new double[]{p[0], p[1], 5};
            }
        };
    }

    static int colour(CelestialBody body) {
        return switch (body) {
            case EARTH -> 0xFF4FA8FF;
            case MOON -> 0xFFD8D8E0;
            case MARS -> 0xFFE0643A;
        };
    }

    // ------------------------------------------------------------------
    // Rendering
    // ------------------------------------------------------------------

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        double unfoldNow = unfold(partialTick);
        // Alpha runs from 0x40 (64) when closed to 64 + 191 = 255 when fully unfolded; at unfold
        // 0.5 it is 159.
        int alpha = (int) (0x40 + 0xBF * unfoldNow);
        double scale = radius() * (0.35 + 0.65 * unfoldNow);
        double spin = spin(partialTick);

        // The orbital plane: faint scanlines so the orbits read as tilted discs.
        for (int y = (int) (centreY() - scale * 0.7); y < centreY() + scale * 0.7; y += 3) {
            graphics.fill((int) (centreX() - scale * 1.05), y,
                    (int) (centreX() + scale * 1.05), y + 1, withAlpha(CYAN & 0xFFFFFF, alpha / 10));
        }

        // Orbit paths — dotted, per-body, never a curve through the bodies.
        dotted(graphics, this, orbit(CelestialBody.EARTH), spin, scale, withAlpha(CYAN & 0xFFFFFF, alpha / 2));
        dotted(graphics, this, orbit(CelestialBody.MARS), spin * 0.53, scale, withAlpha(CYAN & 0xFFFFFF, alpha / 2));
        // Earth's position is computed once here and reused for the Moon's orbit dots and for both
        // pair labels.
        double[] earth = place(CelestialBody.EARTH, partialTick);
        // The Moon's orbit around Earth.
        for (int i = 0; i < 40; i++) {
            // Forty dots at equal angles, using the same offset radius and tilt squash as the Moon
            // in place().
            double a = 2 * Math.PI * i / 40;
            double m = 0.11 * scale;
            dot(graphics, earth[0] + m * Math.cos(a),
                    earth[1] + m * Math.sin(a) * Math.cos(Math.toRadians(TILT_DEG)), 0.5,
                    withAlpha(CYAN & 0xFFFFFF, alpha / 3));
        }

        // The sun: an outer glow and a bright core.
        disc(graphics, centreX(), centreY(), 9 * (0.5 + 0.5 * unfoldNow), withAlpha(0xFFD76A, alpha));
        disc(graphics, centreX(), centreY(), 5 * (0.5 + 0.5 * unfoldNow), withAlpha(0xFFF4C0, alpha));

        // The bodies: discs in their own colour, with a pulsing ring on the
        // selection and a fixed ring on the current body.
        for (CelestialBody body : CelestialBody.values()) {
            double[] p = place(body, partialTick);
            int col = colour(body);
            disc(graphics, p[0], p[1], p[2], withAlpha(col & 0xFFFFFF, alpha));
            if (body == selected) {
                // Scales the ring between 0.75 and 1.25 of its base size, with a period of about
                // 18 ticks.
                double pulse = 1 + 0.25 * Math.sin((age + partialTick) * 0.35);
                ring(graphics, p[0], p[1], (p[2] + 5) * pulse, withAlpha(MAGENTA & 0xFFFFFF, alpha));
            }
            if (body == here) {
                ring(graphics, p[0], p[1], p[2] + 3, withAlpha(WHITE & 0xFFFFFF, alpha / 2));
            }
        }

        // Labels: Earth's below and the Moon's above the pair, both clear of the
        // Moon's orbit so they don't overlap; Mars's below its own disc.
        double pair = Math.max(0.11 * scale * Math.cos(Math.toRadians(TILT_DEG)) + 3.5, 9) + 2;
        for (CelestialBody body : CelestialBody.values()) {
            double[] p = place(body, partialTick);
            int labelY = switch (body) {
                case EARTH -> (int) (earth[1] + pair);
                case MOON -> (int) (earth[1] - pair - font.lineHeight);
                case MARS -> (int) (p[1] + p[2] + 4);
            };
            Component label = name(body);
            int labelWidth = font.width(label);
            // Backing plate with 2 px of padding, using the label's width and the font's line
            // height; its alpha is the current alpha scaled by 160/255.
            graphics.fill((int) p[0] - labelWidth / 2 - 2, labelY - 2,
                    (int) p[0] - labelWidth / 2 + labelWidth + 2, labelY + font.lineHeight, withAlpha(0x1A24, alpha * 160 / 255));
            graphics.centeredText(font, label, (int) p[0], labelY, body == selected ? MAGENTA : CYAN_DIM);
        }

        panel(graphics);
        graphics.centeredText(font, title, width / 2, 10, CYAN);
        graphics.centeredText(font, Component.translatable("screen.cherry.navigation.hint"),
                width / 2, height - 12, CYAN_DIM);
    }

    private void panel(GuiGraphicsExtractor graphics) {
        // The panel spans 70% to 97% of the width, starting at 22% of the height, and is 92 px
        // tall with a 1 px cyan stripe on its left edge.
        int x = (int) (width * 0.70);
        int y = (int) (height * 0.22);
        int w = (int) (width * 0.27);
        graphics.fill(x - 6, y - 6, x + w, y + 86, 0x60001A24);
        graphics.fill(x - 6, y - 6, x - 5, y + 86, CYAN);

        CelestialBody body = selected;
        graphics.text(font, name(body), x, y, MAGENTA, true);
        graphics.text(font, Component.translatable("screen.cherry.navigation.gravity",
                String.format(Locale.ROOT, "%.2f", body.gravity())), x, y + 16, WHITE, false);
        int line = y + 28;
        // The air description is wrapped to the panel width minus 10, and each wrapped line
        // advances by 10 px.
        for (FormattedCharSequence wrapped : font.split(air(body), w - 10)) {
            graphics.text(font, wrapped, x, line, WHITE, false);
            line += 10;
        }
        RocketEntity rocket = rocket();
        if (body == here) {
            graphics.text(font, Component.translatable("screen.cherry.navigation.here"), x, line + 8, CYAN, false);
        } else if (rocket != null) {
            int cost = FlightModel.tripFuel(here, body);
            graphics.text(font, Component.translatable("screen.cherry.navigation.fuel", cost, rocket.fuel()),
                    x, line + 8, rocket.fuel() >= cost ? WHITE : RED, false);
        }
    }

    public static Component name(CelestialBody body) {
        return switch (body) {
            case EARTH -> Component.translatable("screen.cherry.navigation.body.earth");
            case MOON -> Component.translatable("screen.cherry.navigation.body.moon");
            case MARS -> Component.translatable("screen.cherry.navigation.body.mars");
        };
    }

    static Component air(CelestialBody body) {
        return switch (body) {
            case EARTH -> Component.translatable("screen.cherry.navigation.air.earth");
            case MOON -> Component.translatable("screen.cherry.navigation.air.moon");
            case MARS -> Component.translatable("screen.cherry.navigation.air.mars");
        };
    }

    static int withAlpha(int rgb, int alpha) {
        // Clamps alpha to 0..255 and puts it over the low 24 bits, so withAlpha(0x7FF3FF, 300)
        // gives 0xFF7FF3FF.
        return (Mth.clamp(alpha, 0, 255) << 24) | (rgb & 0xFFFFFF);
    }

    private static void dotted(GuiGraphicsExtractor graphics, StellarNavigationScreen screen, double radius,
                               double spin, double scale, int colour) {
        // Each orbit is drawn as 120 evenly spaced dots projected the same way as the bodies.
        for (int i = 0; i < 120; i++) {
            double[] p = screen.project(radius, 2 * Math.PI * i / 120, spin, scale);
            dot(graphics, p[0], p[1], 0.5, colour);
        }
    }

    private static void dot(GuiGraphicsExtractor graphics, double x, double y, double half, int colour) {
        // Fills a square of side max(1, ceil(2 × half)); with half = 0.5 that is a single pixel.
        int x0 = (int) Math.floor(x - half);
        int y0 = (int) Math.floor(y - half);
        graphics.fill(x0, y0, x0 + Math.max(1, (int) Math.ceil(half * 2)), y0 + Math.max(1, (int) Math.ceil(half * 2)), colour);
    }

    private static void disc(GuiGraphicsExtractor graphics, double x, double y, double r, int colour) {
        // Draws one horizontal row per pixel offset dy, with half-width sqrt(r² − dy²). For r = 3
        // the rows at dy = ±3 have half-width 0 and are skipped.
        int n = (int) Math.ceil(r);
        for (int dy = -n; dy <= n; dy++) {
            double half = Math.sqrt(Math.max(0, r * r - dy * dy));
            if (half < 0.5) continue;
            graphics.fill((int) Math.round(x - half), (int) Math.round(y) + dy,
                    (int) Math.round(x + half), (int) Math.round(y) + dy + 1, colour);
        }
    }

    private static void ring(GuiGraphicsExtractor graphics, double x, double y, double r, int colour) {
        // Uses five dots per pixel of radius, with a floor of 16, so a ring of radius 6 uses 30
        // dots.
        int n = Math.max(16, (int) (r * 5));
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * i / n;
            dot(graphics, x + r * Math.cos(a), y + r * Math.sin(a), 0.5, colour);
        }
    }
}
