// Stand-in for Minecraft's MinecraftServer: its levels and players, a task queue, and the game tick.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class MinecraftServer {
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final PlayerList playerList = new PlayerList();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private int tickCount;

	public void addLevel(ServerLevel level) {
		levels.put(level.dimension(), level);
	}

	/** Null when the server has no level of that dimension. */
	public @Nullable ServerLevel getLevel(ResourceKey<Level> dimension) {
		return levels.get(dimension);
	}

	public Iterable<ServerLevel> getAllLevels() {
		return levels.values();
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public int getTickCount() {
		return tickCount;
	}

	/** Queues the task for the server thread; queued tasks run at the start of the next tick. */
	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** Runs every queued task, including those queued while running. */
	public void runAllTasks() {
		Runnable task;
		while ((task = tasks.poll()) != null) {
			task.run();
		}
	}

	/** One game tick: the queued tasks, then each level and its end-of-tick event, then the server's. */
	public void tickServer() {
		runAllTasks();
		tickCount++;
		for (ServerLevel level : levels.values()) {
			level.tick(() -> true);
			ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
		}
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
	}
}
