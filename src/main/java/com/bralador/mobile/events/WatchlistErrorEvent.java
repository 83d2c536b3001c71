/*
 * Pairs a watchlist with a local id and an API error.
 */
package com.bralador.mobile.events;

import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.model.Watchlist;

public class WatchlistErrorEvent {
    public final Watchlist watchlist;
    public final String localid;
    public final ApiError error;

    public WatchlistErrorEvent(Watchlist watchlist, String localid, ApiError error) {
        this.watchlist = watchlist;
        // Falls back to the watchlist's own local id when none is given, so watchlist must be
        // non-null in that case.
        this.localid = (localid == null) ? watchlist.getLocalId() : localid;
        this.error = error;
    }
}
