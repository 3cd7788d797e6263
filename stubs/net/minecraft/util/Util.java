// Stand-in for Minecraft's Util: only the members Cherry calls.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
	private static final ExecutorService NON_CRITICAL_IO = Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task, "IO-Worker");
		thread.setDaemon(true);
		return thread;
	});

	private Util() {
	}

	/** Threads for file reads whose failure the game survives, such as decoding a sound. */
	public static ExecutorService nonCriticalIoPool() {
		return NON_CRITICAL_IO;
	}
}
