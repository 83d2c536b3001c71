/*
 * Carries a high and a low double in mutable public fields.
 */
package com.bralador.mobile.event;

public class HighLowUpdateEvent {
    public double high;
    public double low;
    public HighLowUpdateEvent(double high, double low) {
        this.high = high;
        this.low = low;
    }
}
