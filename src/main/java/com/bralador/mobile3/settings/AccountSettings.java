/*
 * Static accessors that read and write per-account display, filter and security-prompt settings
 * through the settings manager that Base returns. Each getter passes its own fallback value, and
 * each setter writes under the same key as its getter. Table column layouts and sort choices are
 * stored under string keys built from a table id. Every other setting uses a string-resource key.
 * Sort choices are packed into one "column:order" string on write and split back into two ints on
 * read.
 */
package com.bralador.mobile3.settings;

import com.bralador.mobile.Base;
import com.bralador.mobile.SettingsManager;
import com.bralador.mobile3.R;

/**
 * 
 * Class to manage settings specific to an account
 * 
 */
public class AccountSettings {

    /**
     * Table identifiers for the tableId parameters below; for example, POSITIONS_COLUMNS gives the
     * keys "custom_columns_positions" and "custom_sort_positions".
     */
    public static final String DASHBOARD = "dashboard";
    public static final String POSITIONS_COLUMNS = "positions";
    public static final String WATCHLIST_COLUMNS = "watchlist";
    public static final String OPTION_CHAIN_COLUMNS = "optionchain";
    public static final String OPTIONS_COLUMNS = "options";
    public static final String CALENDAR_EVENTS_COLUMNS = "calendar_events";
    public static Boolean modulesCustomized = false;

    /**
     * Fetches the manager on every call instead of caching it, so each accessor uses whatever Base
     * returns at that moment.
     */
    private static SettingsManager sm() {
        return Base.getSettingsManager();
    }

    /**
     * The key is "custom_columns_" + tableId, so each table keeps its own column string; for
     * example, "watchlist" gives "custom_columns_watchlist". defaultValues is handed through as
     * the fallback.
     */
    public static String getColumns(String tableId, String defaultValues) {
        return sm().getStringSetting("custom_columns_" + tableId, defaultValues,
                false);
    }

    public static void setColumns(String tableId, String value) {
        sm().putStringSetting("custom_columns_" + tableId, value,
                false);
    }

    /**
     * Returns {column, order}. The defaults are packed the same way as stored values, so defaults
     * 2 and 1 become "2:1", which splits to [2, 1].
     */
    public static int[] getColumnSort(String tableId, int defaultSortCol,
            int defaultSortOrder) {

        String currentSort = sm().getStringSetting("custom_sort_" + tableId, defaultSortCol
                + ":" + defaultSortOrder, false);
        // A stored value without a colon makes sortParts[1] throw ArrayIndexOutOfBoundsException,
        // and a non-numeric part makes parseInt throw NumberFormatException. A negative column
        // such as "-1:0" still parses, because only the first colon-free pieces are used.
        String[] sortParts = currentSort.split(":");
        return new int[] { Integer.parseInt(sortParts[0]),
                Integer.parseInt(sortParts[1]) };
    }

    /**
     * Writes the same "column:order" format that getColumnSort splits, so the two must stay in
     * step.
     */
    public static void setColumnSort(String tableId, int sortCol, int sortOrder) {
        sm().putStringSetting("custom_sort_" + tableId, sortCol
                + ":" + sortOrder, false);
    }

    public static boolean isPositionsStandardMode() {
        return sm().getBooleanSetting(R.string.pref_data_positions_standard_mode,
                false, false);
    }

    public static void setPositionsStandardMode(boolean standardMode) {
        sm().putBooleanSetting(R.string.pref_data_positions_standard_mode,
                standardMode, false);
    }

    /**
     * Falls back to the tab id "custom" when none has been saved.
     */
    public static String getPositionsTabId() {
        return sm().getStringSetting("positions_tab_id",
                "custom", false);
    }

    public static void setPositionsTabId(String tabId) {
        sm().putStringSetting("positions_tab_id",
                tabId, false);
    }

    public static boolean isWatchListsStandardMode() {
        return sm().getBooleanSetting(R.string.pref_data_watchlist_standard_mode,
                false, false);
    }

    public static void setWatchListsStandardMode(boolean standardMode) {
        sm().putBooleanSetting(R.string.pref_data_watchlist_standard_mode,
                standardMode, false);
    }

    public static boolean shouldDisplayBidAsk() {
        return sm().getBooleanSetting(R.string.pref_data_display_bid_ask,
                true, false);
    }

    public static boolean allowDisplayTopBalance() {
        return sm().getBooleanSetting(R.string.pref_data_allow_top_balance,
                false, false);
    }

    public static boolean getDisplayTopBalance() {
        return sm().getBooleanSetting(R.string.pref_data_display_top_balance,
                false, false);
    }

    public static void setDisplayTopBalance(boolean isDisplayTopBalance) {
        sm().putBooleanSetting(R.string.pref_data_display_top_balance,
                isDisplayTopBalance, false);
    }

    public static boolean getQuotesCondensed() {
        return sm().getBooleanSetting(R.string.pref_data_quotes_condensed,
                false, false);
    }

    public static void setQuotesCondensed(boolean condensed) {
        sm()
                .putBooleanSetting(R.string.pref_data_quotes_condensed,
                        condensed, false);
    }

    /**
     * The fallback is null, so callers must handle the case where no list has been saved yet.
     */
    public static String getQuotesLastList() {
        return sm().getStringSetting(R.string.pref_data_quotes_last_list,
                null, false);
    }

    public static void setQuotesLastList(String last) {
        sm().putStringSetting(R.string.pref_data_quotes_last_list,
                last, false);
    }

    /**
     * Integer and long settings are read and written without the trailing boolean argument that
     * the string and boolean accessors pass.
     */
    public static int getQuotesLastColumn(int defaultValue) {
        return sm().getIntegerSetting(
                R.string.pref_data_quotes_last_column, defaultValue);
    }

    public static void setQuotesLastColumn(int lastColumn) {
        sm().putIntegerSetting(R.string.pref_data_quotes_last_column,
                lastColumn);
    }

    public static int getOrderStatusFilter(int defaultValue) {
        return sm().getIntegerSetting(R.string.pref_data_order_status_filter,
                defaultValue);
    }

    public static void setOrderStatusFilter(int orderStatusFilter) {
        sm().putIntegerSetting(R.string.pref_data_order_status_filter,
                orderStatusFilter);
    }

    public static int getOrderTypeFilter(int defaultValue) {
        return sm().getIntegerSetting(R.string.pref_data_order_type_filter,
                defaultValue);
    }

    public static void setOrderTypeFilter(int orderTypeFilter) {
        sm().putIntegerSetting(R.string.pref_data_order_type_filter,
                orderTypeFilter);
    }

    public static int getOrderDateFilter(int defaultValue) {
        return sm().getIntegerSetting(R.string.pref_data_order_date_filter,
                defaultValue);
    }

    public static void setOrderDateFilter(int dateFilter) {
        sm().putIntegerSetting(
                R.string.pref_data_order_date_filter, dateFilter);
    }

    public static int getHistoryDateFilter(int defaultValue) {
        return sm().getIntegerSetting(R.string.pref_data_history_date_filter,
                defaultValue);
    }

    public static void setHistoryDateFilter(int dateFilter) {
        sm().putIntegerSetting(
                R.string.pref_data_history_date_filter, dateFilter);
    }

    public static int getHistoryTypeFilter(int defaultValue) {
        return sm().getIntegerSetting(R.string.pref_data_history_type_filter,
                defaultValue);
    }

    public static void setHistoryTypeFilter(int typeFilter) {
        sm().putIntegerSetting(
                R.string.pref_data_history_type_filter, typeFilter);
    }

    /**
     * The start and end dates are stored as separate long values, so nothing here keeps the start
     * before the end.
     */
    public static long getHistoryStartDate(long defaultStartDate) {
        return sm().getLongSetting(
                R.string.pref_data_history_start_date, defaultStartDate);
    }

    public static void setHistoryStartDate(long startDate) {
        sm().putLongSetting(R.string.pref_data_history_start_date,
                startDate);
    }

    public static long getHistoryEndDate(long defaultEndDate) {
        return sm().getLongSetting(
                R.string.pref_data_history_end_date, defaultEndDate);
    }

    public static void setHistoryEndDate(long endDate) {
        sm()
                .putLongSetting(R.string.pref_data_history_end_date, endDate);
    }

    public static boolean isShowStatementsConfirm() {
        return sm().getBooleanSetting(
                R.string.pref_data_show_statements_confirm, true, false);
    }

    public static void setShowStatementsConfirm(boolean show) {
        sm().putBooleanSetting(
                R.string.pref_data_show_statements_confirm, show, false);
    }

    /**
     * Unlike the other accessors, this pair is instance methods, so calling them needs an
     * AccountSettings object.
     */
    public boolean showACATSDialog() {
        return sm().getBooleanSetting(R.string.pref_data_show_acats_confirm,
                true, false);
    }

    public void setShowACATSDialog(boolean show) {
        sm().putBooleanSetting(R.string.pref_data_show_acats_confirm, show,
                false);
    }

    public static boolean isCashSweepsEnabled() {
        return sm().getBooleanSetting(R.string.pref_data_history_cash_sweeps,
                true, false);
    }

    public static void setCashSweepsEnabled(boolean enabled) {
        sm().putBooleanSetting(R.string.pref_data_history_cash_sweeps, enabled,
                false);
    }

    /**
     * The strike quantity is kept as a string, with a default of "4".
     */
    public static String getTradeStrikeQuantity() {
        return sm().getStringSetting(
                R.string.pref_data_trade_strike_quantity, "4", false);
    }

    public static void setTradeStrikeQuantity(String quantity) {
        sm().putStringSetting(
                R.string.pref_data_trade_strike_quantity, quantity, false);
    }

    /**
     * The two alert flags have getters only here, and both default to false.
     */
    public static boolean isPriceAlertsEnabled() {
        return sm().getBooleanSetting(R.string.pref_notification_price_alerts,
                false, false);
    }

    public static boolean isMarginCallAlertsEnabled() {
        return sm().getBooleanSetting(R.string.pref_notification_margin_calls,
                false, false);
    }

}
