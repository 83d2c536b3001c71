/*
 * Adds a step increment to a Range for spacing values on an axis, and hasNaN also reports a NaN
 * increment. The constructors without bounds leave both bounds NaN, and the default increment is
 * 0.
 */
package com.bralador.mobile.tdachart.axis;

public class Scale extends Range {

    private double increment;

    public Scale() {
    }

    public Scale(double increment) {
        this.increment = increment;
    }

    public Scale(double value, double increment) {
        super(value);
        this.increment = increment;
    }

    public Scale(double minimum, double maximum, double increment) {
        super(minimum, maximum);
        this.increment = increment;
    }

    public double getIncrement() {
        return increment;
    }

    public void setIncrement(double increment) {
        this.increment = increment;
    }

    @Override
    public boolean hasNaN() {
        return super.hasNaN() || Double.isNaN(increment);
    }
}
