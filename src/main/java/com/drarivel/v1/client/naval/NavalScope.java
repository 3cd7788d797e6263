package com.drarivel.v1.client.naval;

import com.drarivel.v1.CherryMod;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.util.ARGB;

import org.joml.Matrix3x2f;
import org.jspecify.annotations.Nullable;

/**
 * The naval station's radar scope: one GUI element, a single quad over the
 * disc drawn through its own {@code position_tex_color} pipeline, with the
 * sweep itself left to the scope shader.
 */
public final class NavalScope {
    private NavalScope() {}

    /** The scope's pipeline: the GUI snippet with the {@code naval_scope} shaders. */
    static final RenderPipeline SCOPE = RenderPipelines.register(RenderPipeline
            .builder(RenderPipelines.GUI_SNIPPET)
            .withLocation(CherryMod.id("pipeline/naval_scope"))
            .withVertexShader(CherryMod.id("core/naval_scope"))
            .withFragmentShader(CherryMod.id("core/naval_scope"))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .build());

    /** Loads this class, so {@link #SCOPE} is registered at mod init. */
    public static void init() {}

    /**
     * Queue the scope as one element: a quad over the disc at {@code (cx, cy)},
     * {@code radius} pixels across, clipped to the current scissor.
     *
     * @param cx           disc centre, screen x
     * @param cy           disc centre, screen y
     * @param radius       disc radius in pixels
     * @param beamBearing  the sweep's bearing, degrees
     * @param beamHalfWidth half of the sweep's angular width, degrees
     * @param sonar        whether the scope shows sonar
     */
    public static void draw(GuiGraphicsExtractor graphics, int cx, int cy, int radius,
                            double beamBearing, double beamHalfWidth, boolean sonar) {
        // Copies the pose and grabs the scissor now, because the element is built after this call
        // returns and the stack may have changed by then.
        graphics.guiRenderState.addGuiElement(new ScopeElement(new Matrix3x2f(graphics.pose()),
                cx, cy, radius, (float) beamBearing, (float) beamHalfWidth, sonar,
                graphics.scissorStack.peek()));
    }

    /**
     * A point on the scope: {@code bearingDegrees} at {@code fraction} of the
     * way to the rim (capped at the rim). Bearing 0 is screen-up, increasing
     * clockwise.
     */
    public static int[] point(int cx, int cy, int radius, double bearingDegrees, double fraction) {
        double b = Math.toRadians(bearingDegrees);
        // Fractions above 1 are cut to the rim, but a negative fraction is not clamped and mirrors
        // the point through the centre.
        double r = Math.min(1.0, fraction) * radius;
        // Screen y grows downward, so cos is subtracted: bearing 0 points up and bearing 90 points
        // to the right of the centre.
        return new int[]{cx + (int) Math.round(Math.sin(b) * r),
                         cy - (int) Math.round(Math.cos(b) * r)};
    }

    record ScopeElement(Matrix3x2f pose, int cx, int cy, int radius,
                        float beamBearing, float beamHalfWidth, boolean sonar,
                        @Nullable ScreenRectangle scissorArea) implements GuiElementRenderState {
        @Override
        public void buildVertices(VertexConsumer consumer) {
            // The shader reads its inputs from the vertex colour: red is the
            // bearing as a fraction of a turn, green the half-width, blue sonar.
            double turn = (beamBearing % 360.0 + 360.0) % 360.0 / 360.0;
            // Each channel has only 256 steps, so the bearing resolves to about 1.4 degrees. A
            // half-width of 180 degrees or more saturates green.
            int beam = ARGB.color(255, (int) Math.round(turn * 255.0),
                    (int) Math.round(Math.min(1.0, beamHalfWidth / 180.0) * 255.0),
                    sonar ? 255 : 0);
            float x0 = cx - radius;
            float y0 = cy - radius;
            float x1 = cx + radius;
            float y1 = cy + radius;
            // The UVs run from -1 to 1 across the quad, with v = 1 at the top, so the shader can
            // measure radius and angle from the centre.
            consumer.addVertexWith2DPose(pose, x0, y0).setUv(-1, 1).setColor(beam);
            consumer.addVertexWith2DPose(pose, x0, y1).setUv(-1, -1).setColor(beam);
            consumer.addVertexWith2DPose(pose, x1, y1).setUv(1, -1).setColor(beam);
            consumer.addVertexWith2DPose(pose, x1, y0).setUv(1, 1).setColor(beam);
        }

        @Override
        public RenderPipeline pipeline() {
            return SCOPE;
        }

        @Override
        public TextureSetup textureSetup() {
            return TextureSetup.noTexture();
        }

        @Override
        public ScreenRectangle bounds() {
            // Must cover the same square as the vertices so that culling and scissoring line up
            // with what is drawn.
            return new ScreenRectangle(cx - radius, cy - radius, 2 * radius, 2 * radius);
        }
    }
}
