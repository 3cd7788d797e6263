package com.drarivel.v1.client.firearm;

import com.drarivel.v1.CherryMod;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * The scope's inputs: a copy of the rendered scene and its depth, and a row of per-frame data
 * holding the inverse camera matrix, the scope settings and the boxes of nearby living entities.
 * These are registered as textures for the scope and depth-of-field shaders.
 */
public final class FirearmScope {
    /** How many times the view is magnified. */
    public static final float MAGNIFICATION = 6.0f;

    /** The most targets that can be marked at once. */
    public static final int MAX_TARGETS = 32;

    /** Only entities within this distance of the camera are marked. */
    public static final double HEAT_RANGE = 256.0d;

    /** The aim progress from which the scope view is shown. */
    public static final float ACTIVE_AT = 0.5f;

    /** How far each marked box is grown. */
    public static final double HEAT_BOX_MARGIN = 0.15d;

    /** The registered textures: the scene colour copy, its depth, and the per-frame data. */
    public static final Identifier COLOUR = CherryMod.id("firearm_scope/colour");
    /**
     * Registered once, on the first frame that captures.
     */
    public static final Identifier DEPTH = CherryMod.id("firearm_scope/depth");
    public static final Identifier INFO = CherryMod.id("firearm_scope/info");

    /** Width in RGBA float texels of the per-frame data row. */
    public static final int INFO_WIDTH = 70;

    /**
     * Off-screen copy of the main target, made on first use and resized to follow it.
     */
    private static @Nullable TextureTarget copy;

    /** The per-frame data, one row of RGBA float texels. */
    private static @Nullable GpuTexture info;

    /**
     * The view the shaders sample the data row through.
     */
    private static @Nullable GpuTextureView infoView;
    /**
     * 16 bytes per RGBA float texel, in native order to match the GPU upload; it is reused every
     * frame.
     */
    private static final ByteBuffer INFO_BYTES = ByteBuffer
        .allocateDirect(INFO_WIDTH * 16).order(ByteOrder.nativeOrder());

    /**
     * Registering an identifier a second time is avoided; the View resolves the current textures
     * on each use.
     */
    private static boolean registered;

    /** Whether the scope view is shown this frame. */
    private static boolean active;

    /** How many targets were marked this frame. */
    private static int marked;

    /**
     * Holds only static state; not meant to be instantiated.
     */
    private FirearmScope() {
    }

    public static boolean active() {
        return active;
    }

    public static int marked() {
        return marked;
    }

    /** Whether the scope view should be shown this frame. */
    static boolean wanted(Minecraft client, float partialTick) {
        var player = client.player;
        return player != null && client.level != null
            && client.options.getCameraType().isFirstPerson() && !player.isSpectator()
            && "cs50".equals(FirearmAim.type())
            && FirearmAim.progress(partialTick) >= ACTIVE_AT
            // No scope picture while jammed.
            && !FirearmEmp.localJammed();
    }

    /** The strength of the aiming blur this frame: the aim progress while aiming in first person. */
    static float blur(Minecraft client, float partialTick) {
        var player = client.player;
        return player != null && client.level != null
            && client.options.getCameraType().isFirstPerson() && !player.isSpectator()
            && FirearmAim.type() != null
            ? FirearmAim.progress(partialTick) : 0.0f;
    }

    /** Copies the world that was just drawn, so the scope has something to read. */
    public static void capture(GameRenderer renderer) {
        // Cleared first so any early return leaves the scope off for this frame.
        active = false;
        var client = Minecraft.getInstance();
        float partialTick = client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        boolean lens = wanted(client, partialTick);
        float blur = blur(client, partialTick);
        // Runs when either the lens or the blur needs the copy; the blur alone does not turn the
        // scope on.
        if (!lens && blur <= 0.0f) {
            return;
        }

        RenderTarget main = renderer.mainRenderTarget();
        // Nothing to copy until the main target has both attachments.
        if (main.getColorTexture() == null || main.getDepthTexture() == null) {
            return;
        }
        ensure(main);
        // ensure has already created copy, so it is not null here.
        copy.copyColorFrom(main);
        copy.copyDepthFrom(main);

        var camera = renderer.gameRenderState().levelRenderState.cameraRenderState;
        writeInfo(client, camera, partialTick, blur);
        RenderSystem.getDevice().createCommandEncoder()
            .writeToTexture(info, INFO_BYTES, 0, 0, 0, 0, INFO_WIDTH, 1);
        if (!registered) {
            client.getTextureManager().register(COLOUR, new View(() -> copy.getColorTexture(),
                () -> copy.getColorTextureView()));
            client.getTextureManager().register(DEPTH, new View(() -> copy.getDepthTexture(),
                () -> copy.getDepthTextureView()));
            client.getTextureManager().register(INFO,
                new View(() -> info, () -> infoView));
            registered = true;
        }
        // Set only after the data is written and registered, so a shader that checks active always
        // finds its textures.
        active = lens;

        if (blur > 0.0f) {
            // The depth-of-field pass reads the copy, so it has to run after the copy.
            FirearmDepthOfField.draw(main, copy.getColorTextureView(), copy.getDepthTextureView(), infoView);
        }
    }

    private static void ensure(RenderTarget main) {
        if (copy == null) {
            // The same formats as the main target.
            copy = new TextureTarget("Cherry scope", main.width, main.height,
                main.getColorTexture().getFormat(), main.getDepthTexture().getFormat());
        } else if (copy.width != main.width || copy.height != main.height) {
            // Resized rather than recreated, so the registered Views still resolve to the current
            // textures.
            copy.resize(main.width, main.height);
        }
        if (info == null) {
            // One row: the matrix, two texels of settings, and two texels per target box.
            info = RenderSystem.getDevice().createTexture("Cherry scope / heat",
                5, GpuFormat.RGBA32_FLOAT,
                INFO_WIDTH, 1, 1, 1);
            // Created together with info so the two stay paired.
            infoView = RenderSystem.getDevice().createTextureView(info);
        }
    }

    private static void writeInfo(Minecraft client, CameraRenderState camera,
                                  float partialTick, float blur) {
        // Layout: 16 floats of matrix, then 8 floats of settings, then 2 texels per target. That
        // is 4 plus 2 plus 64, which is INFO_WIDTH of 70.
        var floats = INFO_BYTES;
        floats.clear();
        // The inverse of the projection and view rotation the scene was rendered with.
        Matrix4f inverse = new Matrix4f(camera.projectionMatrix)
            .mul(camera.viewRotationMatrix).invert();
        // Written column by column, 16 floats, four texels.
        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) {
                floats.putFloat(inverse.get(column, row));
            }
        }
        // Just inside the far plane.
        floats.putFloat(0.99f * camera.depthFar);
        floats.putFloat(magnification());
        floats.putFloat(thermal() ? 1.0f : 0.0f);
        floats.putFloat(reticle() ? 1.0f : 0.0f);
        floats.putFloat(blur);
        // Padding to a full texel.
        floats.putFloat(0.0f);
        floats.putFloat(0.0f);
        floats.putFloat(0.0f);

        List<AABB> boxes = targets(client, camera.pos, partialTick);
        marked = boxes.size();
        // Always writes all MAX_TARGETS slots, so the row is filled to its full width.
        for (int mark = 0; mark < MAX_TARGETS; mark++) {
            if (mark < boxes.size()) {
                AABB box = boxes.get(mark);
                floats.putFloat((float) box.minX).putFloat((float) box.minY)
                    .putFloat((float) box.minZ).putFloat(1.0f);
                floats.putFloat((float) box.maxX).putFloat((float) box.maxY)
                    .putFloat((float) box.maxZ).putFloat(0.0f);
            } else {
                // Boxes nothing can touch, so the shader needs no count.
                floats.putFloat(1e9f).putFloat(1e9f).putFloat(1e9f).putFloat(0.0f);
                floats.putFloat(-1e9f).putFloat(-1e9f).putFloat(-1e9f).putFloat(0.0f);
            }
        }
        // Flips the buffer for reading; the upload relies on it.
        floats.flip();
    }

    static float magnification() {
        return MAGNIFICATION;
    }

    static boolean thermal() {
        return true;
    }

    static boolean reticle() {
        return true;
    }

    /** The boxes worth marking: living entities within range, nearest first so the nearest keep
     * their marks when there are too many. Never the player, armour stands, or anything invisible
     * to the player. Boxes are relative to the eye. */
    static List<AABB> targets(Minecraft client, Vec3 eye, float partialTick) {
        var player = client.player;
        // Compared squared so no square roots are taken per entity.
        double rangeSqr = HEAT_RANGE * HEAT_RANGE;
        List<LivingEntity> nearby = new ArrayList<>();
        for (Entity entity : client.level.entitiesForRendering()) {
            if (entity instanceof LivingEntity living && living != player && living.isAlive()
                && !(living instanceof ArmorStand) && !living.isInvisibleTo(player)
                && living.distanceToSqr(eye) <= rangeSqr) {
                nearby.add(living);
            }
        }
        // Sorts the whole list before truncating, so the nearest 32 are the ones kept.
        nearby.sort(Comparator.comparingDouble(living -> living.distanceToSqr(eye)));
        List<AABB> boxes = new ArrayList<>();
        for (LivingEntity living : nearby.subList(0, Math.min(MAX_TARGETS, nearby.size()))) {
            // The box where it is being drawn this frame.
            Vec3 shown = living.getPosition(partialTick);
            boxes.add(
                living.getBoundingBox()
                    .move(shown.subtract(living.position()))
                    // The shader works relative to the eye.
                    .move(eye.scale(-1f))
                    .inflate(HEAT_BOX_MARGIN)
            );
        }
        return boxes;
    }

    /** A registered texture that does not own its pixels; the textures are resolved on each use,
     * so they can be created and resized after registration. */
    private static final class View extends AbstractTexture {
        /**
         * Resolved on each call and never cached, because the copy may be resized or created
         * later.
         */
        private final Supplier<@Nullable GpuTexture> texture;
        private final Supplier<@Nullable GpuTextureView> view;

        View(Supplier<@Nullable GpuTexture> texture, Supplier<@Nullable GpuTextureView> view) {
            this.texture = texture;
            this.view = view;
        }

        @Override
        public GpuTexture getTexture() {
            GpuTexture resolved = this.texture.get();
            if (resolved == null) {
                // Fails loudly if a shader samples the texture before the first capture.
                throw new IllegalStateException("the scope copy does not exist yet");
            }
            return resolved;
        }

        @Override
        public GpuTextureView getTextureView() {
            GpuTextureView resolved = this.view.get();
            if (resolved == null) {
                throw new IllegalStateException("the scope copy does not exist yet");
            }
            return resolved;
        }

        /**
         * Closes nothing, because the textures belong to FirearmScope.
         */
        @Override
        public void close() {
        }
    }
}
