/*
 * Drives the balance history screen. Attaching a view restores the saved time frame and comparison
 * index into it, then requests history and balance definitions. Responses arrive through
 * @Subscribe handlers, which either populate the view or cache definition text for the getters.
 * The settings manager holds the shared state: time-frame and index changes are written there
 * first and re-read when data is requested, and the table's expanded flag is stored there too.
 */
package com.bralador.mobile3.presenter.balances

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.SettingsManager
import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile.api.impl.XplatApiImpl
import com.bralador.mobile.events.AccountChangeEvent
import com.bralador.mobile.events.BalanceHistoryResponseEvent
import com.bralador.mobile.tdachart.event.ComparisonChartErrorEvent
import com.bralador.mobile3.R
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.presenter.UtilHelper
import com.bralador.xplat.core.BalanceHistoryRange
import com.bralador.xplat.core.BalancesDefinitionsResponse

/**
 * Presenter class for Balance History. Encapsulates business logic.
 *
 * @property isCombined Indicates whether in combined mode or not.
 */
open class BalanceHistoryPresenter constructor(var isCombined: Boolean) :
	BasePresenter<BalanceHistoryContract.View>(),
	BalanceHistoryContract.Presenter {

	private val sm: SettingsManager = Base.getSettingsManager()
	/**
	 * This is public and reassignable; getHistoryData reads the login state, the combined flag and
	 * the selected account from it on every call.
	 */
	var accountManager: AccountManager = Base.getAccountManager()
	/**
	 * Both texts stay empty until a definitions response without an error arrives.
	 */
	private var chartDefinitions = ""
	private var chartIndexDisclaimer = ""

	override fun attachView(v: Contract.View) {
		super.attachView(v)
		val range: BalanceHistoryRange = UtilHelper.getRangeFromString(
			sm.getStringSetting(BalanceHistoryContract.BALANCE_HISTORY_CHART_TIME, BalanceHistoryContract.balanceChartDefaultValue, false)
		)
		// The selector is set before any data is requested, so it matches the range that
		// getHistoryData will read from the same setting.
		view?.setSelectedTimeFrame(range)
		val indexSymbol: String = Base.getSettingsManager().getStringSetting(R.string.pref_chart_selected_index_symbol, "", false)
		// An empty stored symbol means no comparison index, and removeComparisonChart clears the
		// choice by storing an empty one.
		if (indexSymbol.isNotEmpty()) {
			view?.setSelectedIndexSymbol(indexSymbol)
		} else {
			view?.uncheckAllIndices()
		}
		getHistoryData()
	}

	private fun getHistoryData() {
		// When logged out, nothing is requested, neither history nor definitions.
		if (accountManager.isLoggedIn) {
			val url: String = sm.getStringSetting(BalanceHistoryContract.BALANCE_HISTORY_CHART_TIME, BalanceHistoryContract.balanceChartDefaultValue, false)
			val range = UtilHelper.getRangeFromString(url)
			// Combined accounts request history with a null account id. Otherwise, a missing
			// selected account skips the history request, but definitions are still fetched.
			if (accountManager.isCombinedAccounts) {
				val api = XplatApiImpl()
				api.getBalanceHistory(null, range)
			} else {
				accountManager.selectedAccount?.let { account ->
					val api = XplatApiImpl()
					api.getBalanceHistory(account.id, range)
				}
			}
			// Request the balance definitions as well.
			val apiFactory = ApiFactory.getInstance()
			apiFactory.getContentServerApi().getBalancesDefinitions()
		}
	}

	@Subscribe
	private fun onBalanceHistoryResponse(event: BalanceHistoryResponseEvent) {
		// A null response leaves the view unchanged; an error or an empty history list shows the
		// error state instead of the chart.
		event.response?.let { response ->
			if (response.error == null && response.history.size != 0) {
				view?.populate(response.history, response.range)
			} else {
				view?.displayErrorState()
			}
		}
	}

	@Subscribe
	fun onComparisonChartErrorResponse(event: ComparisonChartErrorEvent) {
		view?.showComparisonErrorView()
	}

	@Subscribe
	fun onAccountChange(event: AccountChangeEvent) {
		getHistoryData()
	}

	override fun getDataForSelectedTimeFrame(range: BalanceHistoryRange) {
		// The range is saved before fetching because getHistoryData reads it from settings, not
		// from this parameter.
		sm.putStringSetting(BalanceHistoryContract.BALANCE_HISTORY_CHART_TIME, range.toString(), false)
		getHistoryData()
	}

	/**
	 * Store the selected index symbol and populate the comparison chart.
	 * @param indexSymbol Index symbol.
	 */
	override fun getDataForSelectedIndexSymbol(indexSymbol: String) {
		// Store the selection in settings.
		sm.putStringSetting(R.string.pref_chart_selected_index_symbol, indexSymbol, false)
		getComparisonData(indexSymbol)
	}

	/**
	 * If removing comparison chart, also should remove preference.
	 * Only needed if a symbol is stored.
	 */
	override fun removeComparisonChart() {
		val selectedIndexSymbol: String = Base.getSettingsManager().getStringSetting(R.string.pref_chart_selected_index_symbol, "", false)
		// Only a stored, non-empty symbol triggers a reset, which writes an empty symbol and calls
		// populateIndexChart with it.
		if (selectedIndexSymbol.isNotEmpty()) {
			// Reset the comparison symbol preference by storing an empty symbol.
			getDataForSelectedIndexSymbol("")
		}
	}

	@Subscribe
	fun onDefinitionsReceived(balancesDefinitionsResponse: BalancesDefinitionsResponse) {
		if (balancesDefinitionsResponse.error == null) {
			val balancesDefinitions = balancesDefinitionsResponse.balancesDefinitions
			// The !! operators throw NullPointerException if balancesDefinitions is null or either
			// key has no definition.
			chartDefinitions = balancesDefinitions!!.definitions[BalanceHistoryContract.KEY_CONTENT_CHART_DEFINITION]?.definition!!
			chartIndexDisclaimer = balancesDefinitions.definitions[BalanceHistoryContract.KEY_CONTENT_CHART_DISCLAIMER]?.definition!!
		}
	}

	/**
	 * While the chart index preference does not exist yet,
	 * show the disclaimer dialog.
	 */
	override fun hasPreferenceForChartIndex() {
		// hasPreference takes the key string, so the resource id used elsewhere is resolved to its
		// text here.
		val key: String = Base.getContext().getString(R.string.pref_chart_selected_index_symbol)
		val hasPreferenceKey = sm.hasPreference(key, false)
		if (!hasPreferenceKey) {
			view?.openChartDisclaimerDialog()
		}
	}

	override fun getBalanceHistoryDefinitions(): String {
		return chartDefinitions
	}

	override fun getBalanceHistoryIndexDisclaimer(): String {
		return chartIndexDisclaimer
	}

	private fun getComparisonData(indexSymbol: String) {
		view?.populateIndexChart(indexSymbol)
	}

	override fun depositCheck() {
		view?.openDepositCheckActivity()
	}

	override fun transferFunds() {
		view?.openTransferActivity()
	}

	override fun showHideTable(show: Boolean) {
		view?.showOrHideHistoryData(show)
		// For example, show = true sends "accounts:balance history:table:expand".
		view?.sendAnalyticsTag(BalanceHistoryContract.ANALYTICS_TAG_TABLE + if (show) "expand" else "collapse")
		sm.putBooleanSetting(BalanceHistoryContract.BALANCE_HISTORY_DATA_IS_EXPANDED, show, false)
	}

	override fun isTableExpanded(): Boolean {
		// This defaults to true, so the table starts expanded until the user collapses it.
		return sm.getBooleanSetting(BalanceHistoryContract.BALANCE_HISTORY_DATA_IS_EXPANDED, true, false)
	}
}
