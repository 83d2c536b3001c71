/*
 * Pairs a Watchlist with a local id, both held in final public fields.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.model.Watchlist;

public class WatchlistUpdateEvent {
        public final Watchlist watchlist;
        public final String localid;

        public WatchlistUpdateEvent(Watchlist watchlist, String localid) {
            this.watchlist = watchlist;
            // A null localid is replaced by watchlist.getLocalId(); a null watchlist at that point
            // would throw.
            this.localid = localid == null ? watchlist.getLocalId() : localid;
        }
    }
