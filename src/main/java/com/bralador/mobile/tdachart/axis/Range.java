/*
 * Holds a numeric interval in which NaN marks an unset bound. The update methods widen the
 * interval to take in new values and skip NaN input, so a Range built with no arguments can be
 * filled in one value or one range at a time.
 */
package com.bralador.mobile.tdachart.axis;

public class Range {

    private double minimum;
    private double maximum;

    public Range() {
        this(Double.NaN);
    }

    public Range(double value) {
        this(value, value);
    }

    public Range(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public double getMaximum() {
        return maximum;
    }

    public void setMaximum(double maximum) {
        this.maximum = maximum;
    }

    /**
     * Keeps the larger value, takes the new one when the current bound is NaN, and ignores NaN
     * input: starting from NaN, 5 gives 5, and then 3 keeps 5.
     */
    public void updateMaximum(double maximum) {
        if (!Double.isNaN(maximum)) {
            this.maximum = !Double.isNaN(this.maximum) ? Math.max(this.maximum, maximum) : maximum;
        }
    }

    public double getMinimum() {
        return minimum;
    }

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    public void updateMinimum(double minimum) {
        if (!Double.isNaN(minimum)) {
            this.minimum = !Double.isNaN(this.minimum) ? Math.min(this.minimum, minimum) : minimum;
        }
    }

    public void update(Range range) {
        updateMinimum(range.getMinimum());
        updateMaximum(range.getMaximum());
    }

    /**
     * A minimum of 2 and a maximum of 6 give 4; a NaN in either bound gives NaN.
     */
    public double getMiddle() {
        return minimum + (getRange() / 2.0);
    }

    public double getRange() {
        return maximum - minimum;
    }

    public boolean hasNaN() {
        return Double.isNaN(minimum) || Double.isNaN(maximum);
    }

    /**
     * Empty when either bound is unset or the span is zero.
     */
    public boolean isEmpty() {
        return hasNaN() || minimum == maximum;
    }
}
