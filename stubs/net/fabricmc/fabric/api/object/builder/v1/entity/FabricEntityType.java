// Stand-in for Fabric's FabricEntityType: entity type builders that also give a mob its default attributes.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

public final class FabricEntityType {
	private FabricEntityType() {
	}

	public static final class Builder {
		private Builder() {
		}

		/**
		 * An entity type builder for a mob. The default attributes are put in place for the built
		 * type when its first entity is made, which is the first time they are read.
		 */
		public static <T extends net.minecraft.world.entity.Mob> EntityType.Builder<T> createMob(
				EntityType.EntityFactory<T> factory, MobCategory category, UnaryOperator<Mob<T>> mobBuilder) {
			Mob<T> mob = mobBuilder.apply(new Mob<>());
			Supplier<AttributeSupplier.Builder> attributes = mob.defaultAttributes;
			if (attributes == null) {
				return EntityType.Builder.of(factory, category);
			}
			// Fabric puts a mob's default attributes in place when the type is built, not when its
			// first entity is made.
			AtomicBoolean attributesPut = new AtomicBoolean();
			return EntityType.Builder.of((type, level) -> {
				if (!attributesPut.getAndSet(true)) {
					DefaultAttributes.put(type, attributes.get().build());
				}
				return factory.create(type, level);
			}, category);
		}

		/** A mob's extra settings. */
		public static final class Mob<T extends net.minecraft.world.entity.Mob> {
			private @Nullable Supplier<AttributeSupplier.Builder> defaultAttributes;

			private Mob() {
			}

			/** Where the mob may spawn naturally; the stand-in runs no natural spawning, so it is not kept. */
			public Mob<T> spawnPlacement(SpawnPlacementType placementType, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> spawnPredicate) {
				return this;
			}

			public Mob<T> defaultAttributes(Supplier<AttributeSupplier.Builder> defaultAttributes) {
				this.defaultAttributes = defaultAttributes;
				return this;
			}
		}
	}
}
