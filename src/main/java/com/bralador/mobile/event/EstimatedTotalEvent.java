/*
 * Holds one double estimate, fixed at construction and exposed only through getEstimatedTotal.
 */
package com.bralador.mobile.event;

public class EstimatedTotalEvent {

    private double estimatedValue;

    public EstimatedTotalEvent(double value) {
        this.estimatedValue = value;
    }

    public double getEstimatedTotal() {
        return estimatedValue;
    }
}
