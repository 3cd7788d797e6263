// Stand-in for Minecraft's ScheduledTickAccess: where a block could schedule a later tick; Cherry's blocks
// schedule none, so it offers nothing yet.
package net.minecraft.world.level;

public interface ScheduledTickAccess {
}
