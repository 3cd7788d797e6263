/*
 * Defines item data component types and registers each one as a static field in the game's data
 * component registry, with a disk codec and a network stream codec. Each field runs through the
 * shared register helper when the class is initialized, so the registry entries exist once any
 * field is read or init() is called. Each component is saved under its registry id, so the path
 * strings decide where existing item data is found.
 */
package com.drarivel.v1.common.component;

import com.drarivel.v1.CherryMod;

import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Unit;

/**
 * Registers the mod's item data components.
 */
public final class CherryDataComponents {
    /**
     * Registered under the path overdrive_component rather than a name matching the field; item
     * data saved earlier is looked up by this id, so changing the path would leave those stacks
     * without the component.
     */
    public static final DataComponentType<OverdriveState> OVERDRIVE_STATE = register("overdrive_component", b -> b
            .persistent(OverdriveState.CODEC)
            .networkSynchronized(OverdriveState.STREAM_CODEC)
            .ignoreSwapAnimation());

    /**
     * Holds fuel and an optional home pad position; encoding is defined entirely by
     * RocketManifest's two codecs.
     */
    public static final DataComponentType<RocketManifest> ROCKET_MANIFEST = register("rocket_manifest", b -> b
            .persistent(RocketManifest.CODEC)
            .networkSynchronized(RocketManifest.STREAM_CODEC)
            .ignoreSwapAnimation());
    /**
     * Aircraft stacks carry health, fuel, missiles and radar mode; decoding from disk rejects
     * values outside the ranges set in FlightDynamicsComponent.CODEC.
     */
    public static final DataComponentType<FlightDynamicsComponent> FLIGHT_DYNAMICS = register("flight_dynamics", b -> b
            .persistent(FlightDynamicsComponent.CODEC)
            .networkSynchronized(FlightDynamicsComponent.STREAM_CODEC)
            .ignoreSwapAnimation());
    /**
     * Stored under naval_stats although the record type is NavalVesselComponent.
     */
    public static final DataComponentType<NavalVesselComponent> NAVAL_STATS = register("naval_stats", b -> b
            .persistent(NavalVesselComponent.CODEC)
            .networkSynchronized(NavalVesselComponent.STREAM_CODEC)
            .ignoreSwapAnimation());

    // --- Firearm magazine state (per gun stack) ---
    public static final DataComponentType<FirearmState> FIREARM_STATE = register("firearm_state", b -> b
            .persistent(FirearmState.CODEC)
            .networkSynchronized(FirearmState.STREAM_CODEC)
            .ignoreSwapAnimation());

    // --- Marker component without data ---
    public static final DataComponentType<Unit> THERMAL_LINING = register("thermal_lining", b -> b
            .persistent(Unit.CODEC)
            .networkSynchronized(Unit.STREAM_CODEC));

    /**
     * Holds only static registrations and is never instantiated.
     */
    private CherryDataComponents() {}

    /**
     * Applies the caller's operator to a fresh builder, builds the type and registers it under
     * CherryMod.id(path), returning the registered instance that the field then keeps.
     */
    private static <T> DataComponentType<T> register(String path, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, CherryMod.id(path), builder.apply(DataComponentType.builder()).build());
    }

    /**
     * Calling this forces class initialization, which runs every static registration above in
     * declaration order.
     */
    public static void init() {
        // Data components are registered by class initialization above.
    }
}
