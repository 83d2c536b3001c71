/*
 * Forwards bus events to the home view: each method marked with Guava's @Subscribe gets an
 * account, balance, preference, login or logout event and passes it on to the attached view. Every
 * call goes through view?, so an event that arrives with no view attached changes nothing on
 * screen.
 */
package com.bralador.mobile3.presenter

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.event.ApismBalancesEvent
import com.bralador.mobile.event.PreferenceChangeEvent
import com.bralador.mobile.events.AccountChangeEvent
import com.bralador.mobile.events.LoginEvent
import com.bralador.mobile.events.LogoutEvent
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract

open class HomePresenter : BasePresenter<HomeContract.View>(), HomeContract.Presenter {

    override fun attachView(view: Contract.View) {
        super.attachView(view)
    }

    override fun dropView() {
        super.dropView()
    }

    @Subscribe
    override fun onAccountChange(event: AccountChangeEvent) {
        view?.updateBalanceValue()
    }

    @Subscribe
    override fun onBalanceChange(event: ApismBalancesEvent) {
        view?.updateBalanceValue()
    }

    @Subscribe
    override fun onPreferenceChange(event: PreferenceChangeEvent) {
        view?.onViewPreferenceChange(event)
    }

    @Subscribe
    override fun onLogin(event: LoginEvent) {
        // The base presenter handles the event first, so the view is updated only after that
        // handling has run.
        super.onLogin(event)
        view?.handleOnLoginEvent(event)
    }

    @Subscribe
    override fun onLogout(event: LogoutEvent) {
        super.onLogout(event)
        view?.handleOnLogoutEvent(event)
    }
}
