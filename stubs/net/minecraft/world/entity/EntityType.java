// Stand-in for Minecraft's EntityType: only the members Cherry calls, doing plain work.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public class EntityType<T extends Entity> {
	/** Players are made by the server when they join, never by the type. */
	public static final EntityType<Player> PLAYER = register("player",
			Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F));
	/**
	 * Its factory gives null, unlike Minecraft, where this type creates an Arrow.
	 */
	public static final EntityType<Arrow> ARROW = register("arrow",
			Builder.<Arrow>of((type, level) -> null, MobCategory.MISC).sized(0.5F, 0.5F));
	/** Items are made by whatever drops them, never by the type. */
	public static final EntityType<ItemEntity> ITEM = register("item",
			Builder.<ItemEntity>of((type, level) -> null, MobCategory.MISC).sized(0.25F, 0.25F));
	public static final EntityType<Zombie> ZOMBIE = register("zombie",
			Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
	public static final EntityType<Villager> VILLAGER = register("villager",
			Builder.<Villager>of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F));

	private final EntityFactory<T> factory;
	private final EntityDimensions dimensions;
	private final boolean fireImmune;
	private final boolean canSerialize;
	private final ResourceKey<EntityType<?>> key;

	private EntityType(Builder<T> builder, ResourceKey<EntityType<?>> key) {
		this.factory = builder.factory;
		this.dimensions = builder.dimensions;
		this.fireImmune = builder.fireImmune;
		this.canSerialize = builder.canSerialize;
		this.key = key;
	}

	private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
		ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
		return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
	}

	/** A new entity of this type in the level, not yet added to it. */
	public @Nullable T create(Level level, EntitySpawnReason reason) {
		// The reason is ignored and no feature-flag check returns null, unlike Minecraft's create.
		return factory.create(this, level);
	}

	public EntityDimensions getDimensions() {
		return dimensions;
	}

	/** The box an entity of this type would fill standing at the point. */
	public AABB getSpawnAABB(double x, double y, double z) {
		float half = dimensions.width() / 2.0F;
		return new AABB(x - half, y, z - half, x + half, y + dimensions.height(), z + half);
	}

	public boolean fireImmune() {
		return fireImmune;
	}

	public boolean canSerialize() {
		return canSerialize;
	}

	public String getDescriptionId() {
		Identifier id = key.identifier();
		return "entity." + id.getNamespace() + "." + id.getPath();
	}

	/**
	 * Makes an entity of a type. The type is taken raw so that a factory lambda such as
	 * {@code (type, level) -> new Foo(type, level, extra)} gets its entity type from what it returns.
	 */
	@FunctionalInterface
	@SuppressWarnings("rawtypes")
	public interface EntityFactory<T extends Entity> {
		@Nullable T create(EntityType type, Level level);
	}

	public static class Builder<T extends Entity> {
		private final EntityFactory<T> factory;
		private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
		private boolean fireImmune;
		private boolean canSerialize = true;

		private Builder(EntityFactory<T> factory) {
			this.factory = factory;
		}

		/** A builder for the factory; the stand-in runs no natural spawning, so the category is not kept. */
		public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
			return new Builder<>(factory);
		}

		public Builder<T> sized(float width, float height) {
			this.dimensions = EntityDimensions.scalable(width, height);
			return this;
		}

		/** How far clients track the entity; the stand-in has no tracking to limit. */
		public Builder<T> clientTrackingRange(int chunks) {
			return this;
		}

		/** How often positions are sent; the stand-in shares one process and sends nothing. */
		public Builder<T> updateInterval(int ticks) {
			return this;
		}

		public Builder<T> fireImmune() {
			this.fireImmune = true;
			return this;
		}

		/** Not written to saves. */
		public Builder<T> noSave() {
			this.canSerialize = false;
			return this;
		}

		/** Not summonable by command; the stand-in has no summon command. */
		public Builder<T> noSummon() {
			return this;
		}

		/** No loot table; the stand-in drops no loot anyway. */
		public Builder<T> noLootTable() {
			return this;
		}

		public EntityType<T> build(ResourceKey<EntityType<?>> key) {
			return new EntityType<>(this, key);
		}
	}
}
