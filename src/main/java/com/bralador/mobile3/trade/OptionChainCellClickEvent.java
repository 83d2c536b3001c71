/*
 * Carries the tapped chain cell's symbol and option quote with its order flags; the symbol, quote
 * and buy flag can be reassigned, while the mark, last and delta flags are final.
 */
package com.bralador.mobile3.trade;

import com.bralador.xplat.core.OptionQuote;

/**
 * Event raised when an options chain cell is clicked.
 */
public class OptionChainCellClickEvent {
    public String symbol;
    public OptionQuote optionQuote;
    public final boolean isDelta;
    public boolean isBuyOrder;
    public final boolean isMark;
    public final boolean isLast;

    /**
     * Argument order (isBuyOrder, isMark, isLast, isDelta) differs from the field declaration
     * order, so callers must pass the flags positionally as listed here.
     */
    public OptionChainCellClickEvent(String symbol, OptionQuote optionQuote, boolean isBuyOrder, boolean isMark, boolean isLast, boolean isDelta) {
        this.symbol = symbol;
        this.isBuyOrder = isBuyOrder;
        this.optionQuote = optionQuote;
        this.isMark = isMark;
        this.isDelta = isDelta;
        this.isLast = isLast;
    }
}
