/*
 * Carries a single ticker string in a public mutable field.
 */
package com.bralador.mobile.events;

public class MarkitLookUpEvent {
    public String ticker;

    public MarkitLookUpEvent(String tickerTemp) {
        ticker = tickerTemp;
    
    }
}
