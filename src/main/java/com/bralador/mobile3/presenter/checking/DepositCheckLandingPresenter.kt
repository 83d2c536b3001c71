/*
 * Presents the check deposit landing screen: it pushes the login state and a page-view tag when a
 * view attaches, and reports each button tap before handing it to parentPresenter. If
 * parentPresenter is never set, taps are only reported and nothing navigates.
 */
package com.bralador.mobile3.presenter.checking

import com.bralador.mobile.Base
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract

class DepositCheckLandingPresenter : BasePresenter<DepositCheckLandingContract.View>(), DepositCheckLandingContract.Presenter {

    /**
     * Assigned from outside; it owns the navigation for the deposit flow.
     */
    var parentPresenter: DepositCheckPresenter? = null

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        view.updateViewLoginState(Base.getAccountManager().isLoggedIn)
        view.reportAnalyticsPageView(ANALYTICS_TAG_SCREEN_LOAD)
    }

    override fun onNewDepositClicked() {
        view?.reportAnalyticsPageView(ANALYTICS_TAG_NEW_DEPOSIT)
        parentPresenter?.onNewDepositClicked()
    }

    override fun onPendingDepositClicked() {
        view?.reportAnalyticsPageView(ANALYTICS_TAG_PENDING)
        parentPresenter?.onPendingDepositClicked()
    }

    companion object {
        private const val ANALYTICS_PREFIX = "android:phone:more:deposit_check:"
        /**
         * The tags are built from the shared prefix at compile time, for example
         * "android:phone:more:deposit_check:new_deposit".
         */
        private const val ANALYTICS_TAG_SCREEN_LOAD = ANALYTICS_PREFIX + "check_deposit_landing_page"
        private const val ANALYTICS_TAG_NEW_DEPOSIT = ANALYTICS_PREFIX + "new_deposit"
        private const val ANALYTICS_TAG_PENDING = ANALYTICS_PREFIX + "pending_&_recent_deposits"
    }
}
