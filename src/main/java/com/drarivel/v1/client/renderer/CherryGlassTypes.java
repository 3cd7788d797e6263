package com.drarivel.v1.client.renderer;

import com.drarivel.v1.CherryMod;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * The cut-out and translucent model pipelines, and the render types they are drawn with.
 */
public final class CherryGlassTypes {

    /** Hard-cut alpha, no blending and no culling. */
    public static final RenderPipeline OPAQUE_TEXELS = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
                    .withLocation(CherryMod.id("pipeline/entity_opaque_texels"))
                    .withShaderDefine("ALPHA_CUTOUT", 0.5F)
                    .withShaderDefine("PER_FACE_LIGHTING")
                    .withBindGroupLayout(BindGroupLayouts.SAMPLER1) // Sampler1: the overlay strip
                    .withCull(false)
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .build());

    /**
     * Alpha blending with a capped maximum opacity and no culling.
     */
    public static final RenderPipeline GLASS_TEXELS = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
                    .withLocation(CherryMod.id("pipeline/entity_glass_texels"))
                    .withFragmentShader(CherryMod.id("core/entity_glass"))
                    .withShaderDefine("ALPHA_CUTOUT", 0.1F) // wipe the holes in the art
                    .withShaderDefine("GLASS_ALPHA_MAX", 0.5F) // but never go more opaque than this
                    .withShaderDefine("PER_FACE_LIGHTING")
                    .withBindGroupLayout(BindGroupLayouts.SAMPLER1) // Sampler1: the overlay strip
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withCull(false)
                    .build());

    /**
     * Render types are cached per texture so each texture gets one instance; a concurrent map lets
     * callers on any thread share it without extra locking.
     */
    private static final Map<Identifier, RenderType> OPAQUE = new ConcurrentHashMap<>();
    private static final Map<Identifier, RenderType> GLASS = new ConcurrentHashMap<>();

    private CherryGlassTypes() {}

    /**
     * Forces the pipelines to be built, and fails if either of them is missing.
     */
    public static void init() {
        // Reading the static fields runs the class initialiser, which registers both pipelines;
        // calling this early makes registration happen at a known time.
        if (OPAQUE_TEXELS == null || GLASS_TEXELS == null) {
            throw new IllegalStateException("the glass pipelines are missing");
        }
    }

    /** Cut-out render type for {@code texture}, cached per texture. */
    public static RenderType opaque(Identifier texture) {
        // The name is shared by every texture, so textures are told apart only by the map key and
        // the Sampler0 binding.
        return OPAQUE.computeIfAbsent(texture, id -> RenderType.create("cherry_entity_opaque_texels",
                RenderSetup.builder(OPAQUE_TEXELS)
                        .withTexture("Sampler0", id)
                        .useLightmap()
                        .useOverlay()
                        .affectsCrumbling()
                        .setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE)
                        .createRenderSetup()));
    }

    /** Translucent render type for {@code texture}, cached per texture. */
    public static RenderType glass(Identifier texture) {
        // Sorting on upload orders the translucent faces by depth, and no outline is drawn,
        // because blended glass should not show a solid silhouette.
        return GLASS.computeIfAbsent(texture, id -> RenderType.create("cherry_entity_glass_texels",
                RenderSetup.builder(GLASS_TEXELS)
                        .withTexture("Sampler0", id)
                        .useLightmap()
                        .useOverlay()
                        .sortOnUpload()
                        .setOutline(RenderSetup.OutlineProperty.NONE)
                        .createRenderSetup()));
    }
}
