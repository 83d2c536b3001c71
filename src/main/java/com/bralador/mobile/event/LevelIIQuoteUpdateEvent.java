/*
 * Pairs a Quote with its ticker, read once at construction, for null-safe symbol matching.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.model.Quote;

/**
 * A common event for the pushing of a new quote object.
 */
public class LevelIIQuoteUpdateEvent {

    public final Quote quote;
    public final String symbol;

    public LevelIIQuoteUpdateEvent(Quote quote) {
        // A null quote leaves symbol null, so both matches methods then return false.
        this.symbol = quote != null ? quote.getTicker() : null;
        this.quote = quote;
    }

    public Quote getQuote() {
        return quote;
    }

    public boolean matches(String symbol) {
        return this.symbol != null && this.symbol.equals(symbol);
    }

    public boolean matches(Quote quote) {
        return quote != null && symbol != null && symbol.equals(quote.getTicker());
    }
}
