// Stand-in for Minecraft's Level: block states and block entities kept in maps, entities in a list; only the
// members Cherry calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public abstract class Level implements LevelAccessor, ScheduledTickAccess {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION,
			Identifier.withDefaultNamespace("overworld"));
	/** How deep a chain of shape updates may run before the rest is dropped. */
	private static final int MAX_UPDATE_DEPTH = 512;

	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
	protected final List<Entity> entities = new ArrayList<>();
	private final ResourceKey<Level> dimension;
	private final DimensionType dimensionType;
	private final boolean isClientSide;
	private final RegistryAccess registryAccess;
	private final DamageSources damageSources;
	private final RandomSource random = RandomSource.create(System.nanoTime());
	private Difficulty difficulty = Difficulty.NORMAL;
	protected long gameTime;

	protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean isClientSide,
			RegistryAccess registryAccess) {
		this.dimension = dimension;
		this.dimensionType = dimensionType;
		this.isClientSide = isClientSide;
		this.registryAccess = registryAccess;
		this.damageSources = new DamageSources(registryAccess);
	}

	/** The state placed at the position, or air where nothing was placed. */
	@Override
	public BlockState getBlockState(BlockPos pos) {
		// Gives air even outside the build height, where Minecraft gives void air.
		return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
	}

	/**
	 * Places the state (air clears the position); false when the position already held it. A block
	 * that is replaced by another block loses its block entity, and a block with one gets a fresh one.
	 * The neighbours' shapes are updated; with {@link Block#UPDATE_NEIGHBORS} they are also told.
	 */
	@Override
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		return setBlock(pos, state, flags, MAX_UPDATE_DEPTH);
	}

	/**
	 * Sets any position, unlike Minecraft, which refuses one outside the build height.
	 */
	public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
		BlockState old = getBlockState(pos);
		if (old == state) {
			return false;
		}
		pos = pos.immutable();
		boolean blockChanged = old.getBlock() != state.getBlock();
		BlockEntity oldEntity = blockEntities.get(pos);
		if (blockChanged && oldEntity != null) {
			oldEntity.preRemoveSideEffects(pos, old);
			blockEntities.remove(pos);
			oldEntity.setRemoved();
		}
		if (state.getBlock() == Blocks.AIR) {
			blocks.remove(pos);
		} else {
			blocks.put(pos, state);
		}
		if (blockChanged && this instanceof ServerLevel server) {
			old.affectNeighborsAfterRemoval(server, pos, false);
		}
		if (!isClientSide) {
			state.onPlace(this, pos, old, false);
		}
		BlockEntity kept = blockEntities.get(pos);
		if (kept != null) {
			kept.setBlockState(state);
		} else if (state.getBlock() instanceof EntityBlock entityBlock) {
			BlockEntity created = entityBlock.newBlockEntity(pos, state);
			if (created != null) {
				setBlockEntity(created);
			}
		}
		if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
			for (Direction direction : Direction.values()) {
				BlockPos neighbor = pos.relative(direction);
				getBlockState(neighbor).handleNeighborChanged(this, neighbor, state.getBlock(), null, false);
			}
		}
		// Shapes are always updated here; Minecraft skips this under UPDATE_KNOWN_SHAPE and also
		// clears UPDATE_SUPPRESS_DROPS for neighbours.
		if (recursionLeft > 0) {
			for (Direction direction : Direction.values()) {
				BlockPos neighbor = pos.relative(direction);
				BlockState neighborState = getBlockState(neighbor);
				BlockState updated = neighborState.updateShape(this, this, neighbor, direction.getOpposite(), pos, state, random);
				if (updated != neighborState) {
					setBlock(neighbor, updated, flags & ~Block.UPDATE_NEIGHBORS, recursionLeft - 1);
				}
			}
		}
		return true;
	}

	public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos);
	}

	/** Adds the block entity at its position, in place of any there; it joins this level. */
	public void setBlockEntity(BlockEntity blockEntity) {
		BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
		if (old != null && old != blockEntity) {
			old.setRemoved();
		}
		blockEntity.setLevel(this);
	}

	/** The block entities standing in the given chunk. */
	public Map<BlockPos, BlockEntity> getBlockEntitiesIn(ChunkPos chunk) {
		Map<BlockPos, BlockEntity> found = new HashMap<>();
		blockEntities.forEach((pos, blockEntity) -> {
			if (pos.getX() >> 4 == chunk.x && pos.getZ() >> 4 == chunk.z) {
				found.put(pos, blockEntity);
			}
		});
		return found;
	}

	/** Runs every ticking block entity once, by the ticker its block gives. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void tickBlockEntities() {
		for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
			if (blockEntity.isRemoved()) {
				continue;
			}
			BlockState state = getBlockState(blockEntity.getBlockPos());
			if (state.getBlock() instanceof EntityBlock entityBlock) {
				BlockEntityTicker ticker = entityBlock.getTicker(this, state, blockEntity.getType());
				if (ticker != null) {
					ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
				}
			}
		}
	}

	@Override
	public FluidState getFluidState(BlockPos pos) {
		return getBlockState(pos).getFluidState();
	}

	public long getGameTime() {
		return gameTime;
	}

	public boolean isClientSide() {
		return isClientSide;
	}

	public RandomSource getRandom() {
		return random;
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public DimensionType dimensionType() {
		return dimensionType;
	}

	public RegistryAccess registryAccess() {
		return registryAccess;
	}

	public DamageSources damageSources() {
		return damageSources;
	}

	@Override
	public Difficulty getDifficulty() {
		return difficulty;
	}

	/** The difficulty a mob spawning at the position gets. */
	public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
		// Ignores the position and the level's difficulty, unlike Minecraft, which weighs
		// difficulty, day time, moon phase and chunk time.
		return new DifficultyInstance();
	}

	@Override
	public int getMinY() {
		return dimensionType.minY();
	}

	@Override
	public int getMaxY() {
		return dimensionType.minY() + dimensionType.height() - 1;
	}

	/** The first free height above the topmost block the heightmap counts, or the bottom for an empty column. */
	@Override
	public int getHeight(Heightmap.Types type, int x, int z) {
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, 0, z);
		for (int y = getMaxY(); y >= getMinY(); y--) {
			cursor.setY(y);
			if (type.isOpaque(this, cursor, getBlockState(cursor))) {
				return y + 1;
			}
		}
		return getMinY();
	}

	/** Every position is loaded in the stand-in's levels, within the build height. */
	public boolean isLoaded(BlockPos pos) {
		return pos.getY() >= getMinY() && pos.getY() <= getMaxY();
	}

	@Override
	public boolean hasChunk(int chunkX, int chunkZ) {
		return true;
	}

	public boolean hasChunkAt(int x, int z) {
		return true;
	}

	/** The chunk, made ready if need be; every chunk of the stand-in's levels is loaded. */
	public LevelChunk getChunk(int chunkX, int chunkZ) {
		// A new chunk object on each call, unlike Minecraft, which returns the one it keeps
		// loaded.
		return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
	}

	public boolean addFreshEntity(Entity entity) {
		// Always added, unlike Minecraft, which refuses an entity whose UUID is already present.
		entities.add(entity);
		return true;
	}

	/** The entities other than {@code except} whose box meets the area and that pass the filter. */
	public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
		List<Entity> found = new ArrayList<>();
		for (Entity entity : entities) {
			if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && filter.test(entity)) {
				found.add(entity);
			}
		}
		return found;
	}

	public @Nullable Entity getEntity(int id) {
		for (Entity entity : entities) {
			if (entity.getId() == id) {
				return entity;
			}
		}
		return null;
	}

	public List<Entity> getEntities(@Nullable Entity except, AABB area) {
		return getEntities(except, area, entity -> true);
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
		List<T> found = new ArrayList<>();
		for (Entity entity : entities) {
			if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)
					&& filter.test(type.cast(entity))) {
				found.add(type.cast(entity));
			}
		}
		return found;
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
		return getEntitiesOfClass(type, area, entity -> true);
	}

	/** No other live entity stands in the entity's box. */
	@Override
	public boolean isUnobstructed(Entity entity) {
		return getEntities(entity, entity.getBoundingBox(), Entity::isAlive).isEmpty();
	}

	/** No block's collision shape meets the box. */
	public boolean noBlockCollision(@Nullable Entity entity, AABB box) {
		int minX = (int) Math.floor(box.minX);
		int minY = (int) Math.floor(box.minY);
		int minZ = (int) Math.floor(box.minZ);
		int maxX = (int) Math.floor(box.maxX);
		int maxY = (int) Math.floor(box.maxY);
		int maxZ = (int) Math.floor(box.maxZ);
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				for (int z = minZ; z <= maxZ; z++) {
					cursor.set(x, y, z);
					for (AABB part : getBlockState(cursor).getCollisionShape(this, cursor).toAabbs()) {
						if (part.move(cursor).intersects(box)) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	public boolean noCollision(AABB box) {
		return noCollision(null, box);
	}

	/** Neither a block nor an entity the moving entity collides with meets the box. */
	public boolean noCollision(@Nullable Entity entity, AABB box) {
		if (!noBlockCollision(entity, box)) {
			return false;
		}
		return getEntities(entity, box, other -> other.canBeCollidedWith(entity)).isEmpty();
	}

	/** Whether a neighbour sends redstone power into the position. */
	public boolean hasNeighborSignal(BlockPos pos) {
		for (Direction direction : Direction.values()) {
			BlockPos neighbor = pos.relative(direction);
			// Only the neighbour's own signal counts; Minecraft also counts power reaching a solid
			// neighbour from beyond.
			if (getBlockState(neighbor).getSignal(this, neighbor, direction) > 0) {
				return true;
			}
		}
		return false;
	}

	/** Tells clients the block changed; the stand-in keeps no client copy of a level, so no one is told. */
	public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
	}

	/** Particles are drawn by clients only; the stand-in draws nothing. */
	public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed,
			double zSpeed) {
	}

	/** Sounds are played by clients only; the stand-in plays nothing. */
	public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume,
			float pitch) {
	}

	public void playSound(@Nullable Entity source, double x, double y, double z, SoundEvent sound, SoundSource category,
			float volume, float pitch) {
	}

	public void playSound(@Nullable Entity source, double x, double y, double z, Holder<SoundEvent> sound,
			SoundSource category, float volume, float pitch) {
	}

	/** A sound played on this client only; the stand-in plays nothing. */
	public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource category, float volume,
			float pitch, boolean distanceDelay) {
	}

	/** Entity events go to the clients' copies of the entity; the stand-in keeps no client copies. */
	public void broadcastEntityEvent(Entity entity, byte event) {
	}
}
