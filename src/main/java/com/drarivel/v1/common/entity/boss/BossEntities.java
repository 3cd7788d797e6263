/*
 * Creates the entity types for the fight and registers each into the built-in entity-type registry
 * from a static field initialiser. The initialisers run in declaration order the first time the
 * class loads, which init() forces. Each type's registry key comes from the mod id plus a path,
 * and the same key is passed to the builder.
 */
package com.drarivel.v1.common.entity.boss;

import com.drarivel.v1.CherryMod;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * Entity types for the Lunaris fight.
 */
public final class BossEntities {

  // Sized to the model's bounds (3 x 7.6).
  public static final EntityType<LunarisPrimeEntity> LUNARIS_PRIME
       = register("lunaris_prime", FabricEntityType.Builder.createMob(
           LunarisPrimeEntity::new, MobCategory.MONSTER,
           t -> t.defaultAttributes(LunarisPrimeEntity::createAttributes))
       .sized(3.0F, 7.6F).fireImmune().clientTrackingRange(16));

  /** A ground pad that launches players standing on it. */
  public static final EntityType<GravityWellEntity> GRAVITY_WELL
       = register("gravity_well", EntityType.Builder
           .<GravityWellEntity>of(GravityWellEntity::new, MobCategory.MISC)
           .sized(2.4F, 0.5F).clientTrackingRange(10)
           .noSummon().noLootTable());

  /**
   * An update interval of 1 sends the wave's position every tick, while the ray's interval of 2
   * sends it every other tick.
   */
  public static final EntityType<SlashWaveEntity> SLASH_WAVE
       = register("slash_wave", EntityType.Builder
           .<SlashWaveEntity>of(SlashWaveEntity::new, MobCategory.MISC)
           .sized(5.0F, 5.0F).clientTrackingRange(10)
           .updateInterval(1).noSummon().noLootTable());
  public static final EntityType<OrbitalRayEntity> ORBITAL_RAY
       = register("orbital_ray", EntityType.Builder
           .<OrbitalRayEntity>of(OrbitalRayEntity::new, MobCategory.MISC)
           .sized(3.0F, 1.0F).clientTrackingRange(16)
           .updateInterval(2).noSummon().noLootTable());

  /** Player-thrown orb that opens a black hole. */
  public static final EntityType<GravitonOrbEntity> GRAVITON_ORB
       = register("graviton_orb", EntityType.Builder
           .<GravitonOrbEntity>of(GravitonOrbEntity::new, MobCategory.MISC)
           .sized(0.5F, 0.5F).clientTrackingRange(8)
           .updateInterval(1).noSummon().noLootTable());

  /** The black hole opened by a graviton orb. */
  public static final EntityType<BlackHoleEntity> BLACK_HOLE
       = register("black_hole", EntityType.Builder
           .<BlackHoleEntity>of(BlackHoleEntity::new, MobCategory.MISC)
           .sized(1.2F, 2.0F).clientTrackingRange(10)
           .updateInterval(2).noSummon().noLootTable());

  /**
   * Holds only constants, so no instances are made.
   */
  private BossEntities() {}

  private static <T extends Entity> EntityType<T> register(
      String path, EntityType.Builder<T> builder) {
    // Building the type from the same key it is registered under ties the type's identity to its
    // registry entry; using a different key for one of the two would mismatch them.
    ResourceKey<EntityType<?>> key = ResourceKey.create(
        Registries.ENTITY_TYPE, CherryMod.id(path));
    return Registry.register(
        BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
  }

  /** Loads the class so the static registrations run during common init. */
  public static void init() {}
}
