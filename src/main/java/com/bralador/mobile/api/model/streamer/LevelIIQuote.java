/*
 * Symbol and bid/ask book entries, implemented by both level II message classes.
 */
package com.bralador.mobile.api.model.streamer;

import java.util.List;

public interface LevelIIQuote {
	public abstract List<BidAskBook> getBids();
	
	public abstract List<BidAskBook> getAsks();
	
	public abstract String getSymbol();

}
