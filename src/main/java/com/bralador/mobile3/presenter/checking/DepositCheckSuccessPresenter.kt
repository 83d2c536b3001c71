/*
 * Presenter for the deposit-submitted screen that reports a page view on attach and forwards each
 * button to the parent deposit presenter, which performs the navigation.
 */
package com.bralador.mobile3.presenter.checking

import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract

class DepositCheckSuccessPresenter: BasePresenter<DepositCheckSuccessContract.View>(),
                                    DepositCheckSuccessContract.Presenter {

    private companion object {
        private const val ANALYTICS_TAG_SCREEN_LOAD = "android:phone:more:deposit_submitted"
    }

    /**
     * Must be set by the creator; while it is null all three button handlers do nothing.
     */
    var parentPresenter: DepositCheckPresenter? = null

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        view.reportAnalyticsPageView(ANALYTICS_TAG_SCREEN_LOAD)
    }

    override fun onDoneButtonClicked() {
        parentPresenter?.returnToRootScreen()
    }

    override fun onAccountHistoryClicked() {
        parentPresenter?.navigateToAccountHistory()
    }

    override fun onPendingChecksClicked() {
        parentPresenter?.onPendingDepositClicked()
    }
}
