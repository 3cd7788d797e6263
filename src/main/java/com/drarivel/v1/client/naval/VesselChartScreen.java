package com.drarivel.v1.client.naval;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.naval.LargeVesselEntity;
import com.drarivel.v1.network.VesselChartPayload;
import com.drarivel.v1.network.VesselStationC2SPayload;
import com.drarivel.v1.network.VesselTrackC2SPayload;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The helmsman's chart: the vessel's surroundings in map colours, water
 * shaded by depth, with the hull's heading marker and the tracked route over it:
 *
 * <ul>
 *   <li><b>right click a point</b> — add it to the course;</li>
 *   <li><b>engage / disengage, clear, close</b> under the chart — toggle the
 *       autopilot, empty the course, leave;</li>
 *   <li><b>mouse wheel</b> — zoom: 1, 2, 4, or 8 blocks per pixel, centred on
 *       the vessel;</li>
 *   <li><b>closing</b> — tells the server the station is left, unless the
 *       server ended the session.</li>
 * </ul>
 *
 * <p>The chart is painted from the client's own loaded chunks: columns over
 * unloaded ground get a flat dark colour, and the chart repaints as the vessel
 * moves. No server-side rendering, no protocol for the image.
 */
public final class VesselChartScreen extends Screen {

    /** The map, in pixels, at any zoom. */
    static final int MAP = 240;
    /** Blocks per pixel at each zoom step. */
    static final int[] SCALES = {1, 2, 4, 8};
    /** Ticks between periodic repaints. */
    static final int REPAINT_TICKS = 20;

    // Palette.
    static final int CYAN = 0xFF7FE3FF;
    static final int WHITE = 0xFFECEFF3;
    static final int DIM = 0x99ECEFF3;
    static final int RED = 0xFFD82A48;
    static final int GLOW = 0xFFFF6FB1;
    /** Columns in unloaded chunks, or with no map colour. */
    static final int UNLOADED = 0xFF1A1E24;

    private static final Identifier TEXTURE = CherryMod.id("dynamic/vessel_chart");

    private VesselChartPayload chart;
    /**
     * This index starts at 1, which means 2 blocks per pixel.
     */
    private int scaleIndex = 1;
    private @Nullable DynamicTexture texture;
    /** Ticks since the last paint. Starts at the threshold so the first paint is immediate. */
    private int ticksSincePaint = REPAINT_TICKS;
    /** False until the texture has been painted once. */
    private boolean painted;
    /** Where the current paint is centred, for projecting points back and forth. */
    private double paintedX;
    private double paintedZ;

    private Component status = Component.empty();
    private @Nullable Button engage;
    /** The server ended the session — do not tell it again. */
    private boolean closingByServer;
    /** The map's size this session — {@link #MAP} when the window allows, smaller when it does not. */
    private int shown = MAP;

    /**
     * The payload given here is shown until update() supplies a newer one.
     */
    VesselChartScreen(VesselChartPayload chart) {
        super(Component.translatable("screen.cherry.chart.title"));
        this.chart = chart;
    }

    /** Where the map's left edge sits — mouse and blits both depend on this agreeing. */
    int mapLeft() {
        // mouseClicked, guiPointOf and the blit all call this, so they stay aligned on the screen.
        return (width - shown) / 2;
    }

    /** Where the map's top edge sits. */
    int mapTop() {
        // Centres the map and controls as a block, shifted down 12 pixels for the title, and never
        // above y = 16.
        return Math.max(16, (height - shown - CONTROLS_HEIGHT) / 2 + 12);
    }

    /** Blocks per pixel at the current zoom. */
    int scale() {
        return SCALES[scaleIndex];
    }

    @Override
    protected void init() {
        // Shrink the map so it and the controls below fit small windows.
        shown = Math.max(96, Math.min(MAP, Math.min(width - 16, height - 16 - CONTROLS_HEIGHT - 12)));
        int y = mapTop() + shown + 14;
        // Three buttons with two 3-pixel gaps, at least 60 wide each. They span 190 when the map
        // is narrower. With a 240 map each button is 78 wide.
        int buttonWidth = Math.max(60, (Math.max(shown, 190) - 6) / 3);
        int left = (width - (buttonWidth * 3 + 6)) / 2;
        engage = addRenderableWidget(Button.builder(engageLabel(), b ->
                        send(chart.engaged() ? VesselTrackC2SPayload.DISENGAGE : VesselTrackC2SPayload.ENGAGE, 0, 0))
                .bounds(left, y, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.cherry.chart.clear"),
                        b -> send(VesselTrackC2SPayload.CLEAR, 0, 0))
                .bounds(left + buttonWidth + 3, y, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.cherry.chart.close"),
                        b -> onClose())
                .bounds(left + buttonWidth * 2 + 6, y, buttonWidth, 20).build());

        // init() runs again on resize, so the texture is only made once. It is always MAP×MAP,
        // whatever size is shown.
        if (texture == null) {
            texture = new DynamicTexture(() -> "cherry vessel chart", MAP, MAP, false);
            minecraft.getTextureManager().register(TEXTURE, texture);
        }
        // Forces a repaint on the next tick after init or resize.
        ticksSincePaint = REPAINT_TICKS;
    }

    private Component engageLabel() {
        return Component.translatable(chart.engaged() ? "screen.cherry.chart.disengage" : "screen.cherry.chart.engage");
    }

    /** A fresh payload arrived — adopt it and refresh the controls. */
    void update(VesselChartPayload next) {
        this.chart = next;
        // Other result codes leave the previous status message showing.
        if (next.result() == VesselChartPayload.ACCEPTED) {
            status = Component.translatable("screen.cherry.chart.accepted");
        } else if (next.result() == VesselChartPayload.REFUSED) {
            status = Component.translatable("screen.cherry.chart.refused");
        }
        if (engage != null) {
            engage.setMessage(engageLabel());
        }
    }

    /** The session is over server-side; close without saying so back. */
    void closedByServer() {
        closingByServer = true;
        onClose();
    }

    @Override
    public void onClose() {
        // Skips the message when the server ended the session, or when the channel is not
        // available.
        if (!closingByServer && ClientPlayNetworking.canSend(VesselStationC2SPayload.TYPE)) {
            ClientPlayNetworking.send(new VesselStationC2SPayload(false));
        }
        super.onClose();
    }

    @Override
    public void removed() {
        if (texture != null) {
            // Releases the registered texture. The null reset makes a later init() create and
            // register a fresh one.
            minecraft.getTextureManager().release(TEXTURE);
            texture = null;
        }
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // The vessel keeps moving while the chart is open.
        return false;
    }

    private @Nullable LargeVesselEntity vessel() {
        return minecraft.level != null && minecraft.level.getEntity(chart.vesselId()) instanceof LargeVesselEntity v
                ? v : null;
    }

    @Override
    public void tick() {
        super.tick();
        LargeVesselEntity vessel = vessel();
        if (vessel == null) {
            return;
        }
        // Distance from the last paint's centre. A fresh screen starts at (0, 0), but the starting
        // tick count already forces the first paint.
        double moved = Math.hypot(vessel.getX() - paintedX, vessel.getZ() - paintedZ);
        // Repaints once a second, or sooner once the vessel drifts 8 pixels' worth of blocks. At
        // scale 2 that is 16 blocks.
        if (++ticksSincePaint >= REPAINT_TICKS || moved > scale() * 8.0) {
            paint(vessel.getX(), vessel.getZ());
        }
    }

    /** Repaint the chart from loaded chunks, centred on {@code (centreX, centreZ)}. */
    private void paint(double centreX, double centreZ) {
        ClientLevel level = minecraft.level;
        if (texture == null || level == null) {
            return;
        }
        NativeImage pixels = texture.getPixels();
        if (pixels == null) {
            return;
        }
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (int j = 0; j < MAP; j++) {
            for (int i = 0; i < MAP; i++) {
                double[] world = worldAt(centreX, centreZ, scale(), i, j);
                // Floors the coordinates, so negative values land in the right block column.
                int x = (int) Math.floor(world[0]);
                int z = (int) Math.floor(world[1]);
                pixels.setPixel(i, j, colourAt(level, probe, x, z));
            }
        }
        texture.upload();
        paintedX = centreX;
        paintedZ = centreZ;
        // The centre is recorded only after a successful upload, so clicks and overlays always
        // project against the picture being shown.
        ticksSincePaint = 0;
        painted = true;
    }

    /** The chart colour of one column: the map colour on land, a depth-shaded blue at sea. */
    static int colourAt(ClientLevel level, BlockPos.MutableBlockPos probe, int x, int z) {
        // Shifting by 4 turns block coordinates into chunk coordinates, including for negative
        // values.
        if (!level.hasChunk(x >> 4, z >> 4)) {
            return UNLOADED;
        }
        int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        // The heightmap gives the first free y above the surface, so the block sampled is one
        // below it.
        BlockState top = level.getBlockState(probe.set(x, surface - 1, z));
        MapColor colour = top.getMapColor(level, probe);
        if (colour == MapColor.WATER || !top.getFluidState().isEmpty()) {
            // Sea: deeper reads darker.
            int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
            // Depth is the surface minus the ocean floor. Shading drops linearly to 25% at 18
            // blocks deep and stays there, so 12 blocks deep gives 50%.
            double depth = Math.max(0, surface - floor);
            double shade = Math.max(0.25, 1.0 - depth / 24.0);
            // Scales each channel of the base blue 0x306AC8 by the shade and forces full alpha.
            return 0xFF000000 | (int) (0x30 * shade) << 16 | (int) (0x6A * shade) << 8 | (int) (0xC8 * shade);
        }
        if (colour == MapColor.NONE) {
            return UNLOADED;
        }
        return colour.calculateARGBColor(MapColor.Brightness.NORMAL) | 0xFF000000;
    }

    /** Texel {@code (i, j)} back to world coordinates at the given paint. */
    static double[] worldAt(double centreX, double centreZ, int scale, double i, double j) {
        // This is the inverse of pixelOf; texel MAP/2 maps to the centre.
        return new double[]{centreX + (i - MAP / 2.0) * scale, centreZ + (j - MAP / 2.0) * scale};
    }

    /** World coordinates to a {@link #MAP}-pixel texel at the given paint. */
    static double[] pixelOf(double centreX, double centreZ, int scale, double x, double z) {
        return new double[]{(x - centreX) / scale + MAP / 2.0, (z - centreZ) / scale + MAP / 2.0};
    }

    /** A world point's place on the <b>scaled</b> map — for overlays over {@link #extractRenderState}. */
    public double[] guiPointOf(double x, double z) {
        double[] p = pixelOf(paintedX, paintedZ, scale(), x, z);
        // Converts texture pixels to screen pixels for the shown size.
        double k = shown / (double) MAP;
        return new double[]{mapLeft() + p[0] * k, mapTop() + p[1] * k};
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Converts screen pixels back to texture pixels, the reverse of the scale in guiPointOf.
        double k = MAP / (double) shown;
        double i = (event.x() - mapLeft()) * k;
        double j = (event.y() - mapTop()) * k;
        // Only a right click inside the map places a waypoint. Before the first paint there is no
        // centre to project from.
        if (event.button() == 1 && i >= 0 && j >= 0 && i < MAP && j < MAP && painted) {
            double[] world = worldAt(paintedX, paintedZ, scale(), i, j);
            send(VesselTrackC2SPayload.ADD, world[0], world[1]);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (scrollY != 0) {
            // Scrolling down zooms out. The index is clamped to the range of SCALES.
            scaleIndex = Math.max(0, Math.min(SCALES.length - 1, scaleIndex + (scrollY < 0 ? 1 : -1)));
            // Repaint at the new zoom on the next tick.
            ticksSincePaint = REPAINT_TICKS;
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    /** ADD adds a waypoint at {@code (x, z)}; any other action is sent on its own. */
    private static void send(byte action, double x, double z) {
        if (ClientPlayNetworking.canSend(VesselTrackC2SPayload.TYPE)) {
            // Only ADD carries coordinates; the other actions travel as the bare code.
            ClientPlayNetworking.send(action == VesselTrackC2SPayload.ADD
                    ? VesselTrackC2SPayload.add(x, z)
                    : VesselTrackC2SPayload.of(action));
        }
    }

    /** Height of the button row + readout below the map. */
    private static final int CONTROLS_HEIGHT = 76;

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int left = mapLeft();
        int top = mapTop();
        int size = shown;
        double k = size / (double) MAP;

        // Frame and title.
        graphics.centeredText(font, title, width / 2, top - 12, WHITE);
        graphics.fill(left - 2, top - 2, left + size + 2, top + size + 2, 0xFF0B0F14);
        if (texture != null && painted) {
            // The texture is MAP×MAP; it is drawn scaled to the shown size.
            graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, left, top, 0, 0, size, size, MAP, MAP, MAP, MAP);
        }
        graphics.enableScissor(left, top, left + size, top + size);

        // The tracked route: lines in course order, the next leg bright.
        List<Vec3> points = chart.waypoints();
        LargeVesselEntity vessel = vessel();
        // If the vessel is not loaded there is no starting point, so the first waypoint gets no
        // leading line.
        double[] previous = vessel == null ? null
                : scaled(pixelOf(paintedX, paintedZ, scale(), vessel.getX(), vessel.getZ()), k);
        for (int n = 0; n < points.size(); n++) {
            double[] p = scaled(pixelOf(paintedX, paintedZ, scale(), points.get(n).x, points.get(n).z), k);
            if (previous != null && n >= chart.next()) {
                line(graphics, left + previous[0], top + previous[1], left + p[0], top + p[1],
                        n == chart.next() ? GLOW : CYAN);
            }
            int x = left + (int) Math.round(p[0]);
            int y = top + (int) Math.round(p[1]);
            int colour = n < chart.next() ? DIM : n == chart.next() ? GLOW : CYAN;
            graphics.fill(x - 2, y - 2, x + 3, y + 3, colour);
            graphics.text(font, Integer.toString(n + 1), x + 4, y - 4, colour, true);
            previous = p;
        }

        // The hull, with a heading tick so the helmsman knows which way is ahead.
        if (vessel != null) {
            double[] s = scaled(pixelOf(paintedX, paintedZ, scale(), vessel.getX(), vessel.getZ()), k);
            double yaw = Math.toRadians(vessel.deckPose().headingDegrees());
            // The marker is half the hull's length converted to screen pixels, but at least 6
            // pixels so it stays visible when zoomed out.
            double half = Math.max(6, vessel.type().length() / 2.0 / scale() * k);
            // Sin and cos are set so the GLOW dot marks the bow end of the heading line. It
            // assumes headingDegrees follows entity yaw, where 0 faces +z, which is down on this
            // chart.
            double dx = -Math.sin(yaw) * half;
            double dy = Math.cos(yaw) * half;
            line(graphics, left + s[0] - dx, top + s[1] - dy, left + s[0] + dx, top + s[1] + dy, WHITE);
            int bx = left + (int) Math.round(s[0] + dx);
            int by = top + (int) Math.round(s[1] + dy);
            graphics.fill(bx - 1, by - 1, bx + 2, by + 2, GLOW);
        }
        graphics.disableScissor();

        int y = top + size + 3;
        graphics.centeredText(font, Component.translatable("screen.cherry.chart.summary",
                        points.size(), Math.min(points.size(), chart.next() + 1),
                        Component.translatable(chart.engaged() ? "screen.cherry.chart.autopilot_on"
                                : "screen.cherry.chart.autopilot_off"),
                        scale() * MAP),
                width / 2, y, WHITE);
        graphics.centeredText(font, status, width / 2, top + size + 38,
                chart.result() == VesselChartPayload.REFUSED ? RED : CYAN);
        graphics.centeredText(font, Component.translatable("screen.cherry.chart.hint"),
                width / 2, top + size + 50, DIM);

        // Cursor readout — where a click would put a waypoint.
        if (mouseX >= left && mouseY >= top && mouseX < left + size && mouseY < top + size) {
            // Uses the same projection as a click, so the readout shows where a right click would
            // place a waypoint.
            double[] w = worldAt(paintedX, paintedZ, scale(), (mouseX - left) / k, (mouseY - top) / k);
            graphics.text(font, String.format(Locale.ROOT, "%d, %d",
                    (int) Math.floor(w[0]), (int) Math.floor(w[1])), mouseX + 8, mouseY + 8, WHITE, true);
        }
    }

    private static double[] scaled(double[] p, double k) {
        return new double[]{p[0] * k, p[1] * k};
    }

    /** A one-pixel line drawn by stepping one-pixel fills. */
    private static void line(GuiGraphicsExtractor graphics, double x0, double y0, double x1, double y1, int colour) {
        // Takes as many steps as the longer axis span, so the line has no gaps. Equal end points
        // still draw one pixel.
        int steps = (int) Math.ceil(Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)));
        for (int k = 0; k <= steps; k++) {
            double t = steps == 0 ? 0 : k / (double) steps;
            int x = (int) Math.round(x0 + (x1 - x0) * t);
            int y = (int) Math.round(y0 + (y1 - y0) * t);
            graphics.fill(x, y, x + 1, y + 1, colour);
        }
    }
}
