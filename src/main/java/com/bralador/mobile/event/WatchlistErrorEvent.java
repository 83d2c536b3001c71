/*
 * Bundles a Watchlist, its local id and an ApiError into final public fields.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.model.Watchlist;

public class WatchlistErrorEvent {
        public final Watchlist watchlist;
        public final String localid;
        public final ApiError error;

        public WatchlistErrorEvent(Watchlist watchlist, String localid, ApiError error) {
            this.watchlist = watchlist;
            // A null localid falls back to watchlist.getLocalId(), so watchlist must then be
            // non-null.
            this.localid = localid == null ? watchlist.getLocalId() : localid;
            this.error = error;
        }
    }
