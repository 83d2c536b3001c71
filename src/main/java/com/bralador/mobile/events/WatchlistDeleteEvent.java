/*
 * Carries a watchlist in both forms; the second adds an error text and ERROR state, so readers
 * check isError rather than the watchlist.
 */
package com.bralador.mobile.events;

import com.bralador.mobile.model.Watchlist;

public class WatchlistDeleteEvent extends DataEvent {

    public final Watchlist watchlist;

    public WatchlistDeleteEvent(Watchlist watchlist) {
        super(DataEvent.OK, null);
        this.watchlist = watchlist;
    }
    public WatchlistDeleteEvent(Watchlist watchlist,String error) {
        super(DataEvent.ERROR, error);
        this.watchlist = watchlist;
    }    
}
