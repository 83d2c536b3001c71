/* Replacement for MPAndroidChart (not served): the legend of a chart (this replacement draws none; only its on/off state is kept). */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
