package com.drarivel.v1.client.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;

import net.minecraft.client.renderer.SubmitNodeCollector;

/**
 * A GeckoLib render layer that draws the model again as glass, in the late
 * glass pass.
 *
 * <p>The texture is supplied by the model, so this never names a file itself.
 */
public final class GlassGeoLayer<T extends GeoAnimatable, O, R extends GeoRenderState>
        extends GeoRenderLayer<T, O, R> {
    /**
     * The texture comes from the model through getTextureResource, the same one the base pass
     * uses.
     */
    public GlassGeoLayer(final GeoRenderer<T, O, R> renderer) {
        super(renderer);
    }

    @Override
    public void submitRenderTask(final RenderPassInfo<R> renderPassInfo, final SubmitNodeCollector collector) {
        // Skips the extra pass when the base model is not going to be drawn either.
        if (!renderPassInfo.willRender()) {
            return;
        }

        // Resubmits the whole model in the LATE pass with a glass render type for the same
        // texture.
        this.renderer.submitRenderTasks(renderPassInfo, CherryLateGlass.LATE,
                CherryGlassTypes.glass(this.getTextureResource(renderPassInfo.renderState())));
    }
}
