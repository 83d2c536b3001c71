/*
 * Wraps a single Watchlist in a final public field fixed at construction.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.model.Watchlist;

public class WatchlistCreateEvent {
    public final Watchlist watchlist;

    public WatchlistCreateEvent(Watchlist watchlist) {
        this.watchlist = watchlist;
    }
}
