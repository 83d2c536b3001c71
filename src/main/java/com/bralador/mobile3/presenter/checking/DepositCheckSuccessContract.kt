/*
 * Defines the actions the deposit-success screen reports to its presenter; its view adds nothing
 * to the base view.
 */
package com.bralador.mobile3.presenter.checking

import com.bralador.mobile3.base.Contract

interface DepositCheckSuccessContract : Contract {
    interface Presenter : Contract.Presenter<Contract.View> {
        fun onDoneButtonClicked()
        fun onAccountHistoryClicked()
        fun onPendingChecksClicked()
    }

    interface View : Contract.View {

    }
}
