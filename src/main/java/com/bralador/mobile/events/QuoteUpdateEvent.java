/*
 * Carries an updated quote keyed by its ticker, and tests whether it applies to a given ticker or
 * quote.
 */
package com.bralador.mobile.events;

import com.bralador.mobile.model.Quote;

public class QuoteUpdateEvent {

    public final String symbol;
    public final Quote quote;

    public QuoteUpdateEvent(Quote quote) {
        // Reads the ticker at once, so a null quote throws here.
        symbol = quote.getTicker();
        this.quote = quote;
    }
    
    public Quote getQuote() {
        return quote;
    }

    public boolean matches(String ticker) {
        return symbol.equals(ticker);
    }

    /**
     * A null quote gives false; otherwise tickers are compared with equals.
     */
    public boolean matches(Quote tempquote) {
        if (tempquote != null)
            return symbol.equals(tempquote.getTicker());
        else
            return false;
    }
}
