/*
 * Binds each transit entity type to its renderer constructor through Fabric's entity registry, and
 * the landing-door block entity type through vanilla's block-entity renderer table.
 */
package com.drarivel.v1.client.transit;

import com.drarivel.v1.common.transit.TransitBlockEntities;
import com.drarivel.v1.common.transit.TransitEntities;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;

/** Registers the transit renderers: elevator cabin, landing door, cargo lift and escalator belt. */
public final class TransitRenderers {
	private TransitRenderers() {}

	public static void init() {
		EntityRendererRegistry.register(TransitEntities.ELEVATOR_CABIN, ElevatorCabinRenderer::new);
		// The landing door is a block entity, not an entity, so it registers through
		// BlockEntityRenderers rather than EntityRendererRegistry.
		BlockEntityRenderers.register(TransitBlockEntities.ELEVATOR_LANDING_DOOR, ElevatorLandingDoorRenderer::new);
		EntityRendererRegistry.register(TransitEntities.CARGO_LIFT_PLATFORM, CargoLiftRenderer::new);
		EntityRendererRegistry.register(TransitEntities.ESCALATOR_BELT, EscalatorBeltRenderer::new);
	}
}
