// Stand-in for Minecraft's BlockState: a block with one value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public class BlockState {
	private final Block block;
	private final Map<Property<?>, Comparable<?>> values;
	private final StateDefinition<Block, BlockState> definition;

	public BlockState(Block block, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
		this.block = block;
		this.values = values;
		this.definition = definition;
	}

	public Block getBlock() {
		return block;
	}

	@SuppressWarnings("unchecked")
	public <T extends Comparable<T>> T getValue(Property<T> property) {
		Comparable<?> value = values.get(property);
		if (value == null) {
			throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + block);
		}
		return (T) value;
	}

	/** The property's value, or empty for a block without that property. */
	@SuppressWarnings("unchecked")
	public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property) {
		return Optional.ofNullable((T) values.get(property));
	}

	public MapColor getMapColor(BlockGetter level, BlockPos pos) {
		return block.getMapColor(this, level, pos);
	}

	/** The state of the same block with one property changed; states are shared, so equal states are the same object. */
	public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
		if (!values.containsKey(property)) {
			throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + block);
		}
		if (!property.getPossibleValues().contains(value)) {
			throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + block);
		}
		Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
		changed.put(property, value);
		return definition.state(changed);
	}

	public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
		return block.getShape(this, level, pos, context);
	}

	public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
		return getCollisionShape(level, pos, CollisionContext.empty());
	}

	public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
		return block.getCollisionShape(this, level, pos, context);
	}

	public boolean is(Block block) {
		return this.block == block;
	}

	/** Whether the block is in the tag, as the block registry's tags say. */
	public boolean is(TagKey<Block> tag) {
		return BuiltInRegistries.BLOCK.wrapAsHolder(block).is(tag);
	}

	/**
	 * Only Blocks.AIR counts; Minecraft also treats cave air and void air as air.
	 */
	public boolean isAir() {
		return block == Blocks.AIR;
	}

	public boolean hasProperty(Property<?> property) {
		return values.containsKey(property);
	}

	public boolean hasBlockEntity() {
		return block instanceof EntityBlock;
	}

	public SoundType getSoundType() {
		return block.soundType;
	}

	public FluidState getFluidState() {
		return block.getFluidState(this);
	}

	public boolean requiresCorrectToolForDrops() {
		return block.requiresCorrectToolForDrops;
	}

	/** Whether placing a block here may replace this one; of the stand-in's blocks only air may be replaced. */
	public boolean canBeReplaced() {
		return isAir();
	}

	/**
	 * The context is ignored; Minecraft also refuses when the item being placed is this block's
	 * own item.
	 */
	public boolean canBeReplaced(BlockPlaceContext context) {
		return canBeReplaced();
	}

	public boolean canSurvive(LevelReader level, BlockPos pos) {
		return block.canSurvive(this, level, pos);
	}

	/** Whether the outline covers the whole face on the given side. */
	public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
		return coversFace(getShape(level, pos, CollisionContext.empty()), direction);
	}

	/** Whether the top of the collision shape is a full face an entity can stand on. */
	public boolean entityCanStandOn(BlockGetter level, BlockPos pos, Entity entity) {
		return coversFace(getCollisionShape(level, pos, CollisionContext.of(entity)), Direction.UP);
	}

	/** A thin slab along the face of the unit cube, less the shape, leaves nothing when the shape fills the face. */
	private static boolean coversFace(VoxelShape shape, Direction direction) {
		double t = 1.0e-3;
		double lo = direction.getStepX() + direction.getStepY() + direction.getStepZ() > 0 ? 1.0 - t : 0.0;
		double hi = lo + t;
		AABB slab = switch (direction.getAxis()) {
			case X -> new AABB(lo, 0.0, 0.0, hi, 1.0, 1.0);
			case Y -> new AABB(0.0, lo, 0.0, 1.0, hi, 1.0);
			case Z -> new AABB(0.0, 0.0, lo, 1.0, 1.0, hi);
		};
		return !Shapes.joinIsNotEmpty(Shapes.create(slab), shape, (inSlab, inShape) -> inSlab && !inShape);
	}

	public BlockState updateShape(LevelReader level, ScheduledTickAccess scheduledTickAccess, BlockPos pos,
			Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
		return block.updateShape(this, level, scheduledTickAccess, pos, direction, neighborPos, neighborState, random);
	}

	public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, @Nullable Orientation orientation,
			boolean movedByPiston) {
		block.neighborChanged(this, level, pos, neighborBlock, orientation, movedByPiston);
	}

	public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		block.onPlace(this, level, pos, oldState, movedByPiston);
	}

	public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
		block.affectNeighborsAfterRemoval(this, level, pos, movedByPiston);
	}

	public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
		return block.getSignal(this, level, pos, direction);
	}

	/** A player's right click on the block with the item in hand. */
	public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
		return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
	}

	/** A player's right click on the block that no item took. */
	public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
		return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
	}

	@Override
	public String toString() {
		return "BlockState{" + block + values + "}";
	}
}
