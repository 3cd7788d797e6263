// Stand-in for Minecraft's OwnableEntity: an entity that may belong to another, such as a tamed animal.
package net.minecraft.world.entity;

import org.jspecify.annotations.Nullable;

public interface OwnableEntity {
	/** The owner, or null for an entity nobody owns. */
	@Nullable EntityReference<LivingEntity> getOwnerReference();
}
