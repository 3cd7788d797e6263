// Stand-in for Minecraft's DefaultAttributes: the attributes each living entity type starts with.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
	private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

	static {
		// Only these three vanilla types start registered here; Minecraft registers every living
		// type.
		SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
		SUPPLIERS.put(EntityType.ZOMBIE, Monster.createMonsterAttributes().build());
		SUPPLIERS.put(EntityType.VILLAGER, Mob.createMobAttributes().build());
	}

	private DefaultAttributes() {
	}

	/** Sets a type's attributes; Fabric's entity builder calls this for {@code defaultAttributes}. */
	public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
		SUPPLIERS.put(type, supplier);
	}

	/** The type's attributes; a living type that has none registered cannot be created. */
	public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
		AttributeSupplier supplier = SUPPLIERS.get(type);
		if (supplier == null) {
			throw new IllegalStateException("No default attributes for " + type.getDescriptionId());
		}
		return supplier;
	}
}
