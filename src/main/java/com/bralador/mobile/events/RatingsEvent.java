/*
 * Pairs a symbol with its research data; it has no state or error field, unlike the DataEvent
 * subclasses.
 */
package com.bralador.mobile.events;

import com.bralador.mobile.api.model.ResearchDO;

public class RatingsEvent {

    public final String symbol;
    public final ResearchDO data;

    public RatingsEvent(String symbol, ResearchDO data) {
        this.symbol = symbol;
        this.data = data;
    }
}
