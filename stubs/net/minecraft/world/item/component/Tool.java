// Stand-in for Minecraft's Tool: how fast an item mines which blocks, and what mining costs it.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock, boolean canDestroyBlocksInCreative) {
	/** The first rule for the block that says whether it drops decides; without one it does not. */
	public boolean isCorrectForDrops(BlockState state) {
		for (Rule rule : rules) {
			if (rule.correctForDrops().isPresent() && rule.blocks().contains(BuiltInRegistries.BLOCK.wrapAsHolder(state.getBlock()))) {
				return rule.correctForDrops().get();
			}
		}
		return false;
	}

	/** For the blocks of the set: a mining speed and whether they drop, each when given. */
	public record Rule(HolderSet<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
	}
}
