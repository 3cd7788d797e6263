// Stand-in for Fabric's Event: keeps its listeners in registration order; the invoker calls them.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
	private final List<T> listeners = new CopyOnWriteArrayList<>();
	private final T invoker;

	/** The factory builds the invoker over the live listener list, so later listeners are called too. */
	public Event(Function<List<T>, T> invokerFactory) {
		this.invoker = invokerFactory.apply(listeners);
	}

	/**
	 * Every listener goes into one list with no phases, unlike Fabric's Event, which can also
	 * register a listener under a phase.
	 */
	public void register(T listener) {
		listeners.add(listener);
	}

	/** What the host calls to fire the event. */
	public T invoker() {
		return invoker;
	}
}
