// Stand-in for Minecraft's DamageTypeTags: the vanilla damage type tags Cherry asks about.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
	public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
	public static final TagKey<DamageType> IS_FALL = create("is_fall");
	public static final TagKey<DamageType> IS_PROJECTILE = create("is_projectile");

	private DamageTypeTags() {
	}

	private static TagKey<DamageType> create(String path) {
		return TagKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(path));
	}
}
