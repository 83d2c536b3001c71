package com.bralador.mobile3.presenter.checking

import com.bralador.mobile3.base.Contract
import java.io.File
import kotlin.Unit

/**
 * Contract for the check deposit flow. Its View performs the navigation that the flow's child
 * screens ask for.
 */
interface DepositCheckContract : Contract {

    interface View : Contract.View {

        /**
         * Set the view's title.
         */
        fun setTitle(title: String)

        /**
         * Return the user to the Root screen of the flow.
         */
        fun returnToRootScreen()

        /**
         * Open the check capture screen for the given side.
         */
        fun openCheckCapture(side: CheckCaptureSide, isManualMode: Boolean)

        /**
         * Open the Learn More screen which describes how this feature works.
         */
        fun openLearnMore()

        /**
         * Show the pending deposits landing screen.
         */
        fun openPendingDepositScreen()

        /**
         * Open the Checks Guidelines screen.
         */
        fun openChecksGuidelines()

        /**
         * Open the success check deposit screen.
         */
        fun openSuccessScreen(accountName: String?, depositAmount: String?)

        /**
         * Reset the flow to be a new check
         */
        fun openNewDepositFlow()

        /**
         * Opens the check agreement pdf from the file path.
         */
        fun openTermsAndAgreement(file: File)

        /**
         * Show the General IRA screens.
         */
        fun openLearnMorePriorYear()
        /**
         * Learn More screens for current-year and 60-day rollover IRA contributions.
         */
        fun openLearnMoreCurrentYear()
        fun openLearnMore60DayRollover()

        /**
         * Show AccountHistory preselected to Checks dropdown
         */
        fun openAccountHistory()

        /**
         * Brings user to the root landing screen.
         */
        fun openLandingScreen()
    }

    /**
     * Flow-level presenter. The navigation methods here return Unit? rather than Unit.
     */
    interface Presenter : Contract.Presenter<Contract.View> {

        /**
         * Called when the previous screen successfully loads for user.
         */
        fun onFirstLoad(): Unit?

        /**
         * Called when the New Deposit button on the Check landing screen is clicked.
         */
        fun onNewDepositClicked(): Unit?

        /**
         * Called when the Pending Deposits button on the Deposit landing screen is clicked.
         */
        fun onPendingDepositClicked(): Unit?

        /**
         * Open the front check capture screen.
         */
        fun openFrontCheckCapture(): Unit?

        /**
         * Open the back check capture screen.
         * @param isManualMode Whether the check capture is in manual mode.
         */
        fun openBackCheckCapture(isManualMode: Boolean): Unit?

        /**
         * Open the Learn More screen which describes how this feature works.
         */
        fun openLearnMore(): Unit?

        /**
         * Open the Checks Guidelines screen.
         */
        fun goToChecksGuidelines(): Unit?

        /**
         * Called when the user successfully deposits a check.
         * @param accountName The name of the account the check was deposited into.
         * @param depositAmount The amount deposited.
         */
        fun navigateToSuccessScreen(accountName: String?, depositAmount: String?): Unit?

        /**
         * Return the user to the Landing screen of the flow.
         */
        fun returnToRootScreen(): Unit?
        fun openTermsAndAgreement(file: File): Unit?

        /*
            Open Learn more for IRA contribution.
         */
        fun openIraLearnMore(contributionType: DepositCheckFormContract.ContributionType)

        /*
            Navigate to Account History, pre-selected to the checks dropdown.
         */
        fun navigateToAccountHistory(): Unit?
    }

    /**
     * Side of the check being captured.
     */
    enum class CheckCaptureSide(
        /*
            Doc type key for this side of the check.
         */
        val docType: String
    ) {
        /**
         * Each side carries its own doc type key, so the two strings must stay distinct.
         */
        BACK("CheckBack"),
        FRONT("CheckFront")
    }

    companion object {
        /**
         * The front (200) and back (100) request codes tell the two capture results apart and must
         * not be equal.
         */
        const val REQUEST_CODE_FRONT = 200
        const val REQUEST_CODE_BACK = 100

    }
}
