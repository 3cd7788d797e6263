// Stand-in for Minecraft's SynchedEntityData: an entity's synced fields, kept in an array by id.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
	/** The next free id for each class that defines fields; a subclass continues from its parent. */
	private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

	private final Entity owner;
	private final Object[] values;
	private final EntityDataAccessor<?>[] accessors;

	private SynchedEntityData(Entity owner, Object[] values, EntityDataAccessor<?>[] accessors) {
		this.owner = owner;
		this.values = values;
		this.accessors = accessors;
	}

	/**
	 * No cap on ids here; Minecraft's defineId throws above 254.
	 */
	public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
		synchronized (NEXT_ID) {
			int id = nextId(owner);
			NEXT_ID.put(owner, id + 1);
			return serializer.createAccessor(id);
		}
	}

	private static int nextId(Class<?> type) {
		Integer id = NEXT_ID.get(type);
		if (id != null) {
			return id;
		}
		Class<?> parent = type.getSuperclass();
		return parent == null || !Entity.class.isAssignableFrom(parent) ? 0 : nextId(parent);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(EntityDataAccessor<T> accessor) {
		return (T) values[accessor.id()];
	}

	/** Stores the value and tells the owner when it changed. */
	public <T> void set(EntityDataAccessor<T> accessor, T value) {
		if (!Objects.equals(values[accessor.id()], value)) {
			values[accessor.id()] = value;
			owner.onSyncedDataUpdated(accessor);
		}
	}

	/** Takes every value of the same entity's data on the server, as its data packets carry them. */
	public void assignValues(SynchedEntityData source) {
		for (EntityDataAccessor<?> accessor : accessors) {
			if (accessor != null) {
				copy(accessor, source);
			}
		}
	}

	private <T> void copy(EntityDataAccessor<T> accessor, SynchedEntityData source) {
		set(accessor, source.get(accessor));
	}

	public static class Builder {
		private final Entity owner;
		private final Map<Integer, Object> values = new HashMap<>();
		private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();

		public Builder(Entity owner) {
			this.owner = owner;
		}

		/**
		 * A repeated id overwrites here; Minecraft's define throws.
		 */
		public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
			values.put(accessor.id(), value);
			accessors.put(accessor.id(), accessor);
			return this;
		}

		/**
		 * Gaps stay null here; Minecraft's build throws on one.
		 */
		public SynchedEntityData build() {
			int size = values.keySet().stream().mapToInt(id -> id + 1).max().orElse(0);
			Object[] array = new Object[size];
			values.forEach((id, value) -> array[id] = value);
			EntityDataAccessor<?>[] defined = new EntityDataAccessor<?>[size];
			accessors.forEach((id, accessor) -> defined[id] = accessor);
			return new SynchedEntityData(owner, array, defined);
		}
	}
}
