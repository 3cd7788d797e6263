package com.drarivel.v1.client.aircraft;

import com.drarivel.v1.CherryMod;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Optional;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * The afterburner plume's pipeline and render type. The strip carries position, uv and colour
 * only; the {@code shock_diamonds} shader draws the diamond train from u along the plume and v
 * across it.
 */
public final class ShockDiamondRenderTypes {

    /**
     * Blended over what is behind, no culling so the ribbon shows from both sides, and depth-tested
     * without writing depth, so a plume never hides what the late pass draws after it.
     */
    public static final RenderPipeline PIPELINE = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
                    .withLocation(CherryMod.id("pipeline/shock_diamonds"))
                    .withVertexShader(CherryMod.id("core/shock_diamonds"))
                    .withFragmentShader(CherryMod.id("core/shock_diamonds"))
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(Optional.of(new DepthStencilState(true, false)))
                    .withCull(false)
                    .build());

    /** One type for every plume: no texture, lightmap or overlay, since the strip has none. */
    public static final RenderType SHOCK_DIAMONDS = RenderType.create("cherry_shock_diamonds",
            RenderSetup.builder(PIPELINE)
                    .sortOnUpload()
                    .setOutline(RenderSetup.OutlineProperty.NONE)
                    .createRenderSetup());

    /**
     * Holds only constants; the pipeline is registered when the class is first initialised, so
     * touching SHOCK_DIAMONDS registers PIPELINE too.
     */
    private ShockDiamondRenderTypes() {}
}
