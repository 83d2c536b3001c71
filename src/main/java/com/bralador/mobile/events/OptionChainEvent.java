/*
 * Carries an option chain for a symbol, with ERROR state when an error text is given and OK
 * otherwise.
 */
package com.bralador.mobile.events;

import com.bralador.mobile.api.model.OptionChainDO;
import com.bralador.mobile.model.Quote;

public class OptionChainEvent extends DataEvent {

    public final String symbol;
    public final OptionChainDO chain;

    public OptionChainEvent(String symbol, OptionChainDO chain, String error) {
        super(error == null ? DataEvent.OK : DataEvent.ERROR, error);
        this.symbol = symbol;
        this.chain = chain;
    }

    /**
     * Throws if symbol is null, since equals is called on it; a null ticker gives false.
     */
    public boolean matches(String ticker) {
        return symbol.equals(ticker);
    }

    /**
     * A null quote gives false instead of throwing.
     */
    public boolean matches(Quote quote) {
        if (quote != null)
            return symbol.equals(quote.getTicker());
        else
            return false;
    }

}
