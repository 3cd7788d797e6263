// Stand-in for Minecraft's GoalSelector: runs a mob's goals by priority, one goal per control.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class GoalSelector {
	private final List<Entry> goals = new ArrayList<>();
	private final Map<Goal.Flag, Entry> holders = new EnumMap<>(Goal.Flag.class);

	/** Adds a goal; a lower priority number wins. */
	public void addGoal(int priority, Goal goal) {
		goals.add(new Entry(priority, goal));
		goals.sort(Comparator.comparingInt(Entry::priority));
	}

	public void removeAllGoals(Predicate<Goal> filter) {
		for (Entry entry : List.copyOf(goals)) {
			if (filter.test(entry.goal)) {
				if (entry.running) {
					stop(entry);
				}
				goals.remove(entry);
			}
		}
	}

	/**
	 * Stops running goals that can't go on, starts usable ones whose controls are free or held by
	 * an interruptable goal of lower priority, then ticks every running goal.
	 */
	public void tick() {
		for (Entry entry : goals) {
			// Unlike Minecraft, this loop does not also stop goals holding a disabled flag, since
			// this stub has no disabled flags.
			if (entry.running && !entry.goal.canContinueToUse()) {
				stop(entry);
			}
		}
		for (Entry entry : goals) {
			if (!entry.running && canTakeFlags(entry) && entry.goal.canUse()) {
				for (Goal.Flag flag : entry.goal.getFlags()) {
					Entry holder = holders.get(flag);
					if (holder != null) {
						stop(holder);
					}
					holders.put(flag, entry);
				}
				entry.running = true;
				entry.goal.start();
			}
		}
		for (Entry entry : goals) {
			if (entry.running) {
				entry.goal.tick();
			}
		}
	}

	private boolean canTakeFlags(Entry entry) {
		for (Goal.Flag flag : entry.goal.getFlags()) {
			Entry holder = holders.get(flag);
			if (holder != null && (holder.priority <= entry.priority || !holder.goal.isInterruptable())) {
				return false;
			}
		}
		return true;
	}

	private void stop(Entry entry) {
		entry.running = false;
		entry.goal.stop();
		holders.values().removeIf(holder -> holder == entry);
	}

	private static final class Entry {
		private final int priority;
		private final Goal goal;
		private boolean running;

		Entry(int priority, Goal goal) {
			this.priority = priority;
			this.goal = goal;
		}

		int priority() {
			return priority;
		}
	}
}
