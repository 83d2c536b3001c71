package com.bralador.mobile.events;

import com.bralador.xplat.core.BinaryOptionChainResponse;

/**
 * Event for storing {@link BinaryOptionChainResponse} data when an option chain response is received.
 */
public class OptionChainXplatEvent {

    /**
     * Stored as given with no null check; subscribers read it directly.
     */
    public BinaryOptionChainResponse binaryOptionChainResponse;

    public OptionChainXplatEvent(BinaryOptionChainResponse binaryOptionChainResponse) {
        super();
        this.binaryOptionChainResponse = binaryOptionChainResponse;
    }
}
