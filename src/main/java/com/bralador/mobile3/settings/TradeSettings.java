/*
 * Static accessors for trade preferences, stored through the shared SettingsManager; the strike
 * quantity defaults to "10" and is only saved when it parses as an integer.
 */
package com.bralador.mobile3.settings;

import com.bralador.mobile.Base;
import com.bralador.mobile.SettingsManager;
import com.bralador.mobile3.R;

public class TradeSettings {

    private static SettingsManager sm() {
        return Base.getSettingsManager();
    }

    public static final String DEFAULT_STRIKE_QTY = "10";

    // display additional Spec instr & routing for options
    public static boolean isOptionsSpecialInstructionsRoutingVisible() {
        return sm().getBooleanSetting(R.string.pref_trade_option_additional, false, false);
    }

    public static String getTradeStrikeQuantity() {
        return sm().getStringSetting(R.string.pref_data_trade_strike_quantity, DEFAULT_STRIKE_QTY, false);
    }

    /**
     * Any unparsable input, such as "abc", throws inside the try and nothing is stored; negative
     * integers like "-5" pass the check.
     */
    public static void setTradeStrikeQuantity(final String qty) {
        try {
            // make sure it's an integer value
            Integer.parseInt(qty);

            sm().putStringSetting(R.string.pref_data_trade_strike_quantity, qty, false);
        } catch (Exception ignored) {
        }
    }
}
