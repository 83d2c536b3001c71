/*
 * Carries a list of IndexQuote objects; the given list reference is stored as is.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.model.IndexQuote;

import java.util.List;

public class IndexQuoteEvent {
    public final List<IndexQuote> quotes;

    public IndexQuoteEvent(List<IndexQuote> quotes) {
        this.quotes = quotes;
    }
}
