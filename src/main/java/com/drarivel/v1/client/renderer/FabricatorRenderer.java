/*
 * Builds the Fabricator's block-entity renderer from FabricatorModel and adds GeckoLib's auto-glow
 * layer once, when the renderer is built, so every instance has the glow from its first frame.
 */
package com.drarivel.v1.client.renderer;

import com.drarivel.v1.client.model.FabricatorModel;
import com.drarivel.v1.common.block.FabricatorBlockEntity;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Paints the Fabricator model, with the GeckoLib auto-glow layer on top.
 */
public class FabricatorRenderer extends GeoBlockRenderer<FabricatorBlockEntity, BlockEntityRenderState> {
    public FabricatorRenderer(final BlockEntityRendererProvider.Context context) {
        super(context, new FabricatorModel());
        this.withRenderLayer(AutoGlowingGeoLayer::new);
    }
}
