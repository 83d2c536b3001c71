/*
 * Integer codes that implementers return from getPreferenceType to classify preferences.
 */
package com.bralador.mobile3.settings;

public interface TypedPreference {
    public int TYPE_TRADE = 0;
    public int TYPE_ALERTS = 1;
    public int MARGIN_ALERT = 2;
    public int TRADE_ALERT_NON_ORANGE = 3;

    public int getPreferenceType();
}
