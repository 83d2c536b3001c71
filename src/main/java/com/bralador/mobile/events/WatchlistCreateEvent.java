/*
 * Carries a watchlist with OK state, or an error text with ERROR state and a null watchlist.
 */
package com.bralador.mobile.events;

import com.bralador.mobile.model.Watchlist;

public class WatchlistCreateEvent extends DataEvent {

    public final Watchlist watchlist;

    public WatchlistCreateEvent(Watchlist watchlist) {
        super(DataEvent.OK, null);
        this.watchlist = watchlist;
    }

    public WatchlistCreateEvent(String error) {
        super(DataEvent.ERROR, error);
        this.watchlist = null;
    }
}
