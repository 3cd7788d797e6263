/*
 * Registers the entity types listed here as static constants in the game's built-in entity type
 * registry, each through one private helper that turns a path into a namespaced key, builds the
 * type with that key and registers it under the same key. The registrations run in declaration
 * order when the class is first loaded, which the empty init method triggers, and other code then
 * reads the constants. Vehicles and projectiles use the vanilla builder, while the creatures use
 * the Fabric mob builder to attach default attributes and, for the monsters, spawn placement
 * rules.
 */
package com.drarivel.v1.common.entity;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.entity.fauna.FaunaSpawning;
import com.drarivel.v1.common.entity.fauna.MoltenMeteorEntity;
import com.drarivel.v1.common.entity.fauna.RegolithDevourerEntity;
import com.drarivel.v1.common.entity.fauna.SeleniteStalkerEntity;
import com.drarivel.v1.common.entity.fauna.VoidDrifterEntity;
import com.drarivel.v1.common.entity.guard.GuardVillagerEntity;
import com.drarivel.v1.common.entity.robot.SecurityRobotEntity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.levelgen.Heightmap;

/** Entity type registrations. */
public final class CherryEntities {
    /**
     * Private constructor: the class only holds constants and is never instantiated.
     */
    private CherryEntities() {}

    /**
     * The rocket body is 3 blocks wide and 11 tall; updateInterval(1) sends tracking updates every
     * tick so its movement stays smooth for clients, and clientTrackingRange is counted in chunks.
     */
    public static final EntityType<RocketEntity> APEX1_ROCKET = register(
            "apex1_rocket",
            EntityType.Builder.of(RocketEntity::new, MobCategory.MISC)
                    .sized(3.0F, 11.0F)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .fireImmune()
                    .noLootTable());

    /**
     * Meteors are transient: noSave keeps them out of saved chunks and noSummon blocks the summon
     * command, so they only appear through code that creates them.
     */
    public static final EntityType<MeteorEntity> METEOR = register(
            "meteor",
            EntityType.Builder.of(MeteorEntity::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .fireImmune()
                    .noSave()
                    .noSummon()
                    .noLootTable());

    /**
     * Tracking updates go out every 20 ticks, longer than the cleave's 12-tick lifetime, so
     * clients mostly see the state the entity was spawned with.
     */
    public static final EntityType<DimensionalCleaveEntity> DIMENSIONAL_CLEAVE = register(
            "dimensional_cleave",
            EntityType.Builder.of(DimensionalCleaveEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(8)
                    .updateInterval(20)
                    .fireImmune()
                    .noSave()
                    .noSummon()
                    .noLootTable());

    /**
     * Both aircraft share one entity class; the factory lambda passes the matching aircraft type
     * constant, so each registered type spawns an AircraftEntity bound to its own model.
     */
    public static final EntityType<com.drarivel.v1.common.aircraft.AircraftEntity> STRATOS_900 = register(
            "stratos_900",
            EntityType.Builder.of(
                            (type, level) -> new com.drarivel.v1.common.aircraft.AircraftEntity(
                                    type, level, com.drarivel.v1.common.aircraft.AircraftTypes.STRATOS_900),
                            MobCategory.MISC)
                    .sized(4.0F, 4.0F)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .fireImmune()
                    .noLootTable());

    public static final EntityType<com.drarivel.v1.common.aircraft.AircraftEntity> AEGIS_X = register(
            "aegis_x",
            EntityType.Builder.of(
                            (type, level) -> new com.drarivel.v1.common.aircraft.AircraftEntity(
                                    type, level, com.drarivel.v1.common.aircraft.AircraftTypes.AEGIS_X),
                            MobCategory.MISC)
                    .sized(4.0F, 4.0F)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .fireImmune()
                    .noLootTable());

    /**
     * Vessels follow the same pattern as the aircraft: one LargeVesselEntity class, with the
     * vessel constant chosen by the factory lambda.
     */
    public static final EntityType<com.drarivel.v1.common.naval.LargeVesselEntity> LEVIATHAN = register(
            "leviathan",
            EntityType.Builder.of(
                            (type, level) -> new com.drarivel.v1.common.naval.LargeVesselEntity(
                                    type, level, com.drarivel.v1.common.naval.VesselTypes.LEVIATHAN),
                            MobCategory.MISC)
                    .sized(4.0F, 4.0F)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .fireImmune()
                    .noLootTable());

    public static final EntityType<com.drarivel.v1.common.naval.LargeVesselEntity> DREADNOUGHT = register(
            "dreadnought",
            EntityType.Builder.of(
                            (type, level) -> new com.drarivel.v1.common.naval.LargeVesselEntity(
                                    type, level, com.drarivel.v1.common.naval.VesselTypes.DREADNOUGHT),
                            MobCategory.MISC)
                    .sized(4.0F, 4.0F)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .fireImmune()
                    .noLootTable());

    /**
     * Like meteors, missiles are neither saved nor summonable, and they are tracked every tick
     * within 16 chunks.
     */
    public static final EntityType<com.drarivel.v1.common.weapon.GuidedMissileEntity> GUIDED_MISSILE = register(
            "guided_missile",
            EntityType.Builder.of(com.drarivel.v1.common.weapon.GuidedMissileEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .fireImmune()
                    .noSave()
                    .noSummon()
                    .noLootTable());

    /**
     * createMob attaches spawn placement and default attributes in one step; the stalker spawns on
     * the ground where FaunaSpawning::onGround accepts the position, using a heightmap that
     * ignores leaves.
     */
    public static final EntityType<SeleniteStalkerEntity> SELENITE_STALKER = register(
            "selenite_stalker",
            FabricEntityType.Builder
                    .createMob(
                            SeleniteStalkerEntity::new,
                            MobCategory.MONSTER,
                            type -> type.spawnPlacement(
                                            SpawnPlacementTypes.ON_GROUND,
                                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                            FaunaSpawning::onGround)
                                    .defaultAttributes(SeleniteStalkerEntity::createAttributes))
                    .sized(1.3F, 0.9F)
                    .clientTrackingRange(10));

    /**
     * NO_RESTRICTIONS placement with FaunaSpawning::inOpenAir lets the drifter be placed off the
     * ground, unlike the two ground-placed monsters.
     */
    public static final EntityType<VoidDrifterEntity> VOID_DRIFTER = register(
            "void_drifter",
            FabricEntityType.Builder
                    .createMob(
                            VoidDrifterEntity::new,
                            MobCategory.MONSTER,
                            type -> type.spawnPlacement(
                                            SpawnPlacementTypes.NO_RESTRICTIONS,
                                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                            FaunaSpawning::inOpenAir)
                                    .defaultAttributes(VoidDrifterEntity::createAttributes))
                    .sized(1.2F, 1.7F)
                    .clientTrackingRange(12));

    /**
     * Uses the same ground spawning rule as the stalker, with the largest creature hitbox here at
     * 2.2 by 3.4 blocks.
     */
    public static final EntityType<RegolithDevourerEntity> REGOLITH_DEVOURER = register(
            "regolith_devourer",
            FabricEntityType.Builder
                    .createMob(
                            RegolithDevourerEntity::new,
                            MobCategory.MONSTER,
                            type -> type.spawnPlacement(
                                            SpawnPlacementTypes.ON_GROUND,
                                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                            FaunaSpawning::onGround)
                                    .defaultAttributes(RegolithDevourerEntity::createAttributes))
                    .sized(2.2F, 3.4F)
                    .clientTrackingRange(12));

    /**
     * Unlike the other projectiles, molten meteors are not fire immune, and since noSave is not
     * set they are written with the chunk.
     */
    public static final EntityType<MoltenMeteorEntity> MOLTEN_METEOR = register(
            "molten_meteor",
            EntityType.Builder.of(MoltenMeteorEntity::new, MobCategory.MISC)
                    .sized(0.4F, 0.4F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .noLootTable());

    /**
     * The guard and the robot are MISC mobs registered with default attributes but without spawn
     * placement rules.
     */
    public static final EntityType<GuardVillagerEntity> GUARD_VILLAGER = register(
            "guard_villager",
            FabricEntityType.Builder
                    .createMob(
                            GuardVillagerEntity::new,
                            MobCategory.MISC,
                            type -> type.defaultAttributes(GuardVillagerEntity::createAttributes))
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .noLootTable());

    public static final EntityType<SecurityRobotEntity> SECURITY_ROBOT = register(
            "security_robot",
            FabricEntityType.Builder
                    .createMob(
                            SecurityRobotEntity::new,
                            MobCategory.MISC,
                            type -> type.defaultAttributes(SecurityRobotEntity::createAttributes))
                    .sized(0.7F, 2.1F)
                    .clientTrackingRange(10)
                    .noLootTable());

    /**
     * Builds the ResourceKey first because builder.build needs it to name the type, then registers
     * the built type under that same key and returns it so the constant holds the registered
     * instance.
     */
    private static <T extends Entity> EntityType<T> register(
            final String path, final EntityType.Builder<T> builder) {
        final var key = ResourceKey.create(Registries.ENTITY_TYPE, CherryMod.id(path));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }

    /** Forces class loading so the static registrations above run. */
    public static void init() {
    }
}
