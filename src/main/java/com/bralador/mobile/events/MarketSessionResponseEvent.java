/*
 * Holds the same market hours response type as MarketHoursResponseEvent; only the event type tells
 * them apart.
 */
package com.bralador.mobile.events;

import com.bralador.xplat.core.MarketHoursResponse;

public class MarketSessionResponseEvent {
	public MarketHoursResponse response;

	public MarketSessionResponseEvent(MarketHoursResponse marketHoursResponse) {
		response = marketHoursResponse;
	}
}
