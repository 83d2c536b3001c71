/*
 * Wraps one market hours response in a public field that can be reassigned, with no state of its
 * own.
 */
package com.bralador.mobile.events;

import com.bralador.xplat.core.MarketHoursResponse;

public class MarketHoursResponseEvent {
	public MarketHoursResponse response;

	public MarketHoursResponseEvent(MarketHoursResponse marketHoursResponse) {
		response = marketHoursResponse;
	}
}
