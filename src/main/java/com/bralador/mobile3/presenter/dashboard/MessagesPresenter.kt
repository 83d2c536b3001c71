/*
 * Drives the dashboard messages module, which lists margin calls, client-verification accounts and
 * a transition-hub entry for a logged-in user. Attaching a view, a balances event or a qualifying
 * account change runs getBalanceCalls. That method reads calls, filters verification accounts by
 * tranche block date, sends margin-call analytics, rebuilds the message list and shows or hides
 * the module. Expanded state lives in settings under pref_dashboard_messages, a key the companion
 * helper also writes.
 */
package com.bralador.mobile3.presenter.dashboard

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.Base
import com.bralador.mobile.event.ApismBalancesEvent
import com.bralador.mobile.events.AccountChangeEvent
import com.bralador.mobile.model.ApismBalances
import com.bralador.mobile.model.balances.Call
import com.bralador.mobile3.R
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.schwabTransitionHub.TransitionHubDateUtil
import com.bralador.xplat.core.CallState
import com.bralador.xplat.core.CallType

class MessagesPresenter(
        private val source : String = "Unknown"
) : BasePresenter<MessagesContract.View>(), MessagesContract.Presenter {

    enum class MessageModuleType {
        CALLS,
        CONTACT_INFO,
        TRANSITION_HUB
    }

    /**
     * Calls from the last account view read; left unchanged when the account view is null.
     */
    var mCalls: List<Call> = ArrayList()
    /**
     * Entry count from the last getMessageModulesList call; for example, 2 calls, 1 account and a
     * shown hub give 4.
     */
    var messagesCount: Int = 0

    private var cvAccounts: List<String> = ArrayList()
    var first = true

    companion object {
        /**
         * Shared by all instances and cleared after the first margin-call tag, so later refreshes
         * send none while it stays false.
         */
        var loginSessionAnalytics = true
        fun setMessageModulesMaximized(){
            // Writes true to the same key putExpanded uses, so getExpanded then reports the module
            // as expanded.
            Base.getSettingsManager().putBooleanSetting(R.string.pref_dashboard_messages, true, false)
        }
    }

    override fun onExpandCollapseClicked(isExpanded: Boolean) {
        view?.setExpandCollapseState(isExpanded)
        if (isExpanded) {
            view?.sendAnalyticsTag("minimize module")
        } else {
            view?.sendAnalyticsTag("maximize module")
        }
    }

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        getBalanceCalls()
    }

    override fun getExpanded(): Boolean {
        return Base.getSettingsManager().getBooleanSetting(R.string.pref_dashboard_messages, true, false)
    }

    override fun putExpanded(isExpanded: Boolean) {
        Base.getSettingsManager().putBooleanSetting(R.string.pref_dashboard_messages, isExpanded, false)
    }

    @Subscribe
    fun onBalanceChange(event: ApismBalancesEvent) {
        this.getBalanceCallInfo()
    }

    @Subscribe
    fun onAccountChange(event: AccountChangeEvent) {
        // Reloads on a real account switch, and in combined-accounts mode even when the account is
        // unchanged.
        if (event.account != event.oldAccount || Base.getAccountManager().isCombinedAccounts) {
            getBalanceCallInfo()
        }
    }

    private fun getBalanceCallInfo() {
        getBalanceCalls()
        view?.setViewPagerCurrentItem(0)
    }

    private fun getBalanceCalls() {
        val accountManager = Base.getAccountManager()

        // Nothing is refreshed while logged out, so the view keeps its previous visibility.
        if (accountManager.isLoggedIn) {
            val accountView = ApismBalances.getAccountView(null, true)
            if (accountView != null)
                mCalls = accountView.calls
            cvAccounts = TransitionHubDateUtil.filterCVAccountsByTrancheBlockDate(accountManager.clientVerificationAccounts)

            if (mCalls.isNotEmpty()) {
                sendMarginCallLocalyticsTag(source)
            }

            getMessageModulesList()
            view?.toggleViewVisibility(showMessagesModule())
            if (showMessagesModule()) {
                view?.setViewPagerAdapter()
                view?.sendAnalyticsTagOncePerSession("android:client contact verification:soft interrupt:presented")
            }
        }
    }

    private fun sendMarginCallLocalyticsTag(source: String) {
        if (loginSessionAnalytics) {
            val attributesMap: MutableMap<String, String> = mutableMapOf<String, String>().apply {
                this["Page"] = source
                // Every call type starts as NA, so each key is present even when there is no call
                // of that type.
                this[getLLCallType(CallType.CASH_DEBIT)] = "NA"
                this[getLLCallType(CallType.DAY_EQUITY)] = "NA"
                this[getLLCallType(CallType.PATTERN_DAY_TRADER)] = "NA"
                this[getLLCallType(CallType.DAY_TRADING)] = "NA"
                this[getLLCallType(CallType.MAINTENANCE)] = "NA"
                this[getLLCallType(CallType.REGULATION_T)] = "NA"
            }

            addMarginCalls(attributesMap)
            view?.sendMarginCallLocalyticsTag(attributesMap)
            // The profile attribute is sent only when a RegulationT call was found.
            if (attributesMap[getLLCallType(CallType.REGULATION_T)] != "NA") {
                view?.sendMarginCallLocalyticsProfileAttribute(getLLCallType(CallType.REGULATION_T))
            }
            loginSessionAnalytics = false
        }
    }

    private fun addMarginCalls(attributesMap: MutableMap<String, String>) {
        for (call in mCalls) {
            // Once a type is Actual it is not overwritten: calls of one type arriving as
            // Potential, Actual, Potential leave Actual.
            if (attributesMap[getLLCallType(call.callType)] != getLLCallState(CallState.ACTUAL)) {
                attributesMap[getLLCallType(call.callType)] = getLLCallState(call.callState)
            }
        }
    }

    /**
     * There is no else branch, so each new CallType needs a case here for the code to compile.
     */
    private fun getLLCallType(callType: CallType): String = when (callType) {
        CallType.MAINTENANCE -> {
            "Maintenance"
        }
        CallType.CASH_DEBIT -> {
            "CashDebit"
        }
        CallType.DAY_EQUITY -> {
            "DayEquity"
        }
        CallType.PATTERN_DAY_TRADER -> {
            "PatternDayTrader"
        }
        CallType.REGULATION_T -> {
            "RegulationT"
        }
        CallType.DAY_TRADING -> {
            "DayTrading"
        }
    }

    private fun getLLCallState(callState: CallState) = when (callState) {
        CallState.POTENTIAL -> {
            "Potential"
        }
        CallState.ACTUAL -> {
            "Actual"
        }
    }

    private fun showMessagesModule() = mCalls.isNotEmpty() || cvAccounts.isNotEmpty() || TransitionHubDateUtil.showTransitionHubModule()

    /**
     * Builds entries in a fixed order: each call, then each verification account, then one
     * transition entry when the hub is shown; it returns a read-only copy.
     */
    fun getMessageModulesList(): List<Pair<MessageModuleType, Any>> {
        val messageList = mutableListOf<Pair<MessageModuleType, Any>>()
        if (mCalls.isNotEmpty()) {
            messageList.addAll(mCalls.map {  Pair(MessageModuleType.CALLS, it) })
        }
        if (cvAccounts.isNotEmpty()) {
            messageList.addAll(cvAccounts.map { Pair(MessageModuleType.CONTACT_INFO, it) })
        }
        if (TransitionHubDateUtil.showTransitionHubModule()) {
            messageList.add(Pair(MessageModuleType.TRANSITION_HUB, "transition"))
        }
        messagesCount = messageList.size
        return messageList.toList()
    }

    override fun getModuleStateTag(isExpanded: Boolean): String {
        return if (isExpanded) "max" else "min"
    }
}
