// Stand-in for Minecraft's DamageSources: builds sources of the vanilla damage types from a server's registries.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

public class DamageSources {
	private final Registry<DamageType> types;

	public DamageSources(RegistryAccess registries) {
		this.types = registries.lookupOrThrow(Registries.DAMAGE_TYPE);
	}

	private DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
		return new DamageSource(types.getOrThrow(key), direct, causing);
	}

	/**
	 * Builds a new source on each call; the public DamageSources makes fall, freeze and magic once
	 * and returns that same object.
	 */
	public DamageSource fall() {
		return source(DamageTypes.FALL, null, null);
	}

	public DamageSource freeze() {
		return source(DamageTypes.FREEZE, null, null);
	}

	public DamageSource magic() {
		return source(DamageTypes.MAGIC, null, null);
	}

	public DamageSource indirectMagic(Entity cause, @Nullable Entity owner) {
		return source(DamageTypes.INDIRECT_MAGIC, cause, owner);
	}

	public DamageSource mobAttack(LivingEntity mob) {
		return source(DamageTypes.MOB_ATTACK, mob, mob);
	}

	public DamageSource mobProjectile(Entity projectile, @Nullable LivingEntity owner) {
		return source(DamageTypes.MOB_PROJECTILE, projectile, owner);
	}
}
