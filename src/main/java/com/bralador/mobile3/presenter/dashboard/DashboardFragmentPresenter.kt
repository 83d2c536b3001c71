/*
 * Adds all dashboard modules to the view after login and removes them all on logout, calling the
 * base handlers first each time. Expand and collapse are left to the individual module presenters,
 * so here they do nothing and the state tag is empty.
 */
package com.bralador.mobile3.presenter.dashboard

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.Base
import com.bralador.mobile.events.LoginEvent
import com.bralador.mobile.events.LogoutEvent
import com.bralador.mobile3.base.BasePresenter

/**
 * Generic presenter for dashboard views
 */
open class DashboardFragmentPresenter : BasePresenter<DashboardFragmentContract.View>(),
        DashboardFragmentContract.Presenter<DashboardFragmentContract.View> {

    @Subscribe
    override fun onLogin(event: LoginEvent) {
        super.onLogin(event)
        addDashboardModules()
    }

    @Subscribe
    override fun onLogout(event: LogoutEvent) {
        super.onLogout(event)
        view?.removeAllModules()
    }

    /**
     * Rechecks the account manager instead of trusting the event, so modules are added only when
     * it reports a logged-in user.
     */
    private fun addDashboardModules() {
        if (Base.getAccountManager().isLoggedIn) {
            view?.addAllDashboardModules()
        }
    }

    override fun onExpandCollapseClicked(isExpanded: Boolean) {
        // do nothing
        // this is implemented by the individual dashboard modules
    }

    /**
     * Returns an empty tag because the generic dashboard has no module state of its own.
     */
    override fun getModuleStateTag(isExpanded: Boolean): String {
        return ""
    }
}
