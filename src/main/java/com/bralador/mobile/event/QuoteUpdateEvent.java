/*
 * Holds one Quote in a final public field, set at construction.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.model.Quote;

public class QuoteUpdateEvent {
    public final Quote quote;

    public QuoteUpdateEvent(Quote quote) {
        this.quote = quote;
    }
}
