/*
 * Event object that carries the single trade leg to be deleted.
 */
package com.bralador.mobile3.trade;

import com.bralador.mobile.model.TradeRequest;

public class DeleteLegEvent {
    public final TradeRequest.TradeLeg leg;
    public DeleteLegEvent(TradeRequest.TradeLeg leg) {
        super();
        this.leg = leg;
    }
}
