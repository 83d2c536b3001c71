/*
 * Carries a quote list, an error response and the requested symbols together; nothing forces
 * either quotes or error to be null, so readers check both.
 */
package com.bralador.mobile.events;

import com.bralador.mobile.api.model.QuoteListDO;
import com.bralador.xplat.core.ErrorResponse;

import java.util.List;

public class MDSQuoteUpdateEvent {

    public final ErrorResponse error;
    public final QuoteListDO quoteListDO;
    /** The symbols asked for. */
    public final List<String> symbols;

    public MDSQuoteUpdateEvent(QuoteListDO quoteListDO, ErrorResponse error, List<String> symbols) {
        this.error = error;
        this.quoteListDO = quoteListDO;
        this.symbols = symbols;
    }

    public QuoteListDO getQuotes() {
        return quoteListDO;
    }

}
