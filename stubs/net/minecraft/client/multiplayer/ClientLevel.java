// Stand-in for Minecraft's ClientLevel: the client's copy of a level; only the members Cherry calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
	public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess) {
		super(dimension, dimensionType, true, registryAccess);
	}

	/** The server's time for this level, as the server sends it. */
	public void setGameTime(long gameTime) {
		this.gameTime = gameTime;
	}

	/** The players in this level. */
	public List<AbstractClientPlayer> players() {
		List<AbstractClientPlayer> players = new ArrayList<>();
		for (Entity entity : entities) {
			if (entity instanceof AbstractClientPlayer player) {
				players.add(player);
			}
		}
		return players;
	}

	/** Every entity the level holds, in the order they were added. */
	public Iterable<Entity> entitiesForRendering() {
		return List.copyOf(entities);
	}

	/** An entity the server shows the client joins its level, which the load event tells. */
	@Override
	public boolean addFreshEntity(Entity entity) {
		boolean added = super.addFreshEntity(entity);
		if (added) {
			ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
		}
		return added;
	}

	/** Drops the entity the server removed, which the unload event tells. */
	public void removeEntity(int id, Entity.RemovalReason reason) {
		Entity entity = getEntity(id);
		if (entity != null) {
			entity.remove(reason);
			entities.remove(entity);
			ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
		}
	}

	/** One client tick: the block entities, then each entity not riding another, then their riders. */
	public void tick() {
		gameTime++;
		tickBlockEntities();
		for (Entity entity : List.copyOf(entities)) {
			if (!entity.isRemoved() && !entity.isPassenger()) {
				tickNonPassenger(entity);
			}
		}
		entities.removeIf(Entity::isRemoved);
	}

	public void tickNonPassenger(Entity entity) {
		entity.tick();
		tickPassengers(entity);
	}

	private void tickPassengers(Entity vehicle) {
		for (Entity passenger : List.copyOf(vehicle.getPassengers())) {
			if (!passenger.isRemoved() && passenger.getVehicle() == vehicle) {
				passenger.rideTick();
				tickPassengers(passenger);
			}
		}
	}
}
