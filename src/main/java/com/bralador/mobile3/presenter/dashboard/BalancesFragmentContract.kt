/*
 * Defines the balances dashboard contract on top of the dashboard fragment contract. Its view
 * draws a balance history chart for a range, can overlay a comparison index chart, and shows
 * totals, net change or a zero-balance state. Its presenter reads and writes the expanded state,
 * loads data for a chosen index symbol and returns disclaimer and definition text. The nested enum
 * lists the comparison index symbols, and the companion object holds content keys and analytics
 * tags.
 */
package com.bralador.mobile3.presenter.dashboard

import com.bralador.mobile3.base.Contract
import com.bralador.xplat.core.BalanceHistoryItem
import com.bralador.xplat.core.BalanceHistoryRange

import java.util.ArrayList

interface BalancesFragmentContract : DashboardFragmentContract {

    interface View : DashboardFragmentContract.View {
        fun getChartDataIfVisible()
        fun displayChartErrorState()
        fun openChartDisclaimerDialog()
        fun drawChart(data: ArrayList<BalanceHistoryItem>, range: BalanceHistoryRange)
        fun clearCrossHair()
        fun populateIndexChart(symbol: String)
        fun uncheckAllIndices()
        fun showComparisonErrorView()

        fun setSelectedTimeFrame(range: BalanceHistoryRange)
        fun setSelectedIndexSymbol(symbol: String)
        fun openAccountDetails(accountId: String?, isCombinedAccounts: Boolean)
        fun sendBalanceHistoryChartAnalytics()
        fun showHideChartComparisonView()
        fun showHideChart()
        fun populateAccountBalanceDetails(total: String?, netChange: String?, changeColor: Int)
        fun showZeroBalanceView(noBalance: Boolean)
    }

    interface Presenter : DashboardFragmentContract.Presenter<Contract.View> {
        fun getExpanded(): Boolean
        fun putExpanded(isExpanded: Boolean)
        fun hasPreferenceForChartIndex()
        fun getBalanceHistoryIndexDisclaimer(): String?
        fun getBalanceHistoryDefinitions(): String?
        fun getDataForSelectedIndexSymbol(indexSymbol: String)
        fun removeComparisonChart()
    }

    /**
     * Each constant holds its symbol string, and the backslash escapes the dollar sign so Kotlin
     * keeps it as a literal character instead of starting a string template.
     */
    enum class INDICES(val symbol: String) {
        DOW_JONES("\$DJI"),
        NASDAQ("\$COMPX"),
        SP500("\$SPX.X")
    }

    /**
     * It declares only clearCrossHair, so an implementer need not provide the rest of View.
     */
    interface ScrollListener {
        fun clearCrossHair()
    }

    /**
     * The tag bases end with a colon, ready for a suffix such as the action strings that follow.
     */
    companion object {
        const val KEY_CONTENT_CHART_DEFINITION = "balance_history_chart_definition"
        const val KEY_CONTENT_CHART_DISCLAIMER = "chart_comparison_disclaimer"
        const val ANALYTICS_TAG_CHART_COMPARISON = "dashboard:balances:chartcomparison:"
        const val ANALYTICS_TAG_BALANCE_HISTORY_CHART = "dashboard:balance history:chart:"
        const val ANALYTICS_TAG_BASE_GENERAL = "general:mobile dash:bal:"
        const val ANALYTICS_TAG_BASE_PERSONALIZATION = "personalization:mobile dash:bal:"
        const val ANALYTICS_DEPOSIT_CHECK = "deposit check"
        const val ANALYTICS_TRANSFER_FUNDS = "transfer funds"
    }

}
