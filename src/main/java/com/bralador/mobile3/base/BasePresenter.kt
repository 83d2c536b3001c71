/*
 * Base presenter that holds the current view while it is attached and relays bus events to it.
 * attachView subscribes through Base and then pushes the current login state; dropView
 * unsubscribes before clearing the view. Each handler calls the view through view?., so an event
 * that arrives with no view attached changes nothing.
 */
package com.bralador.mobile3.base

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.Base
import com.bralador.mobile.event.MessageCountUpdateEvent
import com.bralador.mobile.event.LorbeLioEndSessionEvent
import com.bralador.mobile.events.LoginEvent
import com.bralador.mobile.events.LogoutEvent

open abstract class BasePresenter<V : Contract.View> : Contract.Presenter<Contract.View> {

    var view: V? = null

    @Suppress("UNCHECKED_CAST")
    override fun attachView(view: Contract.View) {
        this.view = view as V
        // Subscribing happens before the first login state is pushed, so the view gets that state
        // and then any later login or logout events.
        onViewTaken()
        this.view?.apply {
            updateViewLoginState(Base.getAccountManager().isLoggedIn)
        }
    }

    override fun dropView() {
        onViewDropped()
        this.view = null
    }

    private fun onViewTaken() {
        Base.subscribe(this)
    }

    private fun onViewDropped() {
        Base.unsubscribe(this)
    }

    @Subscribe
    override fun onMessageCountUpdate(event: MessageCountUpdateEvent) {
        view?.updateViewMessageCount()
    }

    @Subscribe
    override fun onLogin(event: LoginEvent) {
        // A failed login leaves the view's login state as it was.
        if (event.isError) {
            // do nothing for now...
        } else {
            view?.updateViewLoginState(true)
        }
    }

    @Subscribe
    override fun onLogout(event: LogoutEvent) {
        view?.updateViewLoginState(false)
    }

    @Subscribe
    override fun onScreenShareSessionEnd(event: LorbeLioEndSessionEvent) {
        view?.updateFloatingButtonVisibility()
    }

}
