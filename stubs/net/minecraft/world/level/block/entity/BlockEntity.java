// Stand-in for Minecraft's BlockEntity: only the members Cherry calls, doing plain work.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public abstract class BlockEntity {
	private final BlockEntityType<?> type;
	protected final BlockPos worldPosition;
	private BlockState blockState;
	protected @Nullable Level level;
	protected boolean remove;

	/**
	 * Any state is taken here and in setBlockState; Minecraft throws when the type is not valid
	 * for the state's block.
	 */
	public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		this.type = type;
		this.worldPosition = pos.immutable();
		this.blockState = state;
	}

	public BlockEntityType<?> getType() {
		return type;
	}

	public BlockPos getBlockPos() {
		return worldPosition;
	}

	public BlockState getBlockState() {
		return blockState;
	}

	/** The level keeps the block entity's state in step with the block it stands in. */
	public void setBlockState(BlockState blockState) {
		this.blockState = blockState;
	}

	public @Nullable Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	/** Marks the data as changed; the stand-in saves no chunks, so there is nothing more to do. */
	public void setChanged() {
	}

	public boolean isRemoved() {
		return remove;
	}

	public void setRemoved() {
		remove = true;
	}

	/** Writes the block entity's own data. */
	protected void saveAdditional(ValueOutput output) {
	}

	/** Reads the block entity's own data. */
	protected void loadAdditional(ValueInput input) {
	}

	/** The own data as a tag, without id or position. */
	public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		saveAdditional(output);
		return output.buildResult();
	}

	/** The packet that brings watching clients up to date, or null when the block entity syncs nothing. */
	public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
		return null;
	}

	/** The data a client gets when the chunk is sent; nothing by default. */
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		return new CompoundTag();
	}

	/** Runs before the level removes the block entity along with its block. */
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
	}

	/** Puts the block entity's data that travels as item components into the builder. */
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
	}

	/** Takes the data that travels as item components from the placed item. */
	protected void applyImplicitComponents(DataComponentGetter components) {
	}

	/** Takes the components of the item stack the block was placed from. */
	public final void applyComponentsFromItemStack(ItemStack stack) {
		applyImplicitComponents(stack);
	}

	/** Drops from a saved tag what already travels as item components. */
	public void removeComponentsFromTag(ValueOutput output) {
	}
}
