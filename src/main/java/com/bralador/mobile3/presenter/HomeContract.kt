package com.bralador.mobile3.presenter

import com.bralador.mobile.event.ApismBalancesEvent
import com.bralador.mobile.event.PreferenceChangeEvent
import com.bralador.mobile.events.AccountChangeEvent
import com.bralador.mobile.events.LoginEvent
import com.bralador.mobile.events.LogoutEvent
import com.bralador.mobile3.base.Contract

interface HomeContract : Contract {

    interface View : Contract.View {
        /**
         *  Updates the balance value shown in the view
         */
        fun updateBalanceValue()
        /**
         *  Updates UI components after login
         */
        fun handleOnLoginEvent(event: LoginEvent)

        /**
         * Updates UI components after logout.
         */
        fun handleOnLogoutEvent(event: LogoutEvent)

        /**
         * Called when a preference has changed
         */
        fun onViewPreferenceChange(event: PreferenceChangeEvent)
    }

    /**
     * Account and balance changes both only refresh the balance; the event itself is not passed on
     * to the view.
     */
    interface Presenter : Contract.Presenter<Contract.View> {
        fun onAccountChange(event: AccountChangeEvent)
        fun onBalanceChange(event: ApismBalancesEvent)
        /**
         * The event is passed to View.onViewPreferenceChange unchanged.
         */
        fun onPreferenceChange(event: PreferenceChangeEvent)
    }
}
