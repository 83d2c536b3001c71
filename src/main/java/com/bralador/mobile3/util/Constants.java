/*
 * Holds the shared string keys and integer codes that screens use to pass values and choose modes,
 * so the code that writes a value and the code that reads it agree on one name. Every field is a
 * compile-time constant, so Java copies its value into each class that uses it, and changing a
 * value needs a rebuild of all users.
 */
package com.bralador.mobile3.util;

public final class Constants {

    public static final String EXTRA_KEY = "extraKey";
    public static final String EXTRA_TAB = "extraTab";
    public static final String EXTRA_ACCOUNT_ID = "extraAcctId";

    // Account List
    public static final String TAG_PREFIX = "tagPrefix";

    // Transfer
    public static final String EXTRA_ORDER_ID = "extraOrderId";

    /**
     * This key, like the status and description keys, is a bare word without the extra or tag
     * prefix used by most keys here.
     */
    public static final String TAG_DOCUMENT_TYPE = "type";

    public static final String TAG_ACTIVATE_TRANSFER = "activateTransfer";
    public static final String TAG_DEACTIVATE_TRANSFER = "deactivateTransfer";
    public static final String TAG_CANCEL_TRANSFER = "cancelTransfer";
    public static final String TAG_SUBMIT_TRANSFER = "submitTransfer";

    // Transfer
    public static final int MODE_UPCOMING_TRANSFER = 0;
    /**
     * The transfer, wire and bank-setup modes together use each number from 0 to 7 once, so they
     * can share one mode value without clashing; a new mode in these groups needs an unused
     * number.
     */
    public static final int MODE_INACTIVE_TRANSFER = 1;
    public static final int MODE_NEW_TRANSFER = 2;
    public static final int MODE_NEW_TRANSFER_BROKERAGE = 7;
    public static final int MODE_WIRE_INSTRUCTION = 5;

    // Wire Event/Transfer
    public static final int MODE_SUBMIT_TRANSFER = 3;
    public static final int MODE_REVIEW_TRANSFER = 4;

    // Manage/Wire Banks
    public static final int MODE_BANK_SETUP = 6;

    // Messages
    public static final int MODE_MESSAGE_LIST  = 0;
    /**
     * Message modes start again at 0 and overlap the transfer and alert modes, so a mode number
     * only has meaning alongside the screen that reads it.
     */
    public static final int MODE_MESSAGE_DETAILS  = 1;

    // Price Alerts
    public static final int MODE_LIST_ALERTS  = 0;
    /**
     * Alert modes 0 to 3 overlap the other groups in the same way.
     */
    public static final int MODE_CREATE_ALERT = 1;
    public static final int MODE_EDIT_ALERT = 2;
    public static final int MODE_INITIALIZE_ALERT = 3;

    // Price Alerts
    public static final String TAG_PRICE_ALERTS = "PriceAlerts";
    public static final String TAG_ALERT_TAB_TAG  = "alert_tab";
    public static final String TAG_ALERT_STATUS  = "status";

    public static final String EXTRA_SYMBOL = "extraSymbol";
    public static final String EXTRA_ID = "extraId";
    public static final String EXTRA_NAME = "extraName";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_DATA = "extraData";
    public static final String EXTRA_QUERY = "extraQuery";
    public static final String EXTRA_QUOTE_TYPE = "extraQuoteType";
    public static final String EXTRA_ADD_MINI = "extraAddMini";
    public static final String EXTRA_ADD_STANDARD = "extraAddStandard";
    public static final String EXTRA_MUTUAL_FUND_REQUEST = "extraMutualFundRequest";
    public static final String EXTRA_MODE = "extraMode";
    /**
     * These codes are distinct only among themselves.
     */
    public static final int CODE_SEARCH = 2;
    public static final int CODE_ADD_SYMBOL = 3;
    public static final int CODE_REFRESH = 4;


    public static final String DASHBOARD_MODULE = "dashboardModule";
    public static final String SHOW_TITLE = "showTitle";
    public static final String SHOW_ANALYTICS = "showAnalytics";
    public static final String IS_CHART_VISIBLE = "chart_visible";
    public static final String IS_COMBINED = "isCombined";
    public static final String IS_ALERT_DETAILS = "isAlertDetails";
    public static final String EQUITY_SYMBOL = "equitySymbol";
    public static final String IS_OPTION = "isOption";
    public static final String IS_QUOTE_DETAILS = "isQuoteDetails";


    public static final String EXTRA_HIGHLIGHT_ALERT_ID = "alertId";

    public static final String ARG_TRADE_REQUEST = "tradeRequest";
    public static final String ARG_MUTUAL_FUND_TRADE_REQUEST = "mutualFundTradeRequest";
    public static final String ARG_TRADE_LEG = "tradeLeg";

    /**
     * Unlike the other strings, this is readable message text, not a key.
     */
    public static final String APISMERRORSTRING = "APISM Authorization token is empty";
}
