/*
 * Presenter for the check-deposit flow that turns user actions into navigation calls on its
 * attached view and holds no state beyond the view kept by the base class. Each call goes through
 * the nullable view, so a call made while no view is attached does nothing and returns null. On
 * attach it reads the login state from the shared account manager and pushes it to the view. Child
 * presenters, such as the success screen's, call its navigation methods to move the flow on.
 */
package com.bralador.mobile3.presenter.checking

import com.bralador.mobile.Base
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import java.io.File

class DepositCheckPresenter: BasePresenter<DepositCheckContract.View>(), DepositCheckContract.Presenter {

    override fun openBackCheckCapture(isManualMode: Boolean) {
        // The back side passes the caller's manual-mode choice through, while the front side below
        // always opens in non-manual mode.
        view?.openCheckCapture(DepositCheckContract.CheckCaptureSide.BACK, isManualMode)
    }

    override fun openFrontCheckCapture() {
        view?.openCheckCapture(DepositCheckContract.CheckCaptureSide.FRONT, false)
    }

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        val accountManager = Base.getAccountManager()
        // Uses the attach parameter rather than the nullable property, so the login state reaches
        // the view right after attaching.
        view.updateViewLoginState(accountManager.isLoggedIn)
    }

    override fun onFirstLoad() = view?.openLandingScreen()

    override fun goToChecksGuidelines() = view?.openChecksGuidelines()

    /**
     * Each contribution type maps to its own learn-more screen.
     */
    override fun openIraLearnMore(contributionType: DepositCheckFormContract.ContributionType) {
        when(contributionType) {
            DepositCheckFormContract.ContributionType.CurrentYear -> view?.openLearnMoreCurrentYear()
            DepositCheckFormContract.ContributionType.PriorYear -> view?.openLearnMorePriorYear()
            DepositCheckFormContract.ContributionType.Rollover -> view?.openLearnMore60DayRollover()
        }
    }

    override fun openLearnMore() = view?.openLearnMore()

    override fun openTermsAndAgreement(file: File) = view?.openTermsAndAgreement(file)

    override fun onNewDepositClicked() = view?.openNewDepositFlow()

    override fun onPendingDepositClicked() = view?.openPendingDepositScreen()

    override fun returnToRootScreen() = view?.returnToRootScreen()

    override fun navigateToSuccessScreen(accountName: String?, depositAmount: String?) =
        view?.openSuccessScreen(accountName, depositAmount)

    override fun navigateToAccountHistory() = view?.openAccountHistory()
}
