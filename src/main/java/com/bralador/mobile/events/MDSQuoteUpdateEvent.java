package com.bralador.mobile.events;

import com.bralador.mobile.api.model.QuoteListDO;
import com.bralador.xplat.core.ErrorResponse;

public class MDSQuoteUpdateEvent {

    /**
     * Nothing is checked here, so listeners must test error and quoteListDO for null.
     */
    public final ErrorResponse error;
    public final QuoteListDO quoteListDO;

    public MDSQuoteUpdateEvent(QuoteListDO quoteListDO, ErrorResponse error) {
        this.error = error;
        this.quoteListDO = quoteListDO;
    }

    public QuoteListDO getQuotes() {
        return quoteListDO;
    }

}
