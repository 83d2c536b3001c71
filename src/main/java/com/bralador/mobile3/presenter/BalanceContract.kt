package com.bralador.mobile3.presenter

import com.bralador.mobile.model.ApismBalancesViewObject
import com.bralador.mobile3.base.Contract

interface BalanceContract : Contract {

    interface View : Contract.View {

        fun populate(balanceData: List<ApismBalancesViewObject.BalanceData>?, hasMargin: Boolean, isCombined: Boolean)

        /**
         * Opens the mobile check deposit screen
         */
        fun openDepositCheckActivity()

        /**
         * Opens the definitions screen for the given layout
         */
        fun openDefinitionsScreen(viewLayout: String)

        /**
         * Opens the cash transfer screen
         */
        fun openTransferActivity()
    }

    interface Presenter : Contract.Presenter<Contract.View> {
        /**
         * Refreshes the balances of the combined list or of the selected account
         */
        fun onRefreshClicked(isCombined: Boolean)

        /**
         * Opens the definitions screen for the given section
         */
        fun onDefinitionsClicked(viewName: String?)

        /**
         * Opens the mobile check deposit or the cash transfer screen for the given destination
         */
        fun onButtonClicked(destination: String)
    }

    companion object {


        /** Keys for saving the state of scrollable lists.  */
        const val LIST_STATE_KEY = "list_state"
        const val TRADE_ANALYTICS_PREFIX = "android:phone:trade:equity:"
        /**
         * BalancePresenter appends "combined:", "margin:" or nothing, then the link name, e.g.
         * "android:phone:accounts:balances:margin:deposit_check".
         */
        const val BALANCE_ANALYTICS_PREFIX: String = "android:phone:accounts:balances:"

        /**
         * Destinations matched by BalancePresenter.launchActivity; any other value opens no screen
         * and reports no click.
         */
        const val TAG_MOBILE_CHECK: String = "mobile_check"
        const val TAG_BANK_TRANSFER : String = "bank_transfer"

    }
}
