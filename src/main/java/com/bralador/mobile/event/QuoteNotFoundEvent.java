package com.bralador.mobile.event;

import com.bralador.mobile.api.ApiError;

/**
 * Posted when a quote can not be found for a symbol.
 */
public class QuoteNotFoundEvent {
    /**
     * Pairs the symbol that was not found with the ApiError returned for it.
     */
    public final ApiError error;
    public final String symbol;

    public QuoteNotFoundEvent(String symbol, ApiError error) {
        this.symbol = symbol;
        this.error = error;
    }
}
