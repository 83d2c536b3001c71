/*
 * Pairs a watchlist with a local id, taken from the watchlist itself when the given one is null,
 * which then requires a non-null watchlist.
 */
package com.bralador.mobile.events;

import com.bralador.mobile.model.Watchlist;

public class WatchlistUpdateEvent {
    public final Watchlist watchlist;
    public final String localid;

    public WatchlistUpdateEvent(Watchlist watchlist, String localid) {
        this.watchlist = watchlist;
        this.localid = (localid == null) ? watchlist.getLocalId() : localid;
    }
}
