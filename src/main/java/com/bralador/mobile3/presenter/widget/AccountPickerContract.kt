/*
 * Defines the account picker's view and presenter roles: the view receives an account manager and
 * a selected row position, and the companion holds the switch analytics label.
 */
package com.bralador.mobile3.presenter.widget

import com.bralador.mobile.AccountManager
import com.bralador.mobile3.base.Contract

interface AccountPickerContract : Contract {

    interface View : Contract.View {
        fun setAccountManager(accountManager: AccountManager)
        fun setSelectedAccount(position: Int)
    }

    interface Presenter : Contract.Presenter<Contract.View>

    companion object {
        const val ANALYTICS_ACCOUNT_SWITCH = "switch accounts"
    }

}
