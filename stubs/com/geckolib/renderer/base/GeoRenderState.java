// Stand-in for GeckoLib's GeoRenderState: the GeckoLib data a render state carries, by ticket.
package com.geckolib.renderer.base;

import com.geckolib.constant.dataticket.DataTicket;

import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * A render state that carries GeckoLib data. The host's entity and block entity render states are such
 * states; each keeps its own map.
 */
public interface GeoRenderState {
	/** The data this state carries, by ticket. */
	Map<DataTicket<?>, Object> getDataMap();

	default <D> void addGeckolibData(DataTicket<D> ticket, @Nullable D data) {
		getDataMap().put(ticket, data);
	}

	@SuppressWarnings("unchecked")
	default <D> @Nullable D getGeckolibData(DataTicket<D> ticket) {
		return (D) getDataMap().get(ticket);
	}

	/** The data for {@code ticket}, or {@code defaultValue} when there is none. */
	default <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D defaultValue) {
		D data = getGeckolibData(ticket);
		return data != null ? data : defaultValue;
	}
}
