package com.bralador.mobile.event;

import com.bralador.xplat.core.BalancesPositionsResponse;

/**
 * Broadcast via the EventBus when the account balances information has been retrieved AND PARSED.
 */
public class ApismBalancesXplatEvent {
    public BalancesPositionsResponse response;

    public ApismBalancesXplatEvent(BalancesPositionsResponse response) {
        this.response = response;
    }

    /**
     * The no-arg form leaves response null, so subscribers must check it.
     */
    public ApismBalancesXplatEvent() {
    }
}
