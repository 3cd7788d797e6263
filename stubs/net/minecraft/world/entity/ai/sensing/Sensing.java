// Stand-in for Minecraft's Sensing: a mob's line-of-sight answers, kept for one tick.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
	private final Mob mob;
	private final Map<Entity, Boolean> seen = new HashMap<>();

	public Sensing(Mob mob) {
		this.mob = mob;
	}

	public void tick() {
		seen.clear();
	}

	public boolean hasLineOfSight(Entity entity) {
		return seen.computeIfAbsent(entity, mob::hasLineOfSight);
	}
}
