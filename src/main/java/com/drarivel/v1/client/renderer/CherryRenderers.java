/*
 * Registers the client renderers. init first points the shared item-renderer hook at
 * CherryItemRenderers, then binds each custom entity type to a renderer factory, hands the fauna,
 * boss and defense entity groups to their own init methods, binds each block-entity type to its
 * renderer factory, and ends with the transit renderers. Each call only registers a factory, so a
 * renderer is built later from the context the game supplies.
 */
package com.drarivel.v1.client.renderer;

import com.drarivel.v1.client.defense.AutoTurretRenderer;
import com.drarivel.v1.client.transit.TransitRenderers;
import com.drarivel.v1.common.CherryRenderHooks;
import com.drarivel.v1.common.aircraft.AircraftVisuals;
import com.drarivel.v1.common.block.CherryBlockEntities;
import com.drarivel.v1.common.entity.CherryEntities;
import com.drarivel.v1.common.naval.VesselVisuals;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;

/**
 * Client registration of the custom entity and block-entity renderers.
 */
public final class CherryRenderers {

    private CherryRenderers() {}

    public static void init() {
        // Routes the item hook to CherryItemRenderers.provide, which gives a geometry renderer
        // only to firearm and lunar-material items and leaves every other item rendering flat.
        CherryRenderHooks.setItemRenderers(CherryItemRenderers::provide);

        EntityRendererRegistry.register(CherryEntities.APEX1_ROCKET, Apex1RocketRenderer::new);
        EntityRendererRegistry.register(CherryEntities.METEOR, MeteorRenderer::new);
        EntityRendererRegistry.register(CherryEntities.DIMENSIONAL_CLEAVE, DimensionalCleaveRenderer::new);
        // Both aircraft share one renderer class; the lambda passes the visuals constant that sets
        // each one's look.
        EntityRendererRegistry.register(CherryEntities.STRATOS_900, context -> new AircraftRenderer(context, AircraftVisuals.STRATOS_900));
        EntityRendererRegistry.register(CherryEntities.AEGIS_X, context -> new AircraftRenderer(context, AircraftVisuals.AEGIS_X));
        EntityRendererRegistry.register(CherryEntities.GUIDED_MISSILE, GuidedMissileRenderer::new);
        // The vessels work the same way, with one renderer class told apart by its visuals
        // constant.
        EntityRendererRegistry.register(CherryEntities.LEVIATHAN, context -> new VesselRenderer(context, VesselVisuals.LEVIATHAN));
        EntityRendererRegistry.register(CherryEntities.DREADNOUGHT, context -> new VesselRenderer(context, VesselVisuals.DREADNOUGHT));
        FaunaRenderers.init();
        BossRenderers.init();
        DefenseRenderers.init();

        // Block-entity renderers are registered by constructor reference, one per block-entity
        // type.
        BlockEntityRenderers.register(CherryBlockEntities.LAUNCH_PAD, LaunchpadRenderer::new);
        BlockEntityRenderers.register(CherryBlockEntities.RESONANCE_CRUCIBLE, ResonanceCrucibleRenderer::new);
        BlockEntityRenderers.register(CherryBlockEntities.ADVANCED_CHERRY_FABRICATOR, FabricatorRenderer::new);
        BlockEntityRenderers.register(CherryBlockEntities.AUTO_TURRET, AutoTurretRenderer::new);
        BlockEntityRenderers.register(CherryBlockEntities.PAPI_LIGHT, PapiLightRenderer::new);
        BlockEntityRenderers.register(CherryBlockEntities.ATC_CONSOLE, AtcConsoleRenderer::new);
        TransitRenderers.init();
    }
}
