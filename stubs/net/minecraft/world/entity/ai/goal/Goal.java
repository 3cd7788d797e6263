// Stand-in for Minecraft's Goal: one thing a mob may do, run by a GoalSelector.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
	private EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

	/** Whether the goal should start now. */
	public abstract boolean canUse();

	public boolean canContinueToUse() {
		return canUse();
	}

	/** Whether a goal of higher priority may take over this one's flags. */
	public boolean isInterruptable() {
		return true;
	}

	public void start() {
	}

	public void stop() {
	}

	/** Whether tick runs every game tick; the stand-in selector ticks every goal every tick anyway. */
	public boolean requiresUpdateEveryTick() {
		return false;
	}

	public void tick() {
	}

	public void setFlags(EnumSet<Flag> flags) {
		this.flags = EnumSet.copyOf(flags);
	}

	public EnumSet<Flag> getFlags() {
		return flags;
	}

	/** A delay in ticks, as counted by a goal polled every other tick. */
	protected int adjustedTickDelay(int ticks) {
		return requiresUpdateEveryTick() ? ticks : reducedTickDelay(ticks);
	}

	protected static int reducedTickDelay(int ticks) {
		return Math.ceilDiv(ticks, 2);
	}

	/** The controls a running goal holds; two goals holding the same one don't run together. */
	public enum Flag {
		MOVE,
		LOOK,
		JUMP,
		TARGET
	}
}
