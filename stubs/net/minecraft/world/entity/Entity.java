// Stand-in for Minecraft's Entity: only the members Cherry calls, doing plain work.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Entity {
	private final EntityType<?> type;
	private final Level level;
	private final UUID uuid = UUID.randomUUID();
	private Vec3 position = Vec3.ZERO;
	private float yRot;
	private @Nullable RemovalReason removalReason;

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
	}

	public EntityType<?> getType() {
		return type;
	}

	public Level level() {
		return level;
	}

	public UUID getUUID() {
		return uuid;
	}

	public Vec3 position() {
		return position;
	}

	public void setPos(Vec3 position) {
		this.position = position;
	}

	public float getYRot() {
		return yRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	/** Why the entity left its level, or null while it is still in it. */
	public @Nullable RemovalReason getRemovalReason() {
		return removalReason;
	}

	public void remove(RemovalReason reason) {
		this.removalReason = reason;
	}

	public enum RemovalReason {
		KILLED,
		UNLOADED_TO_CHUNK,
		UNLOADED_WITH_PLAYER
	}
}
