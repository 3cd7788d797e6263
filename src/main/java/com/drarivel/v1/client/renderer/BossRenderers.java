package com.drarivel.v1.client.renderer;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.entity.boss.BossEntities;
import com.geckolib.model.DefaultedEntityGeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.entity.NoopRenderer;

/**
 * Entity renderers for the Lunaris fight: the boss, the black hole, and the attack entities that
 * show only through their own client particles.
 */
public final class BossRenderers {

    private BossRenderers() {}

    /**
     * Maps each boss entity type to the renderer that draws it; the lambda builds a new black hole
     * renderer for each context it is given.
     */
    public static void init() {
        // Registered from CherryRenderers.init.
        EntityRendererRegistry.register(BossEntities.LUNARIS_PRIME, LunarisRenderer::new);
        // The black hole is a plain GeckoLib model with its glow, as the fauna are.
        EntityRendererRegistry.register(BossEntities.BLACK_HOLE,
                context -> new GeoEntityRenderer(context,
                        new DefaultedEntityGeoModel(CherryMod.id("black_hole")))
                        .withRenderLayer(AutoGlowingGeoLayer::new));
        // These draw nothing of their own; their client ticks spawn the particles that show them.
        EntityRendererRegistry.register(BossEntities.GRAVITY_WELL, NoopRenderer::new);
        // Slash waves, orbital rays and graviton orbs likewise have no model.
        EntityRendererRegistry.register(BossEntities.SLASH_WAVE, NoopRenderer::new);
        EntityRendererRegistry.register(BossEntities.ORBITAL_RAY, NoopRenderer::new);
        EntityRendererRegistry.register(BossEntities.GRAVITON_ORB, NoopRenderer::new);
    }
}
