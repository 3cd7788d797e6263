/*
 * Turns a console's dome link and sightings into a floating hologram. extractRenderState copies
 * the link flag and one coloured offset per sighting into a reused State, and submit draws from
 * that State. Submit moves to the block's centre at DISC_Y and queues one callback that draws the
 * disc and two rings, then, only when linked, an origin cube plus a stalk and cube per marker.
 * Every shape is built from the quad and vertex helpers, and flat faces are emitted twice with
 * opposite winding and normals so they show from above and below.
 */
package com.drarivel.v1.client.renderer;

import com.drarivel.v1.common.airport.AtcConsoleBlockEntity;
import com.drarivel.v1.common.airport.AtcPicture;
import com.drarivel.v1.common.entity.CherryEntities;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the console's 3-D picture: a translucent disc floating over the console, an
 * outer and an inner ring, and, once linked to a dome, an origin marker plus a stalk and
 * cube per sighting — one colour for the mod's aircraft, another for everything else,
 * and a faint colour for stale sightings. All geometry is coloured quads over a white
 * block texture, drawn full bright.
 */
public class AtcConsoleRenderer implements BlockEntityRenderer<AtcConsoleBlockEntity, AtcConsoleRenderer.State> {
    /** The hologram's height over the console. */
    public static final float DISC_Y = 1.5f;
    /** The disc radius, in blocks. */
    public static final float DISC_RADIUS = 2.0f;
    /**
     * Each circle is split into 48 slices of 7.5 degrees (360 / 48); disc and ring share this
     * count so their edges line up.
     */
    static final int SEGMENTS = 48;
    static final float RING_WIDTH = 0.03f;
    static final float MARKER_HALF = 0.05f;
    static final float STALK_HALF = 0.006f;

    /**
     * Colours are packed ARGB with alpha in the top byte: 0x38 here is 56 of 255, so the linked
     * fill is mostly see-through while the 0xFF markers are opaque.
     */
    static final int FILL_LINKED = 0x38_48E0FF;
    static final int FILL_UNLINKED = 0x28_A0A8B0;
    static final int RING_LINKED = 0xB0_48E0FF;
    static final int RING_UNLINKED = 0x80_A0A8B0;
    static final int ORIGIN = 0xFF_FFFFFF;
    static final int AIRCRAFT = 0xFF_60F0FF;
    static final int OTHER = 0xFF_FFB030;
    static final int STALE = 0x60_507880;

    /**
     * The vertex colour does the tinting; this texture is only sampled across the full 0..1 UV
     * range of each quad.
     */
    static final Identifier WHITE = Identifier.withDefaultNamespace("textures/block/white_concrete.png");
    /** Full-bright packed light. */
    static final int FULL_BRIGHT = 15728880;

    /** One picture dot, as an offset from the disc centre. */
    public record Marker(float x, float y, float z, int colour) {}

    /**
     * Filled by extractRenderState and read by submit; the same instance can be reused across
     * frames.
     */
    public static final class State extends BlockEntityRenderState {
        boolean linked;
        public final List<Marker> markers = new ArrayList<>();
    }

    public AtcConsoleRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(AtcConsoleBlockEntity blockEntity, State state, float partialTick,
            Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // The default extraction fills the base render-state fields before the console's own.
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, breakProgress);
        // Cleared before the unlinked early return, so a console that loses its dome shows no
        // leftover markers.
        state.markers.clear();
        BlockPos dome = blockEntity.dome();
        state.linked = dome != null;
        if (dome == null) {
            return;
        }
        Vec3 centre = Vec3.atCenterOf(dome);
        // Each sighting is placed relative to the dome's centre.
        for (AtcPicture.Sighting sighting : blockEntity.picture()) {
            // The offset from the dome's block centre becomes the marker's position relative to
            // the disc centre.
            Vec3 offset = AtcPicture.hologramOffset(sighting.position(), centre);
            state.markers.add(new Marker((float) offset.x, (float) offset.y, (float) offset.z,
                colour(sighting)));
        }
    }

    /**
     * Staleness wins over kind. The kind string is parsed as an identifier; an unparsable kind
     * gives null and falls to OTHER, as does any type other than the two aircraft types.
     */
    static int colour(AtcPicture.Sighting sighting) {
        if (sighting.stale()) {
            return STALE;
        }
        Identifier id = Identifier.tryParse(sighting.kind());
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getValue(id);
        return type == CherryEntities.STRATOS_900 || type == CherryEntities.AEGIS_X ? AIRCRAFT : OTHER;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        // Moves the origin to the middle of the block's footprint, DISC_Y above its base, so
        // marker offsets are measured from the disc centre.
        poseStack.translate(0.5f, DISC_Y, 0.5f);
        boolean linked = state.linked;
        // The callback draws from these locals, so it sees the list as it stood at submit even if
        // the state's list is cleared and refilled afterwards.
        List<Marker> markers = List.copyOf(state.markers);
        collector.submitCustomGeometry(poseStack,
            RenderTypes.entityTranslucentEmissive(WHITE),
            (pose, buffer) -> {
                disc(pose, buffer, DISC_RADIUS, linked ? FILL_LINKED : FILL_UNLINKED);
                ring(pose, buffer, DISC_RADIUS, linked ? RING_LINKED : RING_UNLINKED);
                // The inner ring sits at radius 1.0, half the disc radius.
                ring(pose, buffer, 1.0f, linked ? RING_LINKED : RING_UNLINKED);
                if (!linked) {
                    return;
                }
                // The origin cube has half-size 0.03, smaller than the 0.05 sighting cubes.
                cube(pose, buffer, 0, 0, 0, 0.030000001f, ORIGIN);
                for (Marker marker : markers) {
                    stalk(pose, buffer, marker.x(), marker.y(), marker.z(), marker.colour());
                    cube(pose, buffer, marker.x(), marker.y(), marker.z(), MARKER_HALF, marker.colour());
                }
            });
        poseStack.popPose();
    }

    /**
     * Each slice is a triangle written as a quad whose first and last vertices are both the
     * centre. For slice 0 with radius 2, the rim points are (2, 0, 0) and about (1.983, 0, 0.261).
     */
    private static void disc(PoseStack.Pose pose, VertexConsumer buffer, float radius, int colour) {
        for (int i = 0; i < SEGMENTS; i++) {
            float a0 = Mth.TWO_PI * i / SEGMENTS;
            float a1 = Mth.TWO_PI * (i + 1) / SEGMENTS;
            float x0 = radius * Mth.cos(a0), z0 = radius * Mth.sin(a0);
            float x1 = radius * Mth.cos(a1), z1 = radius * Mth.sin(a1);
            quad(pose, buffer, 0, 0, 0, x1, 0, z1, x0, 0, z0, 0, 0, 0, colour, 0, 1, 0);
            quad(pose, buffer, 0, 0, 0, x0, 0, z0, x1, 0, z1, 0, 0, 0, colour, 0, -1, 0);
        }
    }

    private static void ring(PoseStack.Pose pose, VertexConsumer buffer, float radius, int colour) {
        // The band runs inward from the radius, so the outer ring spans 1.97 to 2.0. Its faces sit
        // 0.001 above and below the disc plane so they do not fight the fill for the same depth.
        float inner = radius - RING_WIDTH;
        for (int i = 0; i < SEGMENTS; i++) {
            float a0 = Mth.TWO_PI * i / SEGMENTS;
            float a1 = Mth.TWO_PI * (i + 1) / SEGMENTS;
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            quad(pose, buffer, inner * c0, 0.001f, inner * s0, inner * c1, 0.001f, inner * s1,
                radius * c1, 0.001f, radius * s1, radius * c0, 0.001f, radius * s0,
                colour, 0, 1, 0);
            quad(pose, buffer, radius * c0, -0.001f, radius * s0, radius * c1, -0.001f, radius * s1,
                inner * c1, -0.001f, inner * s1, inner * c0, -0.001f, inner * s0,
                colour, 0, -1, 0);
        }
    }

    /**
     * Two crossed vertical strips, each 0.012 wide, run from the disc plane at y = 0 to the
     * marker's height; for a negative y they hang below the disc.
     */
    private static void stalk(PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float z, int colour) {
        // Same colour at half alpha.
        int faint = (colour & 0x00FFFFFF) | ((((colour >>> 24) & 0xFF) / 2) << 24);
        float h = STALK_HALF;
        quad(pose, buffer, x - h, 0, z, x + h, 0, z, x + h, y, z, x - h, y, z, faint, 0, 0, 1);
        quad(pose, buffer, x - h, y, z, x + h, y, z, x + h, 0, z, x - h, 0, z, faint, 0, 0, -1);
        quad(pose, buffer, x, 0, z - h, x, y, z - h, x, y, z + h, x, 0, z + h, faint, 1, 0, 0);
        quad(pose, buffer, x, 0, z + h, x, y, z + h, x, y, z - h, x, 0, z - h, faint, -1, 0, 0);
    }

    /**
     * A cube of half-size h centred on (x, y, z), one quad per face, each with its outward axis
     * normal.
     */
    private static void cube(PoseStack.Pose pose, VertexConsumer buffer,
            float x, float y, float z, float h, int colour) {
        quad(pose, buffer, x - h, y + h, z - h, x - h, y + h, z + h, x + h, y + h, z + h, x + h, y + h, z - h, colour, 0, 1, 0);
        quad(pose, buffer, x - h, y - h, z - h, x + h, y - h, z - h, x + h, y - h, z + h, x - h, y - h, z + h, colour, 0, -1, 0);
        quad(pose, buffer, x + h, y - h, z - h, x + h, y + h, z - h, x + h, y + h, z + h, x + h, y - h, z + h, colour, 1, 0, 0);
        quad(pose, buffer, x - h, y - h, z - h, x - h, y - h, z + h, x - h, y + h, z + h, x - h, y + h, z - h, colour, -1, 0, 0);
        quad(pose, buffer, x - h, y - h, z + h, x + h, y - h, z + h, x + h, y + h, z + h, x - h, y + h, z + h, colour, 0, 0, 1);
        quad(pose, buffer, x - h, y - h, z - h, x - h, y + h, z - h, x + h, y + h, z - h, x + h, y - h, z - h, colour, 0, 0, -1);
    }

    /**
     * Vertices go out in the given order, with UV corners (0,0), (0,1), (1,1), (1,0) and a single
     * normal for the whole face.
     */
    private static void quad(PoseStack.Pose pose, VertexConsumer buffer,
            float x0, float y0, float z0, float x1, float y1, float z1,
            float x2, float y2, float z2, float x3, float y3, float z3,
            int colour, float nx, float ny, float nz) {
        vertex(pose, buffer, x0, y0, z0, 0, 0, colour, nx, ny, nz);
        vertex(pose, buffer, x1, y1, z1, 0, 1, colour, nx, ny, nz);
        vertex(pose, buffer, x2, y2, z2, 1, 1, colour, nx, ny, nz);
        vertex(pose, buffer, x3, y3, z3, 1, 0, colour, nx, ny, nz);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer,
            float x, float y, float z, float u, float v, int colour, float nx, float ny, float nz) {
        // The pose transforms both the position and the normal; the full-bright light and
        // NO_OVERLAY keep the hologram unshaded and untinted by damage overlays.
        buffer.addVertex(pose, x, y, z)
            .setColor(colour)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(FULL_BRIGHT)
            .setNormal(pose, nx, ny, nz);
    }

    /**
     * Returns true so the hologram, which reaches DISC_RADIUS past the block and DISC_Y above it,
     * is still drawn when the block itself is out of view.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }
}
