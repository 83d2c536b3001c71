/*
 * Reports a stock pick to DataEvent users as status 1 with no symbol, 0 with a symbol, or -1 with
 * a symbol and a message.
 */
package com.bralador.mobile.events;

public class SnapStockEvent extends DataEvent {
    public final String symbol;

    public SnapStockEvent() {
        // status 1: no symbol picked
        super(1, null);
        this.symbol = null;
    }

    public SnapStockEvent(String symbol) {
        super(0, null);
        this.symbol = symbol;
    }

    public SnapStockEvent(String symbol, String message) {
        super(-1, message);
        this.symbol = symbol;
    }
}
