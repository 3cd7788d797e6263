// Stand-in for Minecraft's ContainerLevelAccess: the level and block a menu was opened at, if any.
package net.minecraft.world.inventory;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ContainerLevelAccess {
	/** A menu opened at no block. */
	ContainerLevelAccess NULL = new ContainerLevelAccess() {
		@Override
		public <T> T evaluate(BiFunction<Level, BlockPos, T> getter, T fallback) {
			return fallback;
		}
	};

	static ContainerLevelAccess create(Level level, BlockPos pos) {
		return new ContainerLevelAccess() {
			@Override
			public <T> T evaluate(BiFunction<Level, BlockPos, T> getter, T fallback) {
				return getter.apply(level, pos);
			}
		};
	}

	/** The getter's answer at the block, or the fallback without one. */
	<T> T evaluate(BiFunction<Level, BlockPos, T> getter, T fallback);
}
