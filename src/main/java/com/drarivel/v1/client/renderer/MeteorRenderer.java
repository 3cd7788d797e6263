/*
 * Renders the falling meteor entity with a GeckoLib model found by the meteor id. It adds
 * GeckoLib's auto-glow layer once, at construction, and captures no data beyond what the base
 * renderer does.
 */
package com.drarivel.v1.client.renderer;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.entity.MeteorEntity;
import com.geckolib.model.DefaultedEntityGeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * The falling meteor as a GeckoLib model. GeckoLib's auto-glow layer brings
 * its emissive bands alight.
 */
public class MeteorRenderer extends GeoEntityRenderer<MeteorEntity, EntityRenderState> {
    public MeteorRenderer(final EntityRendererProvider.Context context) {
        // The meteor id selects this entity's model, animation and texture assets.
        super(context, new DefaultedEntityGeoModel<>(CherryMod.id("meteor")));
        this.withRenderLayer(AutoGlowingGeoLayer::new);
    }
}
