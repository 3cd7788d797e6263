/*
 * Renders the Launchpad block entity with LaunchpadBlockEntityModel and GeckoLib's auto-glow
 * layer. It also widens how far away, and when off screen, the pad is still drawn.
 */
package com.drarivel.v1.client.renderer;

import com.drarivel.v1.client.model.LaunchpadBlockEntityModel;
import com.drarivel.v1.common.block.LaunchpadBlockEntity;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Paints the Launchpad model, with the GeckoLib auto-glow layer on top.
 */
public class LaunchpadRenderer extends GeoBlockRenderer<LaunchpadBlockEntity, BlockEntityRenderState> {
    public LaunchpadRenderer(final BlockEntityRendererProvider.Context context) {
        super(context, new LaunchpadBlockEntityModel());
        this.withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public int getViewDistance() {
        // The pad is kept drawn up to 256 blocks from the camera.
        return 256;
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // The renderer does not skip this block entity when its block position is outside the
        // view.
        return true;
    }
}
