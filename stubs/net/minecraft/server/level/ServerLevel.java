// Stand-in for Minecraft's ServerLevel: only the members Cherry calls, doing plain work.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.saveddata.DimensionDataStorage;

import org.jspecify.annotations.Nullable;

public class ServerLevel extends Level implements WorldGenLevel {
	/** The overworld's build height: 384 blocks from y -64, under the sky. */
	public static final DimensionType OVERWORLD_TYPE = new DimensionType(true, -64, 384);

	private final @Nullable MinecraftServer server;
	private final long seed;
	private final ServerChunkCache chunkSource = new ServerChunkCache(this);
	private final DimensionDataStorage dataStorage = new DimensionDataStorage();
	private final PoiManager poiManager = new PoiManager();
	private final GameRules gameRules = new GameRules();
	private final TickRateManager tickRateManager = new TickRateManager();
	/** The server's view distance, 10 chunks, in blocks: how far a player is sent the entities around it. */
	private static final double VIEW_BLOCKS = 160.0;
	private final Map<Entity, Set<ServerPlayer>> seenBy = new IdentityHashMap<>();

	/** A lone overworld with no server around it. */
	public ServerLevel() {
		this(null, OVERWORLD, OVERWORLD_TYPE, 0L, new RegistryAccess());
	}

	public ServerLevel(@Nullable MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType,
			long seed, RegistryAccess registryAccess) {
		super(dimension, dimensionType, false, registryAccess);
		this.server = server;
		this.seed = seed;
	}

	/** One game tick of this level: its block entities, then every entity not riding another, then their riders. */
	public void tick(BooleanSupplier hasTimeLeft) {
		gameTime++;
		tickBlockEntities();
		for (Entity entity : List.copyOf(entities)) {
			if (!entity.isRemoved() && !entity.isPassenger()) {
				entity.tick();
				tickPassengers(entity);
			}
		}
		track();
		for (Entity entity : List.copyOf(entities)) {
			if (entity.isRemoved()) {
				unload(entity);
			}
		}
	}

	/** A removed entity leaves the level, which the unload event tells. */
	private void unload(Entity entity) {
		if (entities.remove(entity)) {
			ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
		}
	}

	/** Each entity is seen by the players in this level within the view distance; entering and leaving that set is told to it. */
	private void track() {
		List<ServerPlayer> players = players();
		for (Entity entity : entities) {
			Set<ServerPlayer> seen = seenBy.computeIfAbsent(entity, e -> new HashSet<>());
			Set<ServerPlayer> now = new HashSet<>();
			for (ServerPlayer player : players) {
				// One range for every entity here; Minecraft's tracking range depends on the
				// entity type.
				if (player != entity && !entity.isRemoved() && player.distanceToSqr(entity) <= VIEW_BLOCKS * VIEW_BLOCKS) {
					now.add(player);
				}
			}
			for (ServerPlayer player : List.copyOf(seen)) {
				if (!now.contains(player) && seen.remove(player)) {
					entity.stopSeenByPlayer(player);
				}
			}
			for (ServerPlayer player : now) {
				if (seen.add(player)) {
					entity.startSeenByPlayer(player);
				}
			}
		}
		seenBy.keySet().removeIf(Entity::isRemoved);
	}

	private void tickPassengers(Entity vehicle) {
		for (Entity passenger : List.copyOf(vehicle.getPassengers())) {
			if (!passenger.isRemoved() && passenger.getVehicle() == vehicle) {
				passenger.rideTick();
				tickPassengers(passenger);
			}
		}
	}

	/** An entity added to a server level is loaded into it, which the load event tells. */
	@Override
	public boolean addFreshEntity(Entity entity) {
		boolean added = super.addFreshEntity(entity);
		if (added) {
			ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
		}
		return added;
	}

	public Iterable<Entity> getAllEntities() {
		return List.copyOf(entities);
	}

	/** Takes the player out of this level without removing it, as when it moves to another level. */
	public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
		// The reason is ignored and the player is not marked removed; Minecraft's calls
		// remove(reason).
		unload(player);
	}

	/** The server, or null for a lone level made without one. */
	public @Nullable MinecraftServer getServer() {
		return server;
	}

	@Override
	public ServerLevel getLevel() {
		return this;
	}

	@Override
	public long getSeed() {
		return seed;
	}

	public List<ServerPlayer> players() {
		List<ServerPlayer> players = new ArrayList<>();
		for (Entity entity : entities) {
			if (entity instanceof ServerPlayer player && !player.isRemoved()) {
				players.add(player);
			}
		}
		return players;
	}

	public @Nullable Entity getEntity(UUID uuid) {
		for (Entity entity : entities) {
			if (entity.getUUID().equals(uuid)) {
				return entity;
			}
		}
		return null;
	}

	/** The entity in whichever of the server's levels holds it. */
	public @Nullable Entity getEntityInAnyDimension(UUID uuid) {
		Entity here = getEntity(uuid);
		if (here != null || server == null) {
			return here;
		}
		for (ServerLevel level : server.getAllLevels()) {
			Entity found = level.getEntity(uuid);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public @Nullable Player getPlayerByUUID(UUID uuid) {
		for (ServerPlayer player : players()) {
			if (player.getUUID().equals(uuid)) {
				return player;
			}
		}
		return null;
	}

	/** The nearest of the entities to the point that the conditions accept as seen from {@code source}. */
	public <T extends LivingEntity> @Nullable T getNearestEntity(List<? extends T> entities, TargetingConditions conditions,
			@Nullable LivingEntity source, double x, double y, double z) {
		T nearest = null;
		double best = Double.MAX_VALUE;
		for (T entity : entities) {
			double distance = entity.distanceToSqr(x, y, z);
			if (distance < best && conditions.test(this, source, entity)) {
				nearest = entity;
				best = distance;
			}
		}
		return nearest;
	}

	/** Particles are drawn by clients only; the stand-in sends them to no one and reports none sent. */
	public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
			double xDist, double yDist, double zDist, double speed) {
		return 0;
	}

	public ServerChunkCache getChunkSource() {
		return chunkSource;
	}

	public DimensionDataStorage getDataStorage() {
		return dataStorage;
	}

	public PoiManager getPoiManager() {
		return poiManager;
	}

	public GameRules getGameRules() {
		return gameRules;
	}

	public TickRateManager tickRateManager() {
		return tickRateManager;
	}

	public boolean isPvpAllowed() {
		return gameRules.get(GameRules.PVP);
	}

	/** Whether a village point of interest lies within the given number of chunk sections. */
	public boolean isCloseToVillage(BlockPos pos, int sections) {
		// Any kind of point of interest counts here; Minecraft counts only village ones.
		return poiManager.getCountInRange(holder -> true, pos, sections * 16, PoiManager.Occupancy.ANY) > 0;
	}

	/** Every loaded chunk ticks its entities, and every chunk is loaded. */
	public boolean isPositionEntityTicking(BlockPos pos) {
		return isLoaded(pos);
	}

	/**
	 * Always true here; Minecraft checks whether the chunk's entities are loaded.
	 */
	public boolean areEntitiesLoaded(long chunkPos) {
		return true;
	}

	public boolean areEntitiesActuallyLoadedAndTicking(ChunkPos chunkPos) {
		return true;
	}

	/** Whether the player may change the block: anywhere inside the build height. */
	public boolean mayInteract(Entity entity, BlockPos pos) {
		// No spawn protection or world border check here, unlike Minecraft.
		return isLoaded(pos);
	}
}
