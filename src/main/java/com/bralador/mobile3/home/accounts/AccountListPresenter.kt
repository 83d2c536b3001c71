/*
 * Turns account balances into a screen model and pushes it to the attached view. attachView
 * fetches the AccountManager and, when the user is logged in, builds and displays the model; login
 * and each ApismBalancesEvent repeat the same build-and-display path. generateUIModel combines
 * ApismBalances lookups for the header and for each account, and displayAccountUI picks the multi-
 * or single-account layout from that model. Click handlers update the selected account where
 * needed and ask the view to open detail or definitions flows. attachView must run before any
 * other call, because accountManager is only assigned there.
 */
package com.bralador.mobile3.home.accounts

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.event.ApismBalancesEvent
import com.bralador.mobile.events.LoginEvent
import com.bralador.mobile.model.ApismBalances
import com.bralador.mobile3.R
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.presenter.balances.DefinitionsContract

open class AccountListPresenter :
    BasePresenter<AccountListContract.View>(), AccountListContract.Presenter {

    private companion object {
        /**
         * Used as the change colour whenever no account value is available.
         */
        const val FALLBACK_CHANGE_COLOR = R.color.textPrimary
    }

    /**
     * Assigned only in attachView, so reading it earlier throws because it is lateinit.
     */
    lateinit var accountManager: AccountManager

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        accountManager = Base.getAccountManager()
        if (accountManager.isLoggedIn()) {
            displayAccountUI(generateUIModel())
        }
    }

    override fun onLogin(event: LoginEvent) {
        super.onLogin(event)
        displayAccountUI(generateUIModel())
    }

    /**
     * Rebuilds the whole model from current balances rather than applying only the change.
     */
    @Subscribe
    fun onBalanceChange(event: ApismBalancesEvent) {
        displayAccountUI(generateUIModel())
    }

    private fun generateUIModel(): AccountUIModel {
        // Header figures come from a lookup with no account id; missing values become empty
        // strings and the fallback colour.
        val accountView = ApismBalances.getAccountView(null, isMultiAccount())
        val accountValue = accountView?.accountValue
        val value = accountValue?.value ?: ""
        val change = accountValue?.change ?: ""
        val colorChange = accountValue?.colorChange ?: FALLBACK_CHANGE_COLOR
        val accounts = accountManager.accounts
        // One row per account, each looked up by its own id with the multi-account flag set to
        // false.
        val models = accounts.map { account ->
            val accountView = ApismBalances.getAccountView(account.id, false)
            val accountValue = accountView?.accountValue
            AccountModel(
                account.id,
                account.displayName,
                accountValue?.value ?: "",
                accountValue?.change ?: "",
                accountValue?.colorChange ?: FALLBACK_CHANGE_COLOR
            )
        }
        val multiAccount = isMultiAccount()
        val selectedAccount = accountManager.getSelectedAccount()
        // The selected account's id is what the single-account layout receives.
        return AccountUIModel(value, change, colorChange, multiAccount, models, selectedAccount.id)
    }

    fun displayAccountUI(accountUIModel: AccountUIModel) {
        if (accountUIModel.isMultiAccount) {
            view?.showMultiAccountUI()
            view?.hideSingleAccountUI()
            view?.populateAccountList(accountUIModel.accountList)
        } else {
            view?.hideMultiAccountUI()
            view?.showSingleAccountUI(accountUIModel.accountId)
        }
        // The header is filled in both layouts.
        view?.populateHeader(accountUIModel)
    }

    override fun onAccountHeaderClicked() {
        if (isMultiAccount()) {
            // An empty id selects the combined view of all accounts
            accountManager.setSelectedAccount("")
            view?.openCombinedAccountDetailsFlow()
        } else {
            view?.openAccountDetailsFlow(0)
        }
    }

    override fun onAccountClicked(accountModel: AccountModel) {
        accountManager.setSelectedAccount(accountModel.accountId)
        view?.openAccountDetailsFlow(0)
    }

    fun isMultiAccount(): Boolean {
        // One account gives false and two give true; zero accounts also count as single.
        return accountManager.accounts.size > 1
    }

    override fun onBalancesClicked() {
        view?.openAccountDetailsFlow(0)
    }

    override fun onDefinitionsClicked() {
        // Picks the combined layout for several accounts, otherwise margin or cash by the selected
        // account.
        if (isMultiAccount()) {
            view?.openDefinitionsFlow(
                DefinitionsContract.DefinitionViewsLayout.COMBINED_ACCOUNT
            )
        } else {
            if (accountManager.isSelectedAccountMargin()) {
                view?.openDefinitionsFlow(
                    DefinitionsContract.DefinitionViewsLayout.SINGLE_MARGIN_CASH_ACCOUNT
                )
            } else if (accountManager.isSelectedAccountMargin.not()) {
                view?.openDefinitionsFlow(
                    DefinitionsContract.DefinitionViewsLayout.SINGLE_CASH_ACCOUNT
                )
            }
        }
    }

    override fun onDocumentsClicked() {
        view?.openAccountDetailsFlow(4)
    }

    override fun onHistoryClicked() {
        view?.openAccountDetailsFlow(3)
    }

    override fun onOrdersClicked() {
        view?.openAccountDetailsFlow(2)
    }

    override fun onPositionsClicked() {
        view?.openAccountDetailsFlow(1)
    }
}
