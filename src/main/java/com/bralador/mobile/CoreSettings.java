/*
 * Static accessors that each read one preference through the shared SettingsManager and return it
 * typed, with a default when it is unset. Trade action and order type values pass through a lookup
 * table that turns stored keys into display labels. Every developer-option flag reads false on
 * builds where Util.TEST_BUILD is false.
 */
package com.bralador.mobile;

import com.bralador.mobile.api.R;
import com.bralador.mobile.util.Util;
import com.bralador.mobile.util.XplatUtils;
import com.bralador.xplat.core.MarketSessionType;

import java.util.HashMap;
import java.util.Map;

/**
 * Core app settings, read through the SettingsManager.
 */
public class CoreSettings {
    /**
     * Maps stored lowercase keys to display labels, e.g. "buytocover" to "Buy To Cover". It is
     * filled once in the static block and only read after that.
     */
    private static final Map<String, String> TRADE_VALUE_MAP = new HashMap<>();

    static {
        TRADE_VALUE_MAP.put("buy", "Buy");
        TRADE_VALUE_MAP.put("sell", "Sell");
        TRADE_VALUE_MAP.put("buytocover", "Buy To Cover");
        TRADE_VALUE_MAP.put("sellshort", "Sell Short");
        TRADE_VALUE_MAP.put("limit", "Limit");
        TRADE_VALUE_MAP.put("market", "Market");
        TRADE_VALUE_MAP.put("stop_limit", "Stop Limit");
        TRADE_VALUE_MAP.put("stop_market", "Stop Market");
    }

    // shortcut
    private static SettingsManager sm() {
        // The manager is looked up on every call rather than cached, so each accessor sees
        // whatever manager Base currently holds.
        return Base.getSettingsManager();
    }


    //STREAMING QUOTES
    public static boolean areStreamingQuotesEnabled() {
        return sm().getBooleanSetting(R.string.pref_general_streaming_quotes, true, false);
    }


    //NOTIFICATIONS
    public static boolean notifyOrderStatus() {
        return sm().getBooleanSetting(R.string.pref_notification_order_status, true, false);
    }

    //GENERAL
    public static boolean shouldVibrateForTradeEvent() {
        return sm().getBooleanSetting(R.string.pref_vibrate_key, true, false);
    }

    public static boolean isAutoBalanceRefresh() {
        return sm().getBooleanSetting(R.string.pref_balance_refresh, false, false);
    }

    public static boolean closedCaptioningForVideoEnabled() {
        return sm().getBooleanSetting(R.string.pref_closed_captioning, false, false);
    }

    //TRADE
    public static String getTradeAction() {
        // A stored key such as "stop_limit" becomes "Stop Limit". A value not in the table,
        // including the default "Buy", is returned as stored.
        String tradeAction = sm().getStringSetting(R.string.pref_trade_action, "Buy", false);
        return TRADE_VALUE_MAP.containsKey(tradeAction) ? TRADE_VALUE_MAP.get(tradeAction) : tradeAction;
    }

    public static String getTradeOrderType() {
        String tradeOrderType = sm().getStringSetting(R.string.pref_trade_order_type, "Limit", false);
        return TRADE_VALUE_MAP.containsKey(tradeOrderType) ? TRADE_VALUE_MAP.get(tradeOrderType) : tradeOrderType;
    }

    public static int getTradeQuantity() {
        // The stored string must parse as an int. A value like "10.5" or an empty string makes
        // Integer.parseInt throw NumberFormatException to the caller.
        return Integer.parseInt(sm().getStringSetting(R.string.pref_trade_quantity, "100", false));
    }


    //DEVELOPER OPTIONS
    public static boolean isDebugSslOverride() {
        // The && short-circuits, so on non-test builds the preference is never read and a stored
        // true is ignored; the other TEST_BUILD checks below work the same way.
        return Util.TEST_BUILD && sm().getBooleanSetting(R.string.pref_debug_ssl_override, false, false);
    }

    public static boolean isDebugStagingInApp() {
        return Util.TEST_BUILD && sm().getBooleanSetting(R.string.pref_debug_staging_msg, false, false);
    }

    public static boolean isDebugTestMod() {
        return Util.TEST_BUILD && sm().getBooleanSetting(R.string.pref_debug_test_mod, false, false);
    }

    public static boolean isDebugTestReuters() {
        return Util.TEST_BUILD && sm().getBooleanSetting(R.string.pref_debug_test_reuters, false, false);
    }

    public static boolean isToastForAnalyticsOn() {
        return Util.TEST_BUILD && sm().getBooleanSetting(R.string.pref_debug_analytics_tags, false, false);
    }


    public static MarketSessionType getMarketSession() {
        // XplatUtils converts the stored session name, "Regular" when unset, into a
        // MarketSessionType.
        return XplatUtils.INSTANCE.getMarketSession(sm().getStringSetting(R.string.pref_market_session, "Regular", false));
    }

    public static boolean getTradeOccurred() {
        // Any stored value other than the sentinel text, compared ignoring case, counts as a
        // trade. The default is the sentinel itself, so an unset preference gives false.
        return !sm().getStringSetting(R.string.pref_trade_occured, "No trade occured", false).equalsIgnoreCase("No trade occured");
    }

    public static boolean isMarketSessionOverride() {
        return Util.TEST_BUILD && sm().getBooleanSetting(R.string.pref_override_market_session, false, false);
    }
}
