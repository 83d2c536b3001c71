/* Replacement for MPAndroidChart (not served): the description label of a chart, drawn at the bottom right when enabled. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }
}
