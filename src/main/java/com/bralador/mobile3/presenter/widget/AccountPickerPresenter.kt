/*
 * Keeps the picker's row and the account manager's selected account in step. On attach or login,
 * the view gets the manager and the row from updateAccountSelection. A pick goes through
 * applyAccountToManager, which maps the row to an account, updates the manager and may post an
 * AccountChangeEvent. When the combined row applies, row 0 is combined and real accounts shift
 * down one.
 */
package com.bralador.mobile3.presenter.widget

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.events.AccountChangeEvent
import com.bralador.mobile.events.LoginEvent
import com.bralador.mobile.model.LoginSession
import com.bralador.mobile.util.StaticWrapper
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract

open class AccountPickerPresenter(private val showCombinedAccounts: Boolean,
                                  private val analyticsTagPrefix: String,
                                  private val accountManager: AccountManager = Base.getAccountManager(),
                                  private val staticWrapper: StaticWrapper = Base.getStaticWrapper()) :
        BasePresenter<AccountPickerContract.View>(), AccountPickerContract.Presenter {
    /**
     * Last account chosen through the picker; null means the combined entry or no match.
     */
    private var account: LoginSession.Account? = null

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        this.view?.setAccountManager(accountManager)
        if (accountManager.selectedAccount != null) {
            this.view?.setSelectedAccount(updateAccountSelection())
        }
    }

    override fun onLogin(event: LoginEvent) {
        view?.run {
            setAccountManager(accountManager)
            setSelectedAccount(updateAccountSelection())
        }
    }

    /**
     * True only with combined display enabled and at least two accounts, so a lone account gets no
     * combined row.
     */
    private fun handleCombinedAccounts() =
            showCombinedAccounts && accountManager.accounts.size > 1

    fun applyAccountToManager(position: Int) {
        val oldAccount = account
        val oldManagerAccount = accountManager.selectedAccount
        // When combined accounts are shown, position 0 is the combined entry
        account = when {
            // Example: with three accounts, position 2 maps to accounts[1], while position 0
            // leaves account null for the combined entry.
            handleCombinedAccounts() && position > 0 ->
                accountManager.getAccountById(accountManager.accounts[position - 1].id)
            handleCombinedAccounts() -> null
            else -> accountManager.getAccountById(accountManager.accounts[position].id)
        }
        applyAccount()
        postAccountChangeEvent(oldAccount, oldManagerAccount, account)
    }

    /**
     * A non-null account becomes the manager's selection; otherwise combined mode is set only when
     * the combined row applies, else the manager is left unchanged.
     */
    private fun applyAccount() = account?.let {
        accountManager.selectedAccount = account
    } ?: if (handleCombinedAccounts()) {
        accountManager.isCombinedAccounts = true
    } else {
    }

    fun postAccountChangeEvent(oldAccount: LoginSession.Account?,
                               oldAccountManagerAccount: LoginSession.Account?,
                               newAccount: LoginSession.Account?) {
        // Posts only when moving from an account to null, or from null to the account the manager
        // already held.
        if (newAccount == null && oldAccount != null) {
            staticWrapper.postEvent(AccountChangeEvent(newAccount, oldAccount))
        } else if (newAccount != null && oldAccount == null && oldAccountManagerAccount == newAccount) {
            staticWrapper.postEvent(AccountChangeEvent(newAccount, oldAccount))
        }
    }

    @Subscribe
    fun onAccountChange(event: AccountChangeEvent) {
        view?.reportAnalyticsPageView(analyticsTagPrefix + AccountPickerContract.ANALYTICS_ACCOUNT_SWITCH)
    }

    fun updateAccountSelection(): Int {
        account =
                if (accountManager.isCombinedAccounts) null
                else accountManager.selectedAccount
        // Example: manager on accounts[1] with the combined row gives index 1, then row 2;
        // combined mode yields -1, which is clamped to row 0.
        var selected = accountManager.accounts.indexOf(account)
        if (selected < 0) {
            selected = 0
        } else if (handleCombinedAccounts()) {
            selected++
        }

        return selected
    }

}
