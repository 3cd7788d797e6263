// Stand-in for Minecraft's DamageSource: a damage type with the entity that hit and the one responsible.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class DamageSource {
	private final Holder<DamageType> type;
	private final @Nullable Entity directEntity;
	private final @Nullable Entity causingEntity;
	private final @Nullable Vec3 position;

	public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
		this.type = type;
		this.directEntity = directEntity;
		this.causingEntity = causingEntity;
		this.position = null;
	}

	/** Damage from an entity that is both the hitter and the one responsible. */
	public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
		this(type, entity, entity);
	}

	public DamageSource(Holder<DamageType> type) {
		this(type, null, null);
	}

	/** Damage from a point in the world, with no entity behind it. */
	public DamageSource(Holder<DamageType> type, Vec3 position) {
		this.type = type;
		this.directEntity = null;
		this.causingEntity = null;
		this.position = position;
	}

	public @Nullable Entity getEntity() {
		return causingEntity;
	}

	public @Nullable Entity getDirectEntity() {
		return directEntity;
	}

	public DamageType type() {
		return type.value();
	}

	public boolean is(TagKey<DamageType> tag) {
		return type.is(tag);
	}

	public boolean is(ResourceKey<DamageType> key) {
		return type.is(key);
	}

	@Override
	public String toString() {
		return "DamageSource (" + type().msgId() + ")";
	}
}
