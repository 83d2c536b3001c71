/*
 * Carries a lookup result, with ERROR state whenever an error text is given, even if a result is
 * also present.
 */
package com.bralador.mobile.events;

import com.bralador.mobile.api.model.MarkitLookupDO;

public class QuoteSearchEvent extends DataEvent {

    public final MarkitLookupDO result;

    public QuoteSearchEvent(MarkitLookupDO result, String error) {
        super(error == null ? DataEvent.OK : DataEvent.ERROR, error);
        this.result = result;
    }
}
