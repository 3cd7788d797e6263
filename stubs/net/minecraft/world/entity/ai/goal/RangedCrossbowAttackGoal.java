// Stand-in for Minecraft's RangedCrossbowAttackGoal: only the path delay Cherry's own crossbow goal borrows.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.util.valueproviders.UniformInt;

public final class RangedCrossbowAttackGoal {
	/** Ticks between path updates while closing in. */
	public static final UniformInt PATHFINDING_DELAY_RANGE = UniformInt.of(20, 40);

	private RangedCrossbowAttackGoal() {
	}
}
