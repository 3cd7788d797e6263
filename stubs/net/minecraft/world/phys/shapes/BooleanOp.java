// Stand-in for Minecraft's BooleanOp: how two shapes' cells combine when they are joined.
package net.minecraft.world.phys.shapes;

@FunctionalInterface
public interface BooleanOp {
	/**
	 * Minecraft defines all sixteen two-input ops, such as ONLY_FIRST and NOT_SAME; only OR and
	 * AND exist here.
	 */
	BooleanOp OR = (first, second) -> first || second;
	BooleanOp AND = (first, second) -> first && second;

	boolean apply(boolean first, boolean second);
}
