/*
 * Carries one Watchlist in a final field; no other data accompanies it.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.model.Watchlist;

public class WatchlistDeleteEvent {
    public final Watchlist watchlist;

    public WatchlistDeleteEvent(Watchlist watchlist) {
        this.watchlist = watchlist;
    }
}
