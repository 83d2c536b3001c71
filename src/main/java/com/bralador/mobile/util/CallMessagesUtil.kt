package com.bralador.mobile.util

import com.bralador.xplat.core.XplatCoreLib

/**
 * Call message texts, taken from the server through the xplat core when available, otherwise from
 * built-in defaults.
 */
object CallMessagesUtil {
    /**
     * Returns null when there is no xplat core or no accountsApi, and passes through whatever
     * getDayTradingInfo returns for the key.
     */
    private fun getCallMessagesServerContent(key: String): String? {
        val xplatCore = XplatCoreLib.getXplatCore()
        return if (xplatCore != null) {
            xplatCore.accountsApi?.getDayTradingInfo(key)
        } else {
            null
        }
    }

    /**
     * Each constant pairs a server lookup key with the default text used when the server gives
     * null. Titles and definitions come in pairs, and the keys must match the server's names
     * exactly.
     */
    enum class CallMessage constructor(private val key: String, private val defaultValue: String) {
        /**
         * The key text is what the server is asked for, so renaming a constant is harmless but
         * changing its key string changes the lookup.
         */
        CASH_DEBIT_CALL_TITLE("cash_call_title", "Cash Debit Call"),
        CASH_DEBIT_CALL_DEFINITION(
            "cash_call_definition",
            "A call that is generated when an executed order exceeds your cash account's balance " +
                    "or when an administrative fee greater than your cash account's balance is charged. " +
                    "You can meet the call by depositing funds, selling stock, or transferring shares."
        ),
        MAINTENANCE_CALL_TITLE("maintenance_call_title", "Maintenance Call"),
        MAINTENANCE_CALL_DEFINITION(
            "maintenance_call_definition",
            "A call that is generated when your account value drops below our maintenance requirements " +
                    "due to changes in the market value of a security or when you exceed your buying power. " +
                    "Maintenance calls can be met by depositing funds, selling stock, or depositing securities. " +
                    "TD Ameritrade may forcibly liquidate all or part of your account without prior notice, " +
                    "regardless of your intent to satisfy a margin call, in order to protect your interests or ours."
        ),
        POTENTIAL_MAINTENANCE_CALL_TITLE("potential_maintenance_call_title", "Potential Maintenance Call"),
        POTENTIAL_MAINTENANCE_CALL_DEFINITION(
            "potential_maintenance_call_definition",
            "A call that may require action if your account goes into a call. Your account will go into a " +
                    "maintenance call if its value drops below our maintenance requirements due to changes " +
                    "in the market value of a security or when you exceed your buying power. You can meet " +
                    "the maintenance call by depositing funds, selling stock, or depositing securities. " +
                    "In a call, TD Ameritrade may forcibly liquidate all or part of your account without prior " +
                    "notice, regardless of your intent to satisfy a margin call, in order to protect your " +
                    "interests or ours."
        ),
        REGULATION_CALL_TITLE("regulation_call_title", "Regulation T (Reg T) Call"),
        REGULATION_CALL_DEFINITION(
            "regulation_call_definition",
            "A call that is generated when the initial equity for the purchase of a security is " +
                    "below the minimum required by the Federal Reserve Board. Reg T calls can be met " +
                    "by depositing funds, marginable securities, or liquidating fully paid securities. " +
                    "TD Ameritrade may forcibly liquidate all or part of your account without prior notice, " +
                    "regardless of your intent to satisfy a margin call, in order to protect your interests or ours."
        ),
        POTENTIAL_REGULATION_CALL_TITLE("potential_regulation_call_title", "Potential Regulation T (Reg T) Call"),
        POTENTIAL_REGULATION_CALL_DEFINITION(
            "potential_regulation_call_definition",
            "A call that may require action if your account goes into a call. Your account will go into a Reg T call " +
                    "if the initial equity for the purchase of a security is below the minimum required by the Federal Reserve Board. " +
                    "If your account goes into a Reg T call, you can meet it by depositing funds, marginable securities, or liquidating " +
                    "fully paid securities. In a call, TD Ameritrade may forcibly liquidate all or part of your account without prior notice, " +
                    "regardless of your intent to satisfy a margin call, in order to protect your interests or ours."
        ),
        DAY_TRADE_BUYING_POWER_CALL_TITLE("day_trade_buying_power_call_title", "Day-Trade Buying Power Call"),
        DAY_TRADE_BUYING_POWER_CALL_DEFINITION(
            "day_trade_buying_power_call_definition",
            "A call that is generated if the day-trade buying power is overspent and round-tripped in your account. You can meet the call by " +
                    "depositing cash or fully paid securities or by selling nonmarginable securities held prior to the violation."
        ),
        POTENTIAL_DAY_TRADE_BUYING_POWER_CALL_TITLE("potential_day_trade_buying_power_call_title", "Potential Day-Trade Buying Power Call"),
        POTENTIAL_DAY_TRADE_BUYING_POWER_CALL_DEFINITION(
            "potential_day_trade_buying_power_call_definition",
            "A call that may require action if the day-trade buying power is overspent and round-tripped. " +
                    "If your account goes into a call, there could be restrictions on day-trade buying power unless " +
                    "the call is met. You can meet the call by depositing cash or fully paid securities or by selling " +
                    "nonmarginable securities held prior to the violation. Stocks held overnight and liquidated during " +
                    "the trading day may be able to be used against any negative day-trade buying power."
        ),
        /**
         * These two keys don't follow the "_call_title"/"_call_definition" pattern of the others.
         * They are used exactly as written.
         */
        DAY_TRADING_CALL_TITLE("day_trading_title", "Day Trading Warning"),
        /**
         * Paragraphs are separated by "\n\n" so they show as separate blocks.
         */
        DAY_TRADING_CALL_DEFINITION(
            "day_trading_warning",
            "Any account that executes four round-trip orders in a rolling five business days shows a pattern of day trading.\n\n" +
                    "A round trip occurs when you buy and sell (or sell short and buy to cover) the same stock or options position during the same trading day.\n\n" +
                    "If you have been flagged as a pattern day trader, you will need at least $25,000 in total account value at the start of " +
                    "the day before you can day trade.\n\nTotal account value is based on the amount from the previous close."
        ),
        DAY_EQUITY_CALL_TITLE("day_trade_minimum_equity_call_title", "Day-Trade Minimum Equity Call"),
        DAY_EQUITY_CALL_DEFINITION(
            "day_trade_minimum_equity_call_definition",
            "A call that is generated if your account has been identified as a pattern day-trading " +
                    "account and has less than $25,000 equity. The call can be met by depositing funds or securities."
        );

        companion object {
            /**
             * The server is asked on every call, with no caching. Only null falls back to the
             * default, so an empty string from the server is shown as empty.
             */
            fun getValue(msg: CallMessage): String {
                return CallMessagesUtil.getCallMessagesServerContent(msg.key) ?: msg.defaultValue
            }

            @get:JvmName("value")
            val CallMessage.value: String
                get() = getValue(this)
        }
    }
}
