/*
 * Registers the elevator, escalator and turret slot data component types in the same registry that
 * CherryDataComponents uses, so paths in both classes share one namespace. Registration happens
 * during class initialization, and init() only triggers it. ELEVATOR_STATE sets
 * ignoreSwapAnimation and the other two do not.
 */
package com.drarivel.v1.common.component;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.defense.TurretSlotComponent;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;

/** Defense/transit data components. */
public final class CherryDefenseAndTransitComponents {
    /**
     * Elevator state values are clamped by the record's constructor, so decoded data that is out
     * of range is corrected rather than rejected.
     */
    public static final DataComponentType<ElevatorStateComponent> ELEVATOR_STATE = register("elevator_state", b -> b
        .persistent(ElevatorStateComponent.CODEC)
        .networkSynchronized(ElevatorStateComponent.STREAM_CODEC)
        .ignoreSwapAnimation());
    /**
     * Does not call ignoreSwapAnimation, unlike ELEVATOR_STATE.
     */
    public static final DataComponentType<EscalatorConfigComponent> ESCALATOR_CONFIG = register("escalator_config", b -> b
        .persistent(EscalatorConfigComponent.CODEC)
        .networkSynchronized(EscalatorConfigComponent.STREAM_CODEC));
    /**
     * TurretSlotComponent comes from the defense package and is registered here with its own
     * codecs.
     */
    public static final DataComponentType<TurretSlotComponent> TURRET_SLOT = register("turret_slot", b -> b
        .persistent(TurretSlotComponent.CODEC)
        .networkSynchronized(TurretSlotComponent.STREAM_CODEC));

    private CherryDefenseAndTransitComponents() {}

    /**
     * Same steps as the helper in CherryDataComponents: apply the operator to a new builder, build
     * it and register it under the mod id.
     */
    private static <T> DataComponentType<T> register(String path, java.util.function.UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, CherryMod.id(path), builder.apply(DataComponentType.builder()).build());
    }

    public static void init() {
        // Data components are registered by class initialization above.
    }
}
