/*
 * Draws a cargo lift's call panel as flat coloured quads in front of the platform model.
 * addRenderData stores landings, size, lit calls, shown floor, motion direction and a blinking
 * awaiting flag in the render state. submitRenderTask rebuilds a CargoPanel layout from those
 * values and queues draw into a late emissive translucent pass. draw stacks a frame, one button
 * per landing with seven-segment floor digits where there is room, and a readout. The readout
 * shows a number or a red flood, plus a direction arrow. Each layer sits a small depth step in
 * front of the one below it.
 */
package com.drarivel.v1.client.transit;

import com.drarivel.v1.client.renderer.CherryLateGlass;
import com.drarivel.v1.common.transit.cargo.CargoLiftPlatformEntity;
import com.drarivel.v1.common.transit.cargo.CargoPanel;
import com.drarivel.v1.common.transit.cargo.CargoPlatformGeometry;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.AABB;

/**
 * Paints one cargo lift's call panel: the frame, a button per landing with
 * its floor digits and lit state, the floor readout and the heading arrow.
 * Layout comes from {@link CargoPanel}.
 */
public final class CargoPanelLayer
    extends GeoRenderLayer<CargoLiftPlatformEntity, Void, EntityRenderState> {

    /**
     * Render-state keys filled by addRenderData and read back in submitRenderTask.
     */
    static final DataTicket<Integer> LANDINGS =
        DataTicket.create("cherry_cargo_landings", Integer.class);
    static final DataTicket<Integer> SIZE =
        DataTicket.create("cherry_cargo_panel_size", Integer.class);
    /**
     * Bit floor - 1 set means that floor has a pending call.
     */
    static final DataTicket<Long> LIT =
        DataTicket.create("cherry_cargo_lit", Long.class);
    /** The floor number shown on the readout. */
    static final DataTicket<Integer> SHOWN =
        DataTicket.create("cherry_cargo_shown", Integer.class);
    /** 1 up / -1 down / 0 repose — the readout's motion arrow. */
    static final DataTicket<Integer> HEADING =
        DataTicket.create("cherry_cargo_heading", Integer.class);
    /** Blinks the readout red while the lift awaits power. */
    static final DataTicket<Boolean> AWAITING =
        DataTicket.create("cherry_cargo_awaiting", Boolean.class);

    /** Solid red flood for the awaiting readout. */
    static final int AWAITING_COLOUR = 0xFFE03030;

    /** Full-bright packed light: the panel paints its own emission. */
    static final int FULL_BRIGHT = 15728880;

    /**
     * Depth step that places each drawn layer in front of the one below it.
     */
    static final double LIFT = 0.004;
    /** Amber for a pending call. */
    static final int LIT_COLOUR = 0xFFFFC23A;
    static final int DARK_COLOUR = 0x9A8A5A10;
    static final int FRAME_COLOUR = 0x5A402A08;
    /** Warm amber for the readout. */
    static final int DISPLAY_COLOUR = 0xFFFFE08A;

    public CargoPanelLayer(
        GeoRenderer<CargoLiftPlatformEntity, Void, EntityRenderState> renderer
    ) {
        super(renderer);
    }

    @Override
    public void addRenderData(
        CargoLiftPlatformEntity entity,
        Void relatedObject,
        EntityRenderState renderState,
        float partialTick
    ) {
        renderState.addGeckolibData(LANDINGS, entity.floors());
        renderState.addGeckolibData(SIZE, entity.size());
        renderState.addGeckolibData(LIT, entity.litCalls());
        renderState.addGeckolibData(SHOWN, entity.shownFloor());
        // A dead band of ±0.001 decides the arrow: 0.002 shows up, -0.0005 shows no arrow.
        double velocity = entity.velocityPerSecond();
        renderState.addGeckolibData(HEADING,
            velocity > 0.001 ? 1 : velocity < -0.001 ? -1 : 0);
        // Blink in ten-tick halves while awaiting power.
        renderState.addGeckolibData(AWAITING,
            entity.awaitingPower() && entity.level().getGameTime() / 10L % 2L == 0L);
    }

    public void submitRenderTask(
        RenderPassInfo<EntityRenderState> renderPassInfo,
        SubmitNodeCollector collector
    ) {
        // Nothing is queued when this pass will not render or when there are no landings to lay
        // out.
        if (!renderPassInfo.willRender()) return;
        int landings = renderPassInfo.getOrDefaultGeckolibData(LANDINGS, 0);
        if (landings < 1) return;

        // The layout and these values are captured by the lambda below, which runs when the late
        // pass draws. The defaults give no lit calls, a blank readout and no arrow.
        CargoPanel panel = new CargoPanel(landings,
            renderPassInfo.getOrDefaultGeckolibData(SIZE, CargoPlatformGeometry.MIN_SIZE));
        long lit = renderPassInfo.getOrDefaultGeckolibData(LIT, 0L);
        int shown = renderPassInfo.getOrDefaultGeckolibData(SHOWN, 0);
        int heading = renderPassInfo.getOrDefaultGeckolibData(HEADING, 0);
        boolean red = renderPassInfo.getOrDefaultGeckolibData(AWAITING, false);

        PoseStack poseStack = renderPassInfo.poseStack();
        // Queued into the late collector at order 1, with an emissive translucent type over
        // ElevatorPanelLayer.WHITE, so every quad takes its look from its vertex colour.
        CherryLateGlass.LATE.order(1).submitCustomGeometry(poseStack,
            RenderTypes.entityTranslucentEmissive(ElevatorPanelLayer.WHITE),
            (pose, buffer) ->
                draw(pose, buffer, panel, lit, shown, heading, red));
    }

    static void draw(
        PoseStack.Pose pose,
        VertexConsumer buffer,
        CargoPanel panel,
        long lit,
        int shown,
        int heading
    ) {
        // Same as the full draw with awaiting false, so the readout shows the floor number.
        draw(pose, buffer, panel, lit, shown, heading, false);
    }

    static void draw(
        PoseStack.Pose pose,
        VertexConsumer buffer,
        CargoPanel panel,
        long lit,
        int shown,
        int heading,
        boolean awaiting
    ) {
        // Depth order from the panel face outward: the frame at z - 0.002, buttons and readout at
        // z, and button digits at z + LIFT.
        double z = panel.z() + CargoPanel.THICKNESS + LIFT;
        AABB bounds = panel.bounds();
        rect(pose, buffer, z - 0.002, bounds.minX, bounds.minY,
            bounds.maxX, bounds.maxY, FRAME_COLOUR);

        for (int floor = 1; floor <= panel.landings(); floor++) {
            AABB button = panel.button(floor);
            // Floor n tests bit n - 1 of lit, so floor 3 checks mask 4.
            boolean pending = (lit & (1L << (floor - 1))) != 0;
            rect(pose, buffer, z, button.minX, button.minY, button.maxX,
                button.maxY, pending ? LIT_COLOUR : DARK_COLOUR);
            // Float the floor number over buttons tall enough to read it.
            double height = button.maxY - button.minY;
            // Buttons under 0.06 blocks tall stay plain. A 0.1-tall button gets centred digits
            // 0.06 tall, coloured to contrast with the lit or unlit face.
            if (height >= 0.06) {
                number(pose, buffer, z + LIFT, floor,
                    (button.minX + button.maxX) / 2.0,
                    (button.minY + button.maxY) / 2.0,
                    height * 0.6, pending ? 0xFF3A2A06 : 0xFFFFF2C8);
            }
        }

        AABB display = panel.display();
        double centreY = (display.minY + display.maxY) / 2.0;
        double digitHeight = (display.maxY - display.minY) * 0.7;
        // While awaiting, the red flood replaces the number. A shown floor of 0 or less leaves the
        // readout blank. Either way, the arrow is still drawn when heading is non-zero.
        if (awaiting) {
            rect(pose, buffer, z, display.minX, display.minY,
                display.maxX, display.maxY, AWAITING_COLOUR);
        } else if (shown > 0) {
            // number centres its digits on the x it is given, so minX + 0.12 is the centre of the
            // number, not its left edge.
            number(pose, buffer, z, shown, display.minX + 0.12, centreY,
                digitHeight, DISPLAY_COLOUR);
        }
        if (heading != 0) {
            // The arrow is centred 0.08 in from the readout's right edge and is as tall as the
            // digits; a positive heading points it up.
            arrow(pose, buffer, z, heading > 0, display.maxX - 0.08, centreY,
                digitHeight, DISPLAY_COLOUR);
        }
    }

    /**
     * Emits the quad once per winding so it shows from both sides.
     */
    private static void quad(
        PoseStack.Pose pose,
        VertexConsumer buffer,
        double z,
        double[] a,
        double[] b,
        double[] c,
        double[] d,
        int colour
    ) {
        // Corners are emitted in order and then in reverse, so the second copy has the opposite
        // winding.
        double[][] corner = {a, b, c, d};
        for (int i = 0; i < 4; i++)
            vertex(pose, buffer, z, corner[i], colour, -1);
        for (int i = 3; i >= 0; i--)
            vertex(pose, buffer, z, corner[i], colour, 1);
    }

    static void number(
        PoseStack.Pose pose,
        VertexConsumer buffer,
        double z,
        int value,
        double centreX,
        double centreY,
        double height,
        int colour
    ) {
        // The value is clamped to 0..99, so there are at most two digits: 120 shows as 99 and a
        // negative value as 0.
        String text = Integer.toString(Math.clamp(value, 0, 99));
        double width = height * 0.55;
        double gap = height * 0.2;
        // n digits span n widths plus n - 1 gaps. Two digits at height 0.1 span 2 * 0.055 + 0.02 =
        // 0.13 and start 0.065 left of the centre.
        double total = text.length() * width + (text.length() - 1) * gap;
        double start = centreX - total / 2.0;
        for (int i = 0; i < text.length(); i++) {
            // Subtracting '0' turns each decimal character into its digit index.
            digit(pose, buffer, z, text.charAt(i) - '0',
                start + i * (width + gap), centreY, width, height, colour);
        }
    }

    /** Seven-segment: a=0 top, b=1 top-right, c=2 bottom-right, d=3 bottom,
     *  e=4 bottom-left, f=5 top-left, g=6 middle. */
    private static final int[] SEGMENTS =
        {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private static void digit(
        PoseStack.Pose pose,
        VertexConsumer buffer,
        double z,
        int digit,
        double left,
        double centreY,
        double width,
        double height,
        int colour
    ) {
        // Bit i of the mask lights segment i in the lettering listed above.
        int on = SEGMENTS[Math.clamp(digit, 0, 9)];
        // Segment thickness is 14% of the height. Each vertical segment spans half the height and
        // overlaps the horizontal bars at the corners. The middle bar straddles centreY.
        double t = height * 0.14;
        double bottom = centreY - height / 2.0;
        double top = centreY + height / 2.0;
        double right = left + width;
        if ((on & 0x01) != 0) rect(pose, buffer, z, left, top - t, right, top, colour);
        if ((on & 0x02) != 0) rect(pose, buffer, z, right - t, centreY, right, top, colour);
        if ((on & 0x04) != 0) rect(pose, buffer, z, right - t, bottom, right, centreY, colour);
        if ((on & 0x08) != 0) rect(pose, buffer, z, left, bottom, right, bottom + t, colour);
        if ((on & 0x10) != 0) rect(pose, buffer, z, left, bottom, left + t, centreY, colour);
        if ((on & 0x20) != 0) rect(pose, buffer, z, left, centreY, left + t, top, colour);
        if ((on & 0x40) != 0) rect(pose, buffer, z, left, centreY - t / 2, right, centreY + t / 2, colour);
    }

    private static void arrow(
        PoseStack.Pose pose,
        VertexConsumer buffer,
        double z,
        boolean up,
        double centreX,
        double centreY,
        double height,
        int colour
    ) {
        double half = height / 2.0;
        // The last two corners coincide at the tip, so the quad collapses into a triangle whose
        // base is as wide as the arrow is tall.
        double tipY = up ? centreY + half : centreY - half;
        double baseY = up ? centreY - half : centreY + half;
        quad(pose, buffer, z, new double[]{centreX - half, baseY},
            new double[]{centreX + half, baseY},
            new double[]{centreX, tipY}, new double[]{centreX, tipY}, colour);
    }

    private static void rect(
        PoseStack.Pose pose,
        VertexConsumer buffer,
        double z,
        double x0,
        double y0,
        double x1,
        double y1,
        int colour
    ) {
        // Corners run (x0,y0), (x1,y0), (x1,y1), (x0,y1), one loop around the rectangle.
        quad(pose, buffer, z, new double[]{x0, y0}, new double[]{x1, y0},
            new double[]{x1, y1}, new double[]{x0, y1}, colour);
    }

    private static void vertex(
        PoseStack.Pose pose,
        VertexConsumer buffer,
        double z,
        double[] xy,
        int colour,
        float normalZ
    ) {
        // Negating x and z is a half turn about Y from the panel's layout coordinates. Every
        // vertex samples the texture centre and uses full-bright light.
        buffer.addVertex(pose, (float) -xy[0], (float) xy[1], (float) -z)
            .setColor(colour).setUv(0.5F, 0.5F)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(FULL_BRIGHT)
            .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }
}
