/*
 * Registers the three lift-kit entity types in the entity type registry, each under a resource key
 * built from a mod id. The types are created in field order when the class first loads, which
 * init() triggers. All are MISC entities with an update interval of one, so tracked clients get
 * position updates every tick.
 */
package com.drarivel.v1.common.transit;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.transit.cargo.CargoLiftPlatformEntity;
import com.drarivel.v1.common.transit.elevator.ElevatorCabinEntity;
import com.drarivel.v1.common.transit.escalator.EscalatorBeltEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * The lift kit's entity types. All are fire-immune,
 * {@link EntityType.Builder#noLootTable() loot-free} and {@link EntityType.Builder#noSummon() unsummonable}.
 */
public final class TransitEntities {

    private TransitEntities() { }

    /**
     * The cabin's hitbox is 3 blocks wide and 3.25 tall, and clients within 16 chunks track it.
     */
    public static final EntityType<ElevatorCabinEntity> ELEVATOR_CABIN = register("elevator_cabin",
        EntityType.Builder.of(ElevatorCabinEntity::new, MobCategory.MISC)
            .sized(3.0F, 3.25F)
            .clientTrackingRange(16).updateInterval(1).fireImmune()
            .noLootTable().noSummon());

    public static final EntityType<CargoLiftPlatformEntity> CARGO_LIFT_PLATFORM = register("cargo_lift_platform",
        EntityType.Builder.of(CargoLiftPlatformEntity::new, MobCategory.MISC)
            .sized(3.0F, 1.5F)
            .clientTrackingRange(16).updateInterval(1).fireImmune()
            .noLootTable().noSummon());

    /**
     * The belt is a one-block cube with a shorter tracking range of 12 chunks.
     */
    public static final EntityType<EscalatorBeltEntity> ESCALATOR_BELT = register("escalator_belt",
        EntityType.Builder.of(EscalatorBeltEntity::new, MobCategory.MISC)
            .sized(1.0F, 1.0F).clientTrackingRange(12).updateInterval(1).fireImmune()
            .noLootTable().noSummon());

    /**
     * The builder needs the same key that registration uses, so the key is made once and passed to
     * both build and register.
     */
    private static <T extends Entity> EntityType<T> register(final String path, final EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, CherryMod.id(path));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }

    //Calling this class-loads the registrations above.
    public static void init() { }
}
