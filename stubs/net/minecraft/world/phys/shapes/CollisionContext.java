// Stand-in for Minecraft's CollisionContext: only the members Cherry calls, doing plain work.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
	/** The context of no entity in particular. */
	static CollisionContext empty() {
		return new CollisionContext() {
		};
	}
}
