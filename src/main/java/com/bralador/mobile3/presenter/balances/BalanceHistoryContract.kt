/*
 * Declares the contract between the balance history view and its presenter, plus the settings
 * keys, content-definition keys, comparison index symbols and analytics tag prefixes they share.
 */
package com.bralador.mobile3.presenter.balances

import com.bralador.mobile3.base.Contract
import com.bralador.xplat.core.BalanceHistoryItem
import com.bralador.xplat.core.BalanceHistoryRange

import java.util.ArrayList

interface BalanceHistoryContract : Contract {
	interface View : Contract.View {
		fun openChartDisclaimerDialog()
		fun populate(data: ArrayList<BalanceHistoryItem>, range: BalanceHistoryRange)
		fun populateIndexChart(symbol: String)
		fun uncheckAllIndices()
		fun setSelectedTimeFrame(range: BalanceHistoryRange)
		fun setSelectedIndexSymbol(symbol: String)
		fun openDepositCheckActivity()
		fun openTransferActivity()
		fun showOrHideHistoryData(show: Boolean)
		fun sendAnalyticsTag(tag: String)
		fun showComparisonErrorView()
		fun showHideChartComparisonView()
	}

	interface Presenter : Contract.Presenter<Contract.View> {
		/**
		 * Returns nothing; the presenter uses it to open the chart disclaimer dialog when no index
		 * preference key is stored.
		 */
		fun hasPreferenceForChartIndex()
		fun getBalanceHistoryDefinitions(): String
		fun getBalanceHistoryIndexDisclaimer(): String
		fun getDataForSelectedTimeFrame(range: BalanceHistoryRange)
		fun removeComparisonChart()
		fun getDataForSelectedIndexSymbol(indexSymbol: String)
		fun depositCheck()
		fun transferFunds()
		fun showHideTable(show: Boolean)
		fun isTableExpanded(): Boolean
	}

	enum class INDICES(val symbol: String) {
		/**
		 * The backslash escapes the dollar sign, so Kotlin stores a literal dollar sign rather
		 * than starting a string template.
		 */
		DOW_JONES("\$DJI"),
		NASDAQ("\$COMPX"),
		SP500("\$SPX.X");
	}

	companion object {
		const val BALANCE_HISTORY_DATA_IS_EXPANDED = "BALANCE_HISTORY_DATA_IS_EXPANDED"
		const val KEY_CONTENT_CHART_DEFINITION = "balance_history_chart_definition"
		const val KEY_CONTENT_CHART_DISCLAIMER = "chart_comparison_disclaimer"
		const val BALANCE_HISTORY_CHART_TIME = "BALANCE_HISTORY_CHART_TIME"
		/**
		 * This is not const because it is computed from the enum's toString. The presenter parses
		 * this string back with UtilHelper.getRangeFromString when no range has been saved.
		 */
		val balanceChartDefaultValue = BalanceHistoryRange.ONE_YEAR.toString()

		// Analytics
		const val ANALYTICS_TAG_BASE_GENERAL = "accounts:balances:history"
		const val ANALYTICS_TAG_CHART_COMPARISON = "accounts:balances:chartcomparison:"
		const val ANALYTICS_TAG_TABLE = "accounts:balance history:table:"
	}
}
