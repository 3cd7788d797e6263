/*
 * Registers client renderers for four entity types. Each one is a GeckoLib GeoEntityRenderer over
 * a DefaultedEntityGeoModel whose id matches the entity's name, with the auto-glow layer attached.
 * The four registrations are independent and share no state. init has to run before any of these
 * entities is drawn.
 */
package com.drarivel.v1.client.renderer;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.entity.CherryEntities;
import com.geckolib.model.DefaultedEntityGeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

/**
 * All four Selenic Fauna renderers - one GeckoLib GeoEntityRenderer each,
 * painting the DefaultedEntityGeoModel rigs, with the stock GeckoLib
 * auto-glow layer painting each animal's _glowmask texture.
 */
public final class FaunaRenderers {
    private FaunaRenderers() {}

    /**
     * Each lambda is a factory. The registry calls it with a renderer context, so the renderer and
     * model are built per call, not when init runs.
     */
    public static void init() {
        // The id string picks this entity's model, animation and texture assets by name. The same
        // pattern repeats for the three registrations below, and each id must match that entity's
        // assets.
        EntityRendererRegistry.register(CherryEntities.SELENITE_STALKER,
                context -> new GeoEntityRenderer(context,
                        new DefaultedEntityGeoModel(CherryMod.id("selenite_stalker")))
                        .withRenderLayer(AutoGlowingGeoLayer::new));
        EntityRendererRegistry.register(CherryEntities.VOID_DRIFTER,
                context -> new GeoEntityRenderer(context,
                        new DefaultedEntityGeoModel(CherryMod.id("void_drifter")))
                        .withRenderLayer(AutoGlowingGeoLayer::new));
        EntityRendererRegistry.register(CherryEntities.REGOLITH_DEVOURER,
                context -> new GeoEntityRenderer(context,
                        new DefaultedEntityGeoModel(CherryMod.id("regolith_devourer")))
                        .withRenderLayer(AutoGlowingGeoLayer::new));
        EntityRendererRegistry.register(CherryEntities.MOLTEN_METEOR,
                context -> new GeoEntityRenderer(context,
                        new DefaultedEntityGeoModel(CherryMod.id("molten_meteor")))
                        .withRenderLayer(AutoGlowingGeoLayer::new));
    }
}
