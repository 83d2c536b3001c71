/*
 * Pairs a view and a presenter for the account list screen. The presenter takes user clicks, and
 * the view exposes rendering and navigation calls. The presenter is typed against the base
 * Contract.View, not against this View.
 */
package com.bralador.mobile3.home.accounts

import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.presenter.balances.DefinitionsContract

interface AccountListContract : Contract {
    interface View : Contract.View {
        fun populateHeader(accountUIModel: AccountUIModel)
        fun populateAccountList(accounts: List<AccountModel>)
        fun openDefinitionsFlow(viewsLayout: DefinitionsContract.DefinitionViewsLayout)
        fun openAccountDetailsFlow(tabIndex: Int)
        fun openCombinedAccountDetailsFlow()
        /**
         * The single-account and multi-account UIs each have a show call and a hide call, so the
         * caller chooses which mode to display.
         */
        fun showSingleAccountUI(accountId: String)
        fun showMultiAccountUI()
        fun hideSingleAccountUI()
        fun hideMultiAccountUI()
    }

    interface Presenter : Contract.Presenter<Contract.View> {
        fun onAccountHeaderClicked()
        fun onAccountClicked(accountModel: AccountModel)
        fun onBalancesClicked()
        fun onPositionsClicked()
        fun onOrdersClicked()
        fun onDocumentsClicked()
        fun onDefinitionsClicked()
        fun onHistoryClicked()
    }
}
