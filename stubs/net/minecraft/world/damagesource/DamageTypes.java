// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types Cherry uses, and their entries for a fresh registry.
package net.minecraft.world.damagesource;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;

public final class DamageTypes {
	public static final ResourceKey<DamageType> FALL = key("fall");
	public static final ResourceKey<DamageType> FREEZE = key("freeze");
	public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
	public static final ResourceKey<DamageType> MAGIC = key("magic");
	public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
	public static final ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
	public static final ResourceKey<DamageType> THORNS = key("thorns");

	private DamageTypes() {
	}

	private static ResourceKey<DamageType> key(String path) {
		return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(path));
	}

	/** Registers the types above, with its path as message id, and puts them in the vanilla tags they belong to. */
	public static Registry<DamageType> bootstrap(Registry<DamageType> registry) {
		for (ResourceKey<DamageType> key : List.of(FALL, FREEZE, INDIRECT_MAGIC, MAGIC, MOB_ATTACK, MOB_PROJECTILE, THORNS)) {
			// All get 0.1 exhaustion; Minecraft's fall, freeze and magic types have 0.
			Registry.register(registry, key, new DamageType(key.identifier().getPath(), 0.1F));
		}
		registry.bindTag(DamageTypeTags.IS_FALL, List.of(FALL.identifier()));
		registry.bindTag(DamageTypeTags.IS_PROJECTILE, List.of(MOB_PROJECTILE.identifier()));
		return registry;
	}
}
