// Stand-in for Fabric's LevelRenderEvents: the point of the level pass where mods submit what they draw.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
	public static final Event<CollectSubmits> COLLECT_SUBMITS = new Event<>(listeners -> context -> {
		for (CollectSubmits listener : listeners) {
			listener.collectSubmits(context);
		}
	});

	private LevelRenderEvents() {
	}

	@FunctionalInterface
	public interface CollectSubmits {
		void collectSubmits(LevelRenderContext context);
	}
}
