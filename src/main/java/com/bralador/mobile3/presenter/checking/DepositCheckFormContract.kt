package com.bralador.mobile3.presenter.checking

import com.bralador.mobile3.base.Contract
import kotlin.Unit

/**
 * Contract for the check deposit form: account, optional IRA contribution, amount, both check
 * images and terms acceptance.
 */
interface DepositCheckFormContract : Contract {

    /**
     * Only objects extend this sealed class, so a `when` over it is exhaustive without an else
     * branch. A null ContributionType stands for no selection.
     */
    sealed class ContributionType {
        object Rollover : ContributionType()
        object PriorYear : ContributionType()
        object CurrentYear : ContributionType()
    }

    /**
     * Form view. isFrontImageTaken and isBackImageTaken report the capture state that the
     * missing-image errors depend on.
     */
    interface View : Contract.View {
        /**
         * Update the visibility of the check image retake hint.
         */
        fun updateCheckImageRetakeHintVisibility(isVisible: Boolean)

        /**
         * Update the visibility of the individual check buttons.
         */
        fun updateIndividualCheckButtonVisibility(isVisible: Boolean)

        /**
         * Hide the IRA dropdown.
         */
        fun hideIraDropdown()

        /**
         * Populate the dropdown for available accounts.
         * @param accounts List of account numbers accessible by the current user.
         * @param selectedAccountIndex The index belonging to the account that should be pre-selected.
         */
        fun populateAccountDropdown(accounts: List<String>, selectedAccountIndex: Int)

        /**
         * Populate the dropdown for IRA contribution options.
         * @param iraOptions The available IRA contribution options.
         * @param iraOptionDescription The description of the selected IRA option.
         */
        fun populateIraDropdown(iraOptions: List<String>, iraOptionDescription: String)

        /**
         * Set the amount of the check.
         */
        fun populateAmountField(amount: String)

        /**
         * Set the amount of the limit hint view.
         */
        fun populateAmountFieldLimitHint(limit: String)

        /**
         * Show the disclaimer that the check has been signed.
         */
        fun showCheckSignedDisclaimer()

        /**
         * Show the IRA learn more button for when IRA is selected.
         */
        fun showIraLearnMore()

        fun showIraContributionAtMax()

        /**
         * Hide the IRA learn more button for when non IRA is selected.
         */
        fun hideIraLearnMore()

        /**
         * Shows the IRA dropdown.
         */
        fun showIraDropdown()

        /**
         * Show a dialog that indicates the user will be discarding the front and back images of their
         * check.
         */
        fun showDiscardImagesDialog()

        /**
         * Show the Required Minimum Distribution dialog.
         */
        fun showRmdDialog()

        /**
         * Shows the check deposit failed dialog with the provided reason and message.
         */
        fun showCheckDepositFailed(reason: String, message: String)

        /**
         * Shows the Missing front Check error message at the front of the check.
         */
        fun showMissingFrontCheckError()

        /**
         * Shows the Missing Back Check error message at the back of the check.
         */
        fun showMissingBackCheckError()


        /**
         * Shows the Missing Both Images error message at the front and back of the check.
         */
        fun showMissingBothImagesError()

        /**
         * Show an error message informing the user that the amount they've entered is more than
         * what is allowed for deposit.
         * @param limit The maximum amount that the user is allowed to deposit.
         */
        fun showAmountExceedsDailyLimitError(limit: String)

        /**
         * Show an error message informing the user that the amount they've entered is more than
         * what is allowed for deposit for ROLLOVER ira contribution only.
         * @param maxAmount The maximum amount that the user is allowed to deposit.
         */
        fun showAmountExceedsRolloverDailyLimitError(maxAmount: String)

        /**
         * Show an error message informing the user that the amount they've entered is more than
         * what is allowed for deposit their ira contribution.
         */
        fun showAmountExceedsRemainingContributionError()

        /**
         * Add bottom padding to the field container.
         */
        fun addFieldContainerBottomPadding()

        /**
         * Clear out the current error message on the amount field.
         */
        fun clearAmountError()

        /**
         * Shows an empty amount field error.
         */
        fun showEmptyAmountFieldError()

        /**
         * Shows the error for a missing IRA contribution type.
         */
        fun showMissingContributionTypeError()

        /**
         * Shows the error message to indicate the acceptance requirement of the Terms and Agreement
         */
        fun showTermsNotAcceptedError()

        /**
         * Show the IRA system unavailable error dialog
         */
        fun showSystemUnavailableError()

        /**
         * Show the inline message when terms and agreement is accepted
         */
        fun showTermsAcceptedMessage()

        /**
         * Hides the inline message when terms and agreement is accepted
         */
        fun hideTermsAcceptedMessage()

        /**
         * Shows loading spinner on submit button.
         */
        fun showSubmitLoadingState()

        /**
         * Hides loading spinner on submit button.
         */
        fun hideSubmitLoadingState()

        /**
         * Show the terms checkbox with the given checked state.
         */
        fun showTermsCheckBox(isChecked: Boolean)

        /*
            Populate the remaining contribution TextView for IRA
         */
        fun populateRemainingContribution(year: String, amount: String)

        fun setFormattedAmount(amount: String)

        fun hideTermsCheckbox()

        fun getContentResource(): String

        /**
         * True if the front image of the check has been taken, false otherwise.
         */
        fun isFrontImageTaken(): Boolean

        /**
         * True if the back image of the check has been taken, false otherwise.
         */
        fun isBackImageTaken(): Boolean

        /**
         * Show an error message informing the user that the IRA account is ineligible.
         */
        fun showIraAccountIsIneligible()

        /*
             Show remaining daily rollover in text view
         */
        fun populateRemainingDailyRollover(amount: String)

        /*
            Show selected account issue
         */
        fun showSelectedAccountIneligibleError()
    }

    /**
     * Form presenter. Saved state is split across two maps: saveState holds String values and
     * saveCheckImageState holds the image bytes.
     */
    interface Presenter : Contract.Presenter<Contract.View> {

        /**
         * Save state.
         */
        fun saveState(): Map<String, String?>

        /**
         * The max number of checks allowed for each account in a single day.
         */
        fun getMaxNumberChecksAllowedPerDay(): Int

        /**
         * Make the necessary state changes when the account dropdown selection changes.
         * @param accountIndex The index of the new drop down selection.
         */
        fun onAccountSelected(accountIndex: Int)

        /**
         * The selection is reported by its description string, the same form that
         * populateIraDropdown receives, not by index.
         */
        fun onIraContributionSelected(iraOptionDescription: String)

        /**
         * This action runs when the Back button of the toolbar is pressed.
         * @return True if the fragment handled the back button click action and Activity should do
         * nothing, false if the Activity should handle this action.
         */
        fun onBackButtonPressed(): Boolean

        /**
         * Called when the checks guidelines button is clicked.
         */
        fun onChecksGuidelinesClicked()

        /**
         * Called when the IRA learn more button is clicked.
         */
        fun onIraLearnMoreClicked()

        /**
         * Called when the front check is clicked.
         */
        fun onFrontCheckClicked()

        /**
         * Called when the back check is clicked.
         */
        fun onBackCheckClicked()

        /**
         * The user has set the amount.
         * @param amount The value passed to the view.
         */
        fun onDonePressedOnAmount(amount: String)

        /**
         * Called when the user has selected the "Learn More" button.
         */
        fun onLearnMoreClicked()

        /**
         * Save the front image that the user has captured.
         */
        fun onFrontImageSuccess(image: ByteArray?, isManualMode:Boolean)

        /**
         * Save the back image that the user has captured.
         */
        fun onBackImageSuccess(image: ByteArray?)

        /**
         * Called when the user has acknowledged the dialog about checks needing to be
         * signed.
         */
        fun onCheckSignedDisclaimerAcknowledged()

        /**
         * Called when the user has acknowledged the dialog about the images that are being discarded
         * when a switch is changed.
         */
        fun onDiscardImagesDialogAcknowledged()

        /**
         * Called when the user has acknowledged the dialog about Required Minimum Distribution.
         */
        fun onRMDDialogAcknowledged()

        /**
         * Submits the check deposit.
         */
        fun onSubmitClicked()

        /**
         * Called when the user has acknowledged the checking info failed error dialog.
         */
        fun onCheckingInfoFailedErrorDialogAcknowledged()

        /*
            Clears error on terms and agreement checkbox when checked.
         */
        fun onTermsAcceptedChecked(isChecked: Boolean)

        fun onAmountEntered(amount: String)

        /*
            Called when the terms and agreement link is clicked.
         */
        fun onTermsAgreementClicked(termsDirectory: String)

        /**
         * Stores work to be run once the view is resumed instead of right away.
         */
        fun setWorkToPerformWhenResumed(work: () -> Unit)

        /**
         * Images are kept apart from saveState because they are byte arrays. The map is keyed by
         * CheckImageStateKeys.
         */
        fun saveCheckImageState(): Map<String, ByteArray?>

        /**
         * Expects the maps produced by saveState and saveCheckImageState.
         */
        fun restoreState(savedState: Map<String, String>, savedCheckImageState: Map<String, ByteArray>)
    }

    /**
     * Enum containing unique identifiers for each value that must be saved to the state bundle.
     */
    enum class SavedStateKeys(val key: String) {
        /**
         * Keys of the saveState map. Renaming one loses any value saved under the old key.
         */
        ACCOUNT_DROPDOWN("account"),
        IRA_DROPDOWN("ira"),
        AGREEMENT_TOGGLE("agreement")
    }

    /**
     * Keys of the saveCheckImageState map, one for each side of the check.
     */
    enum class CheckImageStateKeys(val key: String){
        FRONT_CHECK("front_check"),
        BACK_CHECK("back_check")
    }
}
