/*
 * Keeps an account picker list and the shared account manager in step, both ways. When more than
 * one account exists, the list has an extra combined entry at position 0, so real accounts sit one
 * position later. applyAccountToManager turns a picked position into a selected account or
 * combined mode and may post an AccountChangeEvent. updateAccountSelection does the reverse,
 * giving the view the position of the manager's current choice. The presenter is registered on the
 * subscription manager between attachView and dropView, and only in that window does it receive
 * balance events.
 */
package com.bralador.mobile3.presenter.dashboard

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.SubscriptionManager
import com.bralador.mobile.event.ApismBalancesEvent
import com.bralador.mobile.events.AccountChangeEvent
import com.bralador.mobile.events.LoginEvent
import com.bralador.mobile.model.LoginSession
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract

open class AccountPickerPresenter(val accountManager: AccountManager = Base.getAccountManager(),
                                  val subscriptionManager: SubscriptionManager = Base.getSubscriptionManager())
    : BasePresenter<AccountPickerContract.View>(), AccountPickerContract.Presenter {

    /**
     * Last account this presenter applied or read back; null means combined mode or nothing chosen
     * yet.
     */
    private var account: LoginSession.Account? = null

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        subscriptionManager.subscribe(this)
        if (accountManager.selectedAccount != null) {
            this.view?.setSelectedAccount(updateAccountSelection())
        }
    }

    override fun dropView() {
        super.dropView()
        subscriptionManager.unsubscribe(this)
    }


    /**
     * The elvis returns Unit so the expression body still type-checks when no view is attached.
     */
    @Subscribe
    fun onBalanceChange(event: ApismBalancesEvent) = view?.updateBalances() ?: Unit

    override fun onLogin(event: LoginEvent) {
        view?.setSelectedAccount(updateAccountSelection())
    }

    /**
     * True when a combined entry is shown at position 0, which shifts every account index by one.
     */
    private fun handleCombinedAccounts() = accountManager.accounts.size > 1

    fun applyAccountToManager(position: Int) {
        if (accountManager.accounts.isEmpty()) return // logged out before the delayed pick ran: no account to apply
        val oldAccount = account
        val oldAccountManagerAccount = accountManager.selectedAccount
        account = when {
            // Position 3 with three accounts maps to accounts[2]; position 0 falls to the next
            // branch and means combined.
            handleCombinedAccounts() && position > 0 -> accountManager.getAccountById(accountManager.accounts[position - 1].id)
            handleCombinedAccounts() -> null
            else -> accountManager.getAccountById(accountManager.accounts[position].id)
        }
        applyAccount()
        postAccountChangeEvent(oldAccount, oldAccountManagerAccount, account)
    }

    private fun applyAccount() {
        if (account != null) {
            accountManager.selectedAccount = account
        } else if (handleCombinedAccounts()) {
            accountManager.isCombinedAccounts = true
        }
    }

    private fun postAccountChangeEvent(oldAccount: LoginSession.Account?, oldAccountManagerAccount: LoginSession.Account,
                               newAccount: LoginSession.Account?) {
        // An event is posted in two cases only: moving from a chosen account to combined, or a
        // first pick that matches the manager's previous selection.
        if (newAccount == null && oldAccount != null) {
            Base.postEvent(AccountChangeEvent(newAccount, oldAccount))
        } else if (newAccount != null && oldAccount == null && oldAccountManagerAccount.equals(newAccount)) {
            Base.postEvent(AccountChangeEvent(newAccount, oldAccount))
        }
    }

    fun updateAccountSelection(): Int {
        account = if (accountManager.isCombinedAccounts) {
            null
        } else {
            accountManager.selectedAccount
        }

        val position = accountManager.accounts.indexOf(account)
        return when {
            // A missing account, including null in combined mode, gives -1 and maps to 0. With
            // three accounts, accounts[1] becomes position 2.
            position < 0 -> 0
            handleCombinedAccounts() -> position + 1
            else -> position
        }
    }

}
