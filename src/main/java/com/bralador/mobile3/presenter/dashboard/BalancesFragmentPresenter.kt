/*
 * Drives the dashboard balances module: attaching a view loads the balance summary from the
 * account manager and restores the saved comparison index, and balance, balance-error and
 * account-change events rerun that same summary load. History for the combined or selected account
 * is requested with a range kept in settings, and the response event either draws the chart or
 * shows its error state. Definition texts from the content server are cached in two fields that
 * stay empty until a successful response arrives. Settings also hold the expanded state and the
 * selected index symbol.
 */
package com.bralador.mobile3.presenter.dashboard

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile.api.impl.XplatApiImpl
import com.bralador.mobile.event.ApismBalancesEvent
import com.bralador.mobile.event.BalanceErrorEvent
import com.bralador.mobile.events.AccountChangeEvent
import com.bralador.mobile.events.BalanceHistoryResponseEvent
import com.bralador.mobile.model.ApismBalances
import com.bralador.mobile.model.ApismBalancesViewObject
import com.bralador.mobile.tdachart.event.ComparisonChartErrorEvent
import com.bralador.mobile3.R
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.presenter.UtilHelper
import com.bralador.mobile3.presenter.balances.BalanceHistoryContract
import com.bralador.xplat.core.BalanceHistoryRange
import com.bralador.xplat.core.BalancesDefinitionsResponse

class BalancesFragmentPresenter : BasePresenter<BalancesFragmentContract.View>(), BalancesFragmentContract.Presenter {

    val accountManager: AccountManager = Base.getAccountManager()
    private val sm = Base.getSettingsManager()

    /**
     * Copied from the account manager on every getBalanceDetails call.
     */
    var hasBalanceError = false
    /**
     * Read through getBalanceHistoryDefinitions; unchanged when a definitions response carries an
     * error.
     */
    private var chartDefinitions: String = ""
    private var chartIndexDisclaimer: String = ""


    override fun getExpanded(): Boolean {
        // Defaults to true, so the module starts expanded when nothing is saved.
        return Base.getSettingsManager().getBooleanSetting(R.string.pref_dashboard_balances, true, false)
    }

    override fun putExpanded(isExpanded: Boolean) {
        Base.getSettingsManager().putBooleanSetting(R.string.pref_dashboard_balances, isExpanded, false)
    }

    /**
     * expanded is the state before the click: true sets the view collapsed and sends "minimize
     * module".
     */
    override fun onExpandCollapseClicked(expanded: Boolean) {

        view?.setExpandCollapseState(!expanded)

        if (expanded) {
            view?.sendAnalyticsTag("minimize module")
        } else {
            view?.sendAnalyticsTag("maximize module")
        }
    }

    override fun getModuleStateTag(isExpanded: Boolean): String {
        return if (isExpanded) "max" else "min"
    }

    /**
     * The summary loads first. An empty saved symbol means no comparison index, so every index
     * choice is cleared.
     */
    override fun attachView(v: Contract.View) {
        super.attachView(v)
        getBalanceDetails()

        val index = Base.getSettingsManager().getStringSetting(R.string.pref_chart_selected_index_symbol, "", false)
        if (index.isNotEmpty()) {
            view?.setSelectedIndexSymbol(index)
        } else {
            view?.uncheckAllIndices()
        }
    }

    /**
     * Acts only when an index is saved; it stores an empty symbol and has the view populate with
     * it.
     */
    override fun removeComparisonChart() {
        val index = Base.getSettingsManager().getStringSetting(R.string.pref_chart_selected_index_symbol, "", false)
        if (index.isNotEmpty()) {
            getDataForSelectedIndexSymbol("")
        }
    }

    /**
     * Does nothing when logged out. Combined accounts pass a null id. With neither combined nor
     * selected account, no history is requested, but the time frame and definitions still are.
     * Neither call's result is used here; the subscribers below handle both responses.
     */
    fun getHistoryData() {
        if (accountManager.isLoggedIn) {
            // Falls back to the contract default when no range was saved.
            val defaultRange = sm.getStringSetting("BALANCE_HISTORY_CHART_TIME", BalanceHistoryContract.balanceChartDefaultValue, false)
            val selectedRange = UtilHelper.getRangeFromString(defaultRange)
            if (accountManager.isCombinedAccounts) {
                XplatApiImpl().getBalanceHistory(null, selectedRange)
            } else if (accountManager.selectedAccount != null) {
                XplatApiImpl().getBalanceHistory(accountManager.selectedAccount.id, selectedRange)
            }
            view?.setSelectedTimeFrame(selectedRange)
            ApiFactory.getInstance().contentServerApi.getBalancesDefinitions()
        }
    }

    @Subscribe
    private fun onBalanceHistoryResponse(balanceHistoryResponseEvent: BalanceHistoryResponseEvent) {
        val response = balanceHistoryResponseEvent.response
        if (response != null) {
            // A null response is ignored; an error or an empty history shows the chart error
            // state.
            if (response.error != null || response.history.size == 0) {
                view?.displayChartErrorState()
            } else {
                view?.drawChart(response.history, response.range)
            }
        }
    }

    @Subscribe
    fun onComparisonChartErrorResponse(comparisonChartErrorEvent: ComparisonChartErrorEvent) {
        view?.showComparisonErrorView()
    }

    override fun getDataForSelectedIndexSymbol(indexSymbol: String) {
        // The symbol is saved before the view populates, so later reads of the setting see the new
        // one.
        sm.putStringSetting(R.string.pref_chart_selected_index_symbol, indexSymbol, false)
        getComparisonData(indexSymbol)
    }

    private fun getComparisonData(indexSymbol: String) {
        view?.populateIndexChart(indexSymbol)
    }

    /**
     * The error flag takes precedence. With neither combined nor a selected account, nothing is
     * populated.
     */
    private fun getBalanceDetails() {
        hasBalanceError = accountManager.hasBalanceError
        if (hasBalanceError) {
            view?.displayErrorState()
        } else {
            // This local shadows the presenter's view property inside the else branch.
            var view: ApismBalancesViewObject.AccountView? = null

            if (accountManager.isCombinedAccounts) {
                view = ApismBalances.getAccountView(null, true)
            } else if (accountManager.selectedAccount != null) {
                view = ApismBalances.getAccountView(accountManager.selectedAccount.id, false)
            }

            if (view != null) {
                val vo = view.accountValue
                populateBalanceDetails(vo.value, vo.change, vo.colorChange)
            }
        }
    }

    fun populateBalanceDetails(currentTotal: String?, currentChange: String?, changeColor: Int) {
        view?.populateAccountBalanceDetails(currentTotal, currentChange, changeColor)

        // Zero is detected by comparing the formatted total with the exact text "$0.00". Only a
        // nonzero total asks the view for chart data.
        val isZeroBalance = currentTotal == "$0.00"

        view?.showZeroBalanceView(isZeroBalance)
        if (!isZeroBalance) {
            view?.getChartDataIfVisible()
        }
    }

    fun onBalancesClicked() {
        // Stays null for combined accounts or when no account is selected.
        var accountId: String? = null
        if (!accountManager.isCombinedAccounts) {
            val selectedAccount = accountManager.selectedAccount
            if (selectedAccount != null) {
                accountId = selectedAccount.id
            }
        }
        view?.openAccountDetails(accountId, accountManager.isCombinedAccounts)
        view?.sendAnalyticsTag("deeplink")
    }

    fun onBalanceHistoryChartClicked() {
        view?.sendBalanceHistoryChartAnalytics()
        view?.showHideChart()
    }

    fun getDataForSelectedTimeFrame(newSelectedBalanceHistoryRange: BalanceHistoryRange) {
        // getHistoryData reads this setting back, so the toString output must parse through
        // UtilHelper.getRangeFromString.
        sm.putStringSetting("BALANCE_HISTORY_CHART_TIME", newSelectedBalanceHistoryRange.toString(), false)
        getHistoryData()
    }

    fun getSelectedTimeFrameFromSettings(): BalanceHistoryRange {
        return UtilHelper.getRangeFromString(sm.getStringSetting("BALANCE_HISTORY_CHART_TIME", BalanceHistoryContract.balanceChartDefaultValue, false))
    }

    @Subscribe
    fun onBalanceChange(apismBalancesEvent: ApismBalancesEvent) {
        // All three of these events rerun the same summary load so the shown values follow the
        // account manager.
        getBalanceDetails()
    }

    @Subscribe
    fun onBalanceError(balanceErrorEvent: BalanceErrorEvent) {
        getBalanceDetails()
    }

    @Subscribe
    fun onAccountChange(accountChangeEvent: AccountChangeEvent) {
        getBalanceDetails()
    }

    @Subscribe
    fun onDefinitionsReceived(balancesDefinitionsResponse: BalancesDefinitionsResponse) {
        if (balancesDefinitionsResponse.error == null) {
            // Expects both keys to be present with non-null definitions on a response without an
            // error.
            chartDefinitions = balancesDefinitionsResponse.balancesDefinitions!!.definitions["balance_history_chart_definition"]?.definition!!
            chartIndexDisclaimer = balancesDefinitionsResponse.balancesDefinitions!!.definitions["chart_comparison_disclaimer"]?.definition!!
        }
    }

    /**
     * Returns nothing. It opens the disclaimer dialog only when settings hold no entry for the
     * index-symbol key.
     */
    override fun hasPreferenceForChartIndex() {
        val pref = Base.getContext().getString(R.string.pref_chart_selected_index_symbol)
        if (!sm.hasPreference(pref, false)) {
            view?.openChartDisclaimerDialog()
        }
    }

    override fun getBalanceHistoryDefinitions(): String {
        return chartDefinitions
    }

    override fun getBalanceHistoryIndexDisclaimer(): String {
        return chartIndexDisclaimer
    }
}
