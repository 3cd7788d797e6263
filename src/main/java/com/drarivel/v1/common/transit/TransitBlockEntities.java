/*
 * Registers the four lift-kit block entity types in the game's block entity registry, each under a
 * mod-namespaced id and tied to its one block from TransitBlocks. The static fields run in
 * declaration order the first time the class loads, so nothing is registered until init() or
 * another access touches the class, and that has to happen during mod setup.
 */
package com.drarivel.v1.common.transit;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.block.TransitBlocks;
import com.drarivel.v1.common.transit.cargo.CargoLiftControllerBlockEntity;
import com.drarivel.v1.common.transit.elevator.ElevatorControllerBlockEntity;
import com.drarivel.v1.common.transit.elevator.ElevatorLandingDoorBlockEntity;
import com.drarivel.v1.common.transit.escalator.EscalatorControllerBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Single home for every lift-kit block entity type. */
public final class TransitBlockEntities {

    private TransitBlockEntities() { }

    /**
     * Each type lists only the block passed to register as valid, so only that block can host a
     * block entity of this type.
     */
    public static final BlockEntityType<ElevatorControllerBlockEntity> ELEVATOR_CONTROLLER =
        register("elevator_controller", ElevatorControllerBlockEntity::new, TransitBlocks.ELEVATOR_CONTROLLER);

    public static final BlockEntityType<ElevatorLandingDoorBlockEntity> ELEVATOR_LANDING_DOOR =
        register("elevator_landing_door", ElevatorLandingDoorBlockEntity::new, TransitBlocks.ELEVATOR_LANDING_DOOR);

    public static final BlockEntityType<CargoLiftControllerBlockEntity> CARGO_LIFT_CONTROLLER =
        register("cargo_lift_controller", CargoLiftControllerBlockEntity::new, TransitBlocks.CARGO_LIFT_CONTROLLER);

    public static final BlockEntityType<EscalatorControllerBlockEntity> ESCALATOR_CONTROLLER =
        register("escalator_controller", EscalatorControllerBlockEntity::new, TransitBlocks.ESCALATOR_CONTROLLER);

    /**
     * Builds the type from the factory and its single valid block, registers it under the path in
     * the mod namespace, and returns the registered instance so each field holds the registry's
     * entry.
     */
    private static <T extends BlockEntity> BlockEntityType<T> register(
        final String path, final FabricBlockEntityTypeBuilder.Factory<? extends T> factory, final Block block) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, CherryMod.id(path),
            FabricBlockEntityTypeBuilder.create(factory, block).build());
    }

    //Calling this class-loads the registrations above.
    public static void init() { }
}
