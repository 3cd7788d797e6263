// Stand-in for Minecraft's CollisionContext: only the members Cherry calls, doing plain work.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
	/** The context of no entity in particular. */
	static CollisionContext empty() {
		return new CollisionContext() {
		};
	}

	/**
	 * The context of a moving entity. No block shape of the stand-in's or Cherry's depends on who
	 * collides, so it answers as the empty one does.
	 */
	static CollisionContext of(Entity entity) {
		return empty();
	}
}
