// Stand-in for Fabric's PlayerBlockBreakEvents: lets listeners stop a player from breaking a block.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class PlayerBlockBreakEvents {
	/** False from any listener keeps the block; the listeners after it are not asked. */
	public static final Event<Before> BEFORE = new Event<>(listeners -> (level, player, pos, state, blockEntity) -> {
		for (Before listener : listeners) {
			if (!listener.beforeBlockBreak(level, player, pos, state, blockEntity)) {
				return false;
			}
		}
		return true;
	});

	private PlayerBlockBreakEvents() {
	}

	@FunctionalInterface
	public interface Before {
		boolean beforeBlockBreak(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity);
	}
}
