// Stand-in for Minecraft's Camel: a mount whose riders' jump ParkedMountJumpMixin hooks.
package net.minecraft.world.entity.animal.camel;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.level.Level;

public class Camel extends AbstractHorse {
	public Camel(EntityType<? extends Camel> type, Level level) {
		super(type, level);
	}
}
