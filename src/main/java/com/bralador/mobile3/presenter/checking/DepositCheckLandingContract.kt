package com.bralador.mobile3.presenter.checking

import com.bralador.mobile3.base.Contract

/**
 * Landing screen contract. The view needs nothing beyond Contract.View, and the presenter only
 * reports the two button clicks.
 */
interface DepositCheckLandingContract : Contract {

    interface View : Contract.View {
    }

    interface Presenter : Contract.Presenter<Contract.View> {

        /**
         * Called when the New Deposit button on the Check landing screen is clicked.
         */
        fun onNewDepositClicked()

        /**
         * Called when the Pending Deposits button on the Deposit landing screen is clicked.
         */
        fun onPendingDepositClicked()
    }
}
