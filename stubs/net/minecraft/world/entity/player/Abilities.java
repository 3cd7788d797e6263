// Stand-in for Minecraft's Abilities: what a player's game mode lets them do.
package net.minecraft.world.entity.player;

public class Abilities {
	public boolean invulnerable;
	public boolean flying;
	public boolean mayfly;
	/** Creative building: blocks and items cost nothing. */
	public boolean instabuild;
	public boolean mayBuild = true;
}
