package com.bralador.mobile3.trade

import android.content.Context
import com.bralador.mobile.Base
import com.bralador.mobile.model.ApismBalances
import com.bralador.mobile.model.balances.Call
import com.bralador.mobile3.activities.MessagesDefinitionActivity
import com.bralador.xplat.core.XplatCoreLib

/**
 * Every value is read from server content on each access; a bundled constant is used only when the
 * lookup returns null.
 */
object PatternDayTradingUtil {

    private const val KEY_CONTENT_DIALOG_TITLE = "day_trading_title"
    private const val CONTENT_DIALOG_TITLE_VALUE = "Day Trading Warning"
    private const val KEY_CONTENT_LEARN_MORE = "day_trading_warning"
    private const val CONTENT_LEARN_MORE_VALUE = "Any account that executes four round-trip orders in a rolling five business days shows a pattern of day trading.\n" +
            "\n" +
            "A round trip occurs when you buy and sell (or sell short and buy to cover) the same stock or options position during the same trading day.\n" +
            "\n" +
            "If you have been flagged as a pattern day trader, you will need at least $25,000 in total account value at the start of the day before you can day trade.\n" +
            "\n" +
            "Total account value is based on the amount from the previous close."
    private const val KEY_CONTENT_REVIEW_TRADE_WARNING = "trade_ticket_message"
    private const val KEY_RULES_LIQUIDATION_AMOUNT = "liquidation_amount"

    private const val ROUND_TRIP_1 = "If you place 3 more round-trip orders within 5 business days, you need at least $25,000 in total account value at the start of the day before you can day trade."
    private const val ROUND_TRIP_2 = "If you place 2 more round-trip orders within 5 business days, you need at least $25,000 in total account value at the start of the day before you can day trade."
    private const val ROUND_TRIP_3 = "If you place 1 more round-trip order within 5 business days, you need at least $25,000 in total account value at the start of the day before you can day trade."

    private const val KEY_RULES_ROUND_TRIP_LOWER_LIMIT = "roundtrip_lower_limit"
    private const val KEY_RULES_ROUND_TRIP_UPPER_LIMIT = "roundtrip_upper_limit"

    /**
     * Null when the core instance or its accounts API is absent, or the key has no entry; callers
     * supply the fallback.
     */
    private fun getPatternDayServerContent(key: String): String? {
        return XplatCoreLib.getXplatCore()
            ?.accountsApi
            ?.getDayTradingInfo(key)
    }

    /**
     * Gets the text shown in the day trading info dialog
     */
    val learnMoreText: String
        get() {
            return getPatternDayServerContent(KEY_CONTENT_LEARN_MORE)
                ?: CONTENT_LEARN_MORE_VALUE
        }

    /**
     * Gets the liquidation rule amount
     */
    val liquidationRuleAmount: Double
        get() {
            return getPatternDayServerContent(KEY_RULES_LIQUIDATION_AMOUNT)
                ?.toDouble()
                ?: 30000.0
        }

    /**
     * gets the message for the round trip dialog given a certain amount of roundTrips
     * @param currentRoundTripCount this is the # of round trips the user is on
     */
    fun getRoundTripDialogMessage(currentRoundTripCount: Int): String {
        // The count itself is the content key, e.g. count 2 looks up "2". Without server text,
        // counts 1 to 3 get bundled wording and any other count gets an empty string.
        return getPatternDayServerContent(currentRoundTripCount.toString())
            ?: getDefaultRoundTripValue(currentRoundTripCount)
    }

    /**
     * Gets the title for the round trip dialog
     */
    val roundTripDialogTitle: String
        get() {
            return getPatternDayServerContent(KEY_CONTENT_DIALOG_TITLE)
                ?: CONTENT_DIALOG_TITLE_VALUE
        }

    /**
     * Shows the round trip title and the learn more text on the definition screen.
     */
    fun showRoundTripDialog(context: Context) {
        context.startActivity(MessagesDefinitionActivity.createIntent(context, roundTripDialogTitle, learnMoreText))
    }

    /**
     * Returns the lower limit for the round trips
     */
    val roundTripLowerLimit: Int
        get() {
            // As with the liquidation amount, a non-integer server value throws instead of falling
            // back.
            return getPatternDayServerContent(KEY_RULES_ROUND_TRIP_LOWER_LIMIT)
                ?.toInt()
                ?: 2
        }

    /**
     * Returns the upper limit for the round trips
     */
    val roundTripUpperLimit: Int
        get() {
            return getPatternDayServerContent(KEY_RULES_ROUND_TRIP_UPPER_LIMIT)
                ?.toInt()
                ?: 4
        }

    /**
     * Returns whether the call is a day trading call, matched by its title.
     */
    fun isCallPDT(call: Call): Boolean {
        // Uses the same key and fallback as roundTripDialogTitle, so a call matches only while its
        // title equals the current dialog title.
        return call.title == (getPatternDayServerContent(KEY_CONTENT_DIALOG_TITLE)
            ?: CONTENT_DIALOG_TITLE_VALUE)
    }

    /**
     * function to determine if the account has PDT calls and the round trip
     * count is at least the lower limit and below the upper limit.
     */
    fun shouldShowTradeReviewRoundTripWarning() : Boolean {
        val accountId = Base.getAccountManager().selectedAccount.id
        val currentRoundTrips = ApismBalances.getRoundTripsCount(accountId)
        // With the default limits 2 and 4, this is true only for counts 2 and 3.
        return (doesAccountHavePDTCalls(accountId)
                && (currentRoundTrips >= roundTripLowerLimit)
                && (currentRoundTrips < roundTripUpperLimit))
    }

    /**
     * function to determine if the round trip count == upper limit of
     * round trips - 1.
     */
    fun shouldShowRoundTripDialog() : Boolean {
        val accountId = Base.getAccountManager().selectedAccount.id
        val currentRoundTrips = ApismBalances.getRoundTripsCount(accountId)
        // With the default upper limit 4, this is true only at count 3, which also falls inside
        // the trade review warning range.
        return (doesAccountHavePDTCalls(accountId)
                && (currentRoundTrips == roundTripUpperLimit - 1))
    }

    /**
     * Returns if the account has any PDT calls.
     */
    private fun doesAccountHavePDTCalls(accountId: String) : Boolean {
        // A missing account view or calls list counts as having no PDT calls.
        return ApismBalances.getAccountView(accountId, false)
            ?.calls?.filter { isCallPDT(it) }?.isNotEmpty() ?: false
    }

    private fun getDefaultRoundTripValue(numTrades: Int) : String {
        // Each text states 4 minus the count as the remaining orders, e.g. count 1 gives 3 more.
        // This matches the default upper limit, not a server-supplied one.
        return when (numTrades) {
            1 -> ROUND_TRIP_1
            2 -> ROUND_TRIP_2
            3 -> ROUND_TRIP_3
            else -> ""
        }
    }

    /**
     * No bundled fallback here; null means the server has no text.
     */
    fun getTradeReviewWarning(): String? {
        return getPatternDayServerContent(KEY_CONTENT_REVIEW_TRADE_WARNING)
    }
}
