/*
 * Runs the check-deposit form screen as the View half of a presenter pair: each user action
 * (spinner choice, amount edit, image tap, terms checkbox, submit) goes to a
 * DepositCheckFormPresenter whose parent is the hosting activity's presenter, and the presenter
 * calls back through the contract methods to fill fields, toggle sections and raise dialogs.
 * Dialogs are raised with a string key, and onDialogPositiveButtonClicked routes the button back
 * to the presenter by that key. Captured check images come back through onActivityResult as byte
 * arrays; each is turned into a thumbnail held in the companion object so it survives fragment
 * recreation, and the raw bytes go to the presenter. Form strings and image bytes are written to
 * and read from the saved-instance Bundle under the keys of the contract's two enums.
 */
package com.bralador.mobile3.checking

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.FormDropdownAdapter
import com.bralador.mobile3.base.NewBaseFragment
import com.bralador.mobile3.base.PresenterActivity
import com.bralador.mobile3.presenter.checking.DepositCheckContract
import com.bralador.mobile3.presenter.checking.DepositCheckFormContract
import com.bralador.mobile3.presenter.checking.DepositCheckFormPresenter
import com.bralador.mobile3.util.DarkModeUtils
import com.bralador.mobile3.util.Utils
import com.bralador.mobile3.widget.ErrorEditText

/**
 * Implements the form contract for the presenter and also listens to both spinners itself;
 * onItemSelected tells them apart by adapter.
 */
class DepositCheckFormFragment :
        NewBaseFragment<DepositCheckFormContract.Presenter>(),
        DepositCheckFormContract.View,
        AdapterView.OnItemSelectedListener {

    companion object {
        private const val ANALYTICS_TAG_SUBMIT_TUNE = "TUNE:android:phone:deposit submitted"

        /**
         * Keys passed with each dialog and returned to the onDialog callbacks; only the discard,
         * system-unavailable, front-disclaimer and RMD keys trigger presenter work on the positive
         * button, while the others, including the network-error key, lead to nothing.
         */
        private const val DIALOG_KEY_MISSING_FRONT = "missing_front"
        private const val DIALOG_KEY_MISSING_BACK = "missing_back"
        private const val DIALOG_KEY_MISSING_BOTH = "missing_both"
        private const val DIALOG_KEY_DISCARD_IMAGES = "discard_images"
        private const val DIALOG_KEY_IRA_RMD = "ira_rmd"
        private const val DIALOG_KEY_DAILY_LIMIT = "daily_limit"
        private const val DIALOG_KEY_DAILY_LIMIT_ROLLOVER = "daily_limit_rollover"
        private const val DIALOG_KEY_IRA_INELIGIBLE_ACCOUNT = "ira_ineligible_account"
        private const val DIALOG_KEY_INELIGIBLE_ACCOUNT = "ineligible_account"
        private const val DIALOG_KEY_DISCLAIMER_FRONT = "disclaimer_front"
        private const val DIALOG_KEY_IRA_AMOUNT_EXCEEDS_REMAINING = "ira_amount_exceeds_remaining"
        private const val DIALOG_KEY_IRA_AMOUNT_MAX = "ira_amount_max"
        private const val DIALOG_KEY_MISSING_TERMS = "missing_terms"
        private const val DIALOG_KEY_SYSTEM_UNAVAILABLE = "system_unavailable"
        private const val DIALOG_KEY_API_OR_NETWORK_ERROR = "api_or_network_error"
        private const val DIALOG_KEY_CONTRIBUTION_NOT_SELECTED = "contribution_not_selected"
        private const val DIALOG_KEY_DEPOSIT_FAILED = "deposit_failed"

        /**
         * Held in the companion object so the thumbnails outlive one fragment instance, such as
         * across recreation, and are shared by every instance of this class. onViewCreated redraws
         * them, and onDestroy clears them only when the fragment is being removed or its activity is finishing.
         */
        private var frontThumbnail: Bitmap? = null
        /**
         * Read by isManualMode in onActivityResult, so manual mode is possible only while both
         * thumbnails are null.
         */
        private var backThumbnail: Bitmap? = null
    }

    /**
     * Casts the host to DepositCheckActivity, so hosting this fragment in any other activity
     * throws ClassCastException here; the new form presenter reaches the activity-level presenter
     * through parentPresenter.
     */
    override fun initPresenter() {
        val activityPresenter = (requireActivity() as DepositCheckActivity).presenter
        presenter = DepositCheckFormPresenter().apply {
            parentPresenter = activityPresenter
        }
    }

    /**
     * Sets the screen title and adjusts the display flags of the shared action bar, which requires
     * the host to be a PresenterActivity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireActivity().title = getString(R.string.checking_new_deposit)
        (requireActivity() as PresenterActivity<*>).appActionBar.addDisplayFlags(1024)
        (requireActivity() as PresenterActivity<*>).appActionBar.removeDisplayFlags(1)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_deposit_check_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment is the listener for both spinners; see onItemSelected for how a selection
        // is routed.
        requireView().findViewById<Spinner>(R.id.fragment_deposit_check_form_account_spinner).onItemSelectedListener = this

        // Every text change goes to the presenter, which decides on errors and limits; the view
        // keeps no amount state of its own.
        requireView().findViewById<ErrorEditText>(R.id.fragment_deposit_check_form_amount).setTextChangeListener { newText ->
            presenter?.onAmountEntered(newText)
        }

        // The editor action (keyboard done) hands the presenter the current text, which can answer
        // with setFormattedAmount.
        requireView().findViewById<ErrorEditText>(R.id.fragment_deposit_check_form_amount).setEditorActionListener { textVal ->
            presenter?.onDonePressedOnAmount(textVal)
        }

        requireView().findViewById<ErrorEditText>(R.id.fragment_deposit_check_form_amount).setDecimalInputLimit(7, 2)

        requireView().findViewById<Spinner>(R.id.fragment_deposit_check_form_contribution_spinner).onItemSelectedListener = this

        // Listeners are registered through the AppDynamics InstrumentationCallbacks hook instead
        // of setOnClickListener directly; the behaviour of each click is only the presenter call
        // inside it.
        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById<LinearLayout>(R.id.fragment_deposit_check_form_contribution_learn_container), View.OnClickListener {
            presenter?.onIraLearnMoreClicked()
        })

        // The single first-image card and the front container both start front capture;
        // updateIndividualCheckButtonVisibility decides which of them is on screen.
        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById<CardView>(R.id.fragment_deposit_check_form_first_image_container), View.OnClickListener {
            presenter?.onFrontCheckClicked()
        })

        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById<TextView>(R.id.fragment_deposit_check_form_learn_more), View.OnClickListener {
            presenter?.onLearnMoreClicked()
        })

        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById<TextView>(R.id.fragment_deposit_check_form_guidelines), View.OnClickListener {
            presenter?.onChecksGuidelinesClicked()
        })

        // Thumbnails kept in the companion object from an earlier instance are redrawn into the
        // fresh view, so a recreated fragment shows images already taken.
        if (frontThumbnail != null) {
            setFrontThumbnail()
        }
        if (backThumbnail != null) {
            setBackThumbnail()
        }

        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById<LinearLayout>(R.id.fragment_deposit_check_form_front_container), View.OnClickListener {
            presenter?.onFrontCheckClicked()
        })

        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById<LinearLayout>(R.id.fragment_deposit_check_form_back_container), View.OnClickListener {
            presenter?.onBackCheckClicked()
        })

        // The click listener reads isChecked after the toggle, so the presenter gets the new
        // state; setting isChecked in code, as showTermsCheckBox does, does not fire this
        // listener.
        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById<AppCompatCheckBox>(R.id.fragment_deposit_check_form_terms_checkbox), View.OnClickListener {
            presenter?.onTermsAcceptedChecked((it as CheckBox).isChecked)
        })

        // Strips the alpha byte from the ARGB colour and pads to six hex digits so the string can
        // be put into HTML; for example 0xFF0000FF gives "ff", padded to "0000ff", yielding
        // "#0000ff".
        val linkTextColor = ContextCompat.getColor(requireContext(), R.color.textLink)
        val htmlColorCode = "#" + Integer.toHexString(linkTextColor and 0xFFFFFF).padStart(6, '0')
        val htmlText = getString(R.string.deposit_check_form_agreement_checkbox, htmlColorCode)
        // The agreement resource string is formatted with that colour and parsed as HTML in legacy
        // mode, so link styling in the text follows the theme colour.
        requireView().findViewById<TextView>(R.id.fragment_deposit_check_form_terms_checkbox_message).text = HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY)

        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById<TextView>(R.id.fragment_deposit_check_form_terms_checkbox_message), View.OnClickListener {
            // The presenter receives the app cache directory path together with the tap on the
            // agreement text.
            presenter?.onTermsAgreementClicked(requireContext().cacheDir.absolutePath)
        })

        val divider = requireView().findViewById<View>(R.id.fragment_deposit_check_form_contribution_divider)
        // The divider between contribution fields is shown only in dark mode and removed from
        // layout otherwise.
        divider.visibility = if (!DarkModeUtils.isDarkModeEnabled(requireContext())) View.GONE else View.VISIBLE

        // The analytics event is sent on each tap before the presenter validates, so it is
        // recorded even when submission is then rejected.
        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById<Button>(R.id.fragment_deposit_check_form_submit), View.OnClickListener {
            Tracker.track(Action(ANALYTICS_TAG_SUBMIT_TUNE, VendorType.CLICKSTREAM))
            presenter?.onSubmitClicked()
        })
    }

    /**
     * Fills the agreement content string resource's placeholder with a fixed document address.
     */
    override fun getContentResource(): String {
        return getString(R.string.deposit_check_form_agreement_worm_content, "https://www.brokerage.example/resources/pdf/terms.pdf")
    }

    /**
     * Image bytes and form strings share one Bundle, so a form key equal to an image key would let
     * the later putString replace the byte array.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Either map may be null when there is no presenter, in which case nothing is added beyond
        // the superclass state.
        val formSavedState = presenter?.saveState()
        val imageSavedStateMap = presenter?.saveCheckImageState()

        if (imageSavedStateMap != null) {
            imageSavedStateMap.entries.forEach {
                outState.putByteArray(it.key, it.value)
            }
        }

        if (formSavedState != null) {
            formSavedState.keys.forEach {
                outState.putString(it, formSavedState[it])
            }
        }
    }

    /**
     * Restore builds one map per contract enum with an entry for every key; keys missing from the
     * Bundle map to null, and the presenter must accept those nulls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            val savedPresenterState = DepositCheckFormContract.SavedStateKeys.values().associate {
                Pair(it.key, savedInstanceState.getString(it.key))
            }

            val savedImageState = DepositCheckFormContract.CheckImageStateKeys.values().associate {
                Pair(it.key, savedInstanceState.getByteArray(it.key))
            }

            presenter?.restoreState(savedPresenterState, savedImageState)
        }
    }

    /**
     * Only the account progress spinner is shown here; populateAccountDropdown is the call that
     * hides it again.
     */
    override fun displayLoadingState() {
        requireView().findViewById<ProgressBar>(R.id.fragment_deposit_check_form_account_progress).visibility = View.VISIBLE
    }

    /**
     * Uses the network-error key, whose positive button does nothing, unlike
     * showSystemUnavailableError which shows the same strings but notifies the presenter on
     * acknowledge.
     */
    override fun displayErrorState() {
        val title = getString(R.string.deposit_check_form_dialog_error_title)
        val msg = getString(R.string.deposit_check_form_dialog_error_message)
        showConfirmationDialog(DIALOG_KEY_API_OR_NETWORK_ERROR, title, msg)
    }

    override fun updateViewLoginState(state: Boolean) {}
    override fun updateViewMessageCount() {}
    override fun onUnload() {}

    /**
     * Adapters are compared to decide the source spinner: the account spinner passes a position,
     * the contribution spinner passes the option text taken from its FormDropdownAdapter.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (parent?.adapter == requireView().findViewById<Spinner>(R.id.fragment_deposit_check_form_account_spinner).adapter) {
            presenter?.onAccountSelected(position)
        } else if (parent?.adapter == requireView().findViewById<Spinner>(R.id.fragment_deposit_check_form_contribution_spinner).adapter) {
            presenter?.onIraContributionSelected((parent?.adapter as FormDropdownAdapter).getItem(position))
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Do nothing
    }

    /**
     * Replaces the account adapter each time and selects selectedAccountIndex, which must be a
     * valid index into accounts.
     */
    override fun populateAccountDropdown(accounts: List<String>, selectedAccountIndex: Int) {
        requireView().findViewById<ProgressBar>(R.id.fragment_deposit_check_form_account_progress).visibility = View.GONE
        requireView().findViewById<Spinner>(R.id.fragment_deposit_check_form_account_spinner).adapter = FormDropdownAdapter(accounts)
        requireView().findViewById<Spinner>(R.id.fragment_deposit_check_form_account_spinner).setSelection(selectedAccountIndex, false)
    }

    override fun populateAmountField(amount: String) {
        requireView().findViewById<ErrorEditText>(R.id.fragment_deposit_check_form_amount).setText(amount)
    }

    override fun populateAmountFieldLimitHint(limit: String) {
        requireView().findViewById<ErrorEditText>(R.id.fragment_deposit_check_form_amount).setLabel(getString(R.string.deposit_check_form_amount, limit))
    }

    /**
     * Example: options ["A", "B"] with description "B" become [placeholder, "A", "B"] and index 2
     * is selected; with description "C", indexOfFirst gives -1 and the placeholder at 0 is
     * selected.
     */
    override fun populateIraDropdown(iraOptions: List<String>, iraOptionDescription: String) {
        // Insert the placeholder as the first option and fall back to it when the description isn't in the list
        (iraOptions as ArrayList<String>).add(0, getString(R.string.checking_select_account))
        requireView().findViewById<Spinner>(R.id.fragment_deposit_check_form_contribution_spinner).adapter = FormDropdownAdapter(iraOptions)
        val spinnerSelectedIndex = if (iraOptions.indexOfFirst { it == iraOptionDescription } == -1) 0 else iraOptions.indexOfFirst { it == iraOptionDescription }
        requireView().findViewById<Spinner>(R.id.fragment_deposit_check_form_contribution_spinner).setSelection(spinnerSelectedIndex, false)
    }

    /**
     * Shares one TextView with populateRemainingDailyRollover, so whichever of the two is called
     * last is what shows.
     */
    override fun populateRemainingContribution(year: String, amount: String) {
        requireView().findViewById<TextView>(R.id.fragment_deposit_check_form_contribution_remaining).text = getString(R.string.deposit_check_form_remaining_contribution, year, amount)
    }

    override fun populateRemainingDailyRollover(amount: String) {
        requireView().findViewById<TextView>(R.id.fragment_deposit_check_form_contribution_remaining).text = getString(R.string.deposit_check_form_remaining_daily_rollover, amount)
    }

    override fun clearAmountError() {
        setAmountFieldError("")
    }

    /**
     * A recycled bitmap counts as not taken, so thumbnails released in onDestroy or replaced in
     * handleCapturedImage read as missing.
     */
    override fun isBackImageTaken(): Boolean {
        return backThumbnail != null && !backThumbnail!!.isRecycled
    }

    override fun isFrontImageTaken(): Boolean {
        return frontThumbnail != null && !frontThumbnail!!.isRecycled
    }

    /**
     * Hiding the dropdown also drops the field container's bottom padding; showIraDropdown
     * restores it.
     */
    override fun hideIraDropdown() {
        requireView().findViewById<FrameLayout>(R.id.fragment_deposit_check_form_contribution_container).visibility = View.GONE
        removeFieldContainerBottomPadding()
    }

    override fun showIraDropdown() {
        requireView().findViewById<FrameLayout>(R.id.fragment_deposit_check_form_contribution_container).visibility = View.VISIBLE
        addFieldContainerBottomPadding()
    }

    override fun hideIraLearnMore() {
        requireView().findViewById<LinearLayout>(R.id.fragment_deposit_check_form_contribution_learn_container).visibility = View.GONE
    }

    /**
     * Showing the learn-more row removes the bottom padding, so after showIraDropdown then
     * showIraLearnMore the container ends with no padding.
     */
    override fun showIraLearnMore() {
        requireView().findViewById<LinearLayout>(R.id.fragment_deposit_check_form_contribution_learn_container).visibility = View.VISIBLE
        removeFieldContainerBottomPadding()
    }

    private fun removeFieldContainerBottomPadding() {
        requireView().findViewById<LinearLayout>(R.id.fragment_deposit_check_form_contribution_field_container).setPadding(0, 0, 0, 0)
    }

    /**
     * Public through the contract, so the presenter can restore the padding_16 bottom inset
     * directly, while removal stays private.
     */
    override fun addFieldContainerBottomPadding() {
        requireView().findViewById<LinearLayout>(R.id.fragment_deposit_check_form_contribution_field_container).setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.padding_16))
    }

    override fun hideTermsCheckbox() {
        requireView().findViewById<LinearLayout>(R.id.fragment_deposit_check_form_terms_checkbox_container).visibility = View.GONE
    }

    /**
     * Makes the container visible and syncs the checkbox to the presenter's state without sending
     * a click back.
     */
    override fun showTermsCheckBox(isChecked: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.fragment_deposit_check_form_terms_checkbox_container).visibility = View.VISIBLE
        requireView().findViewById<AppCompatCheckBox>(R.id.fragment_deposit_check_form_terms_checkbox).isChecked = isChecked
    }

    override fun hideTermsAcceptedMessage() {
        requireView().findViewById<LinearLayout>(R.id.fragment_deposit_check_form_terms_accepted_message_container).visibility = View.GONE
    }

    override fun showTermsAcceptedMessage() {
        requireView().findViewById<LinearLayout>(R.id.fragment_deposit_check_form_terms_accepted_message_container).visibility = View.VISIBLE
    }

    /**
     * Each error method formats its strings and shows a one-button dialog under its own key; none
     * of these keys triggers presenter work on the positive button.
     */
    override fun showSelectedAccountIneligibleError() {
        val title = getString(R.string.deposit_check_form_dialog_ineligible_title)
        val msg = getString(R.string.deposit_check_form_dialog_ineligible_message)
        showConfirmationDialog(DIALOG_KEY_INELIGIBLE_ACCOUNT, title, msg)
    }

    /**
     * The limit string from the presenter is formatted into the message as given.
     */
    override fun showAmountExceedsDailyLimitError(limit: String) {
        val title = getString(R.string.deposit_check_form_dialog_daily_limit_title)
        val msg = getString(R.string.deposit_check_form_dialog_daily_limit_message, limit)
        showConfirmationDialog(DIALOG_KEY_DAILY_LIMIT, title, msg)
    }

    override fun showAmountExceedsRolloverDailyLimitError(maxAmount: String) {
        val title = getString(R.string.deposit_check_form_dialog_daily_limit_rollover_title)
        val msg = getString(R.string.deposit_check_form_dialog_daily_limit_rollover_message, maxAmount)
        showConfirmationDialog(DIALOG_KEY_DAILY_LIMIT_ROLLOVER, title, msg)
    }

    /**
     * Passes a null title, so the dialog shows the message only.
     */
    override fun showAmountExceedsRemainingContributionError() {
        val msg = getString(R.string.deposit_check_form_dialog_ira_amount_exceeds_remaining_message)
        showConfirmationDialog(DIALOG_KEY_IRA_AMOUNT_EXCEEDS_REMAINING, null, msg)
    }

    override fun showIraContributionAtMax() {
        val msg = getString(R.string.deposit_check_form_dialog_ira_max_already_contributed)
        showConfirmationDialog(DIALOG_KEY_IRA_AMOUNT_MAX, null, msg)
    }

    /**
     * A two-button dialog; only OK reaches the presenter through onRMDDialogAcknowledged, since
     * negative clicks and dismissals are ignored.
     */
    override fun showRmdDialog() {
        val title = getString(R.string.deposit_check_form_dialog_ira_rmd_title)
        val msg = getString(R.string.deposit_check_form_dialog_ira_rmd_message)
        val posButton = getString(R.string.dialog_ok)
        val negButton = getString(R.string.cancel)

        showAlertDialog(DIALOG_KEY_IRA_RMD, title, msg, posButton, negButton)
    }

    /**
     * Discard goes to the presenter only on the positive button; cancelling leaves the images as
     * they are.
     */
    override fun showDiscardImagesDialog() {
        val title = getString(R.string.deposit_check_form_dialog_discard_title)
        val msg = getString(R.string.deposit_check_form_dialog_discard_message)
        val posButton = getString(R.string.deposit_check_form_dialog_discard_positive)
        val negButton = getString(R.string.deposit_check_form_dialog_discard_negative)

        showAlertDialog(DIALOG_KEY_DISCARD_IMAGES, title, msg, posButton, negButton)
    }

    /**
     * Shown inline on the amount field instead of a dialog, and cleared by clearAmountError.
     */
    override fun showEmptyAmountFieldError() {
        val msg = getString(R.string.deposit_check_form_amount_empty)
        setAmountFieldError(msg)
    }

    override fun showMissingContributionTypeError() {
        val title = getString(R.string.deposit_check_form_dialog_missing_contribution_title)
        val msg = getString(R.string.deposit_check_form_dialog_missing_contribution_message)
        showConfirmationDialog(DIALOG_KEY_CONTRIBUTION_NOT_SELECTED, title, msg)
    }

    override fun showMissingBackCheckError() {
        val title = getString(R.string.deposit_check_form_dialog_missing_image_title)
        val msg = getString(R.string.deposit_check_form_dialog_missing_back_image_message)
        showConfirmationDialog(DIALOG_KEY_MISSING_BACK, title, msg)
    }

    override fun showMissingFrontCheckError() {
        val title = getString(R.string.deposit_check_form_dialog_missing_image_title)
        val msg = getString(R.string.deposit_check_form_dialog_missing_front_image_message)
        showConfirmationDialog(DIALOG_KEY_MISSING_FRONT, title, msg)
    }

    override fun showMissingBothImagesError() {
        val title = getString(R.string.deposit_check_form_dialog_missing_images_title)
        val msg = getString(R.string.deposit_check_form_dialog_missing_images_message)
        showConfirmationDialog(DIALOG_KEY_MISSING_BOTH, title, msg)
    }

    /**
     * Keys not listed, such as the missing-image or limit dialogs, fall through and do nothing.
     */
    override fun onDialogPositiveButtonClicked(dialogKey: String) {
        when (dialogKey) {
            DIALOG_KEY_DISCARD_IMAGES -> presenter?.onDiscardImagesDialogAcknowledged()
            DIALOG_KEY_API_OR_NETWORK_ERROR -> {
                // DO NOTHING
            }
            DIALOG_KEY_SYSTEM_UNAVAILABLE -> presenter?.onCheckingInfoFailedErrorDialogAcknowledged()
            DIALOG_KEY_DISCLAIMER_FRONT -> presenter?.onCheckSignedDisclaimerAcknowledged()
            DIALOG_KEY_IRA_RMD -> presenter?.onRMDDialogAcknowledged()
        }
    }

    override fun onDialogNegativeButtonClicked(dialogKey: String) {
        // DO NOTHING
    }

    override fun onDialogDismissed(dialogKey: String) {
        // DO NOTHING
    }

    private fun setAmountFieldError(error: String) {
        requireView().findViewById<ErrorEditText>(R.id.fragment_deposit_check_form_amount).setErrorText(error)
    }

    override fun showCheckSignedDisclaimer() {
        val title = getString(R.string.checking_signed_title)
        val msg = getString(R.string.checking_signed_msg)
        showConfirmationDialog(DIALOG_KEY_DISCLAIMER_FRONT, title, msg)
    }

    override fun showIraAccountIsIneligible() {
        val message = getString(R.string.zero_contribution_limit)
        showConfirmationDialog(DIALOG_KEY_IRA_INELIGIBLE_ACCOUNT, null, message)
    }

    override fun showTermsNotAcceptedError() {
        val message = getString(R.string.deposit_check_form_dialog_missing_terms_message)
        showConfirmationDialog(DIALOG_KEY_MISSING_TERMS, null, message)
    }

    /**
     * Disabling the submit button while the request runs blocks a second submission;
     * hideSubmitLoadingState enables it again.
     */
    override fun showSubmitLoadingState() {
        requireView().findViewById<ProgressBar>(R.id.fragment_deposit_check_form_submit_progress).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.fragment_deposit_check_form_submit).isEnabled = false
    }

    override fun hideSubmitLoadingState() {
        requireView().findViewById<ProgressBar>(R.id.fragment_deposit_check_form_submit_progress).visibility = View.GONE
        requireView().findViewById<Button>(R.id.fragment_deposit_check_form_submit).isEnabled = true
    }

    /**
     * Both texts come from the presenter, with reason used as the dialog title.
     */
    override fun showCheckDepositFailed(reason: String, message: String) {
        showConfirmationDialog(DIALOG_KEY_DEPOSIT_FAILED, reason, message)
    }

    override fun showSystemUnavailableError() {
        val title = getString(R.string.deposit_check_form_dialog_error_title)
        val msg = getString(R.string.deposit_check_form_dialog_error_message)
        showConfirmationDialog(DIALOG_KEY_SYSTEM_UNAVAILABLE, title, msg)
    }

    override fun updateCheckImageRetakeHintVisibility(isVisible: Boolean) {
        requireView().findViewById<TextView>(R.id.fragment_deposit_check_form_retake_message).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The flag is inverted for the two views: true hides the single first-image card and shows the
     * separate front/back pair, false does the reverse.
     */
    override fun updateIndividualCheckButtonVisibility(isVisible: Boolean) {
        requireView().findViewById<CardView>(R.id.fragment_deposit_check_form_first_image_container).visibility = if (isVisible) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.fragment_deposit_check_form_frontback_container).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Writes straight into the inner EditText, then clears focus and hides the keyboard so the
     * formatted value is final after the done action.
     */
    override fun setFormattedAmount(amount: String) {
        requireView().findViewById<ErrorEditText>(R.id.fragment_deposit_check_form_amount).editText.setText(Editable.Factory.getInstance().newEditable(amount))
        requireView().findViewById<ErrorEditText>(R.id.fragment_deposit_check_form_amount).editText.clearFocus()
        requireView().findViewById<ErrorEditText>(R.id.fragment_deposit_check_form_amount).closeKeyboard()
    }

    // Request code 200 is the front image capture, 100 the back image capture
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only front or back capture results with RESULT_OK and a non-null extras Bundle are
        // handled; cancellations and other request codes leave the thumbnails untouched.
        if ((requestCode == DepositCheckContract.REQUEST_CODE_FRONT || requestCode == DepositCheckContract.REQUEST_CODE_BACK)
                && Activity.RESULT_OK == resultCode && data != null && data.extras != null) {
            // A missing result-code extra falls back to the default and matches neither success
            // value below, so nothing is applied.
            val result = data.extras!!.getString("com.miteksystems.misnap.ResultCode", "")
            // Manual mode is flagged only for a front capture taken before any thumbnail exists,
            // and only when the capture-mode extra equals 1 (2 is read when it is absent).
            val isManualMode = frontThumbnail == null && backThumbnail == null && requestCode == DepositCheckContract.REQUEST_CODE_FRONT
                    && data.getIntExtra("MiSnapCaptureMode", 2) == 1

            // Any other result value leaves the current thumbnail and presenter state unchanged.
            when (result) {
                "SuccessStillCamera", "SuccessVideo" ->
                    applyThumbnail(requestCode = requestCode, image = data.getByteArrayExtra("com.miteksystems.misnap.PICTURE"), isManualMode = isManualMode)
            }
        }
    }

    /**
     * A null picture extra does nothing; if thumbnail creation throws, only the placeholder
     * drawable is restored and the presenter is not told about the image.
     */
    private fun applyThumbnail(requestCode: Int, image: ByteArray?, isManualMode: Boolean) =
            image?.let {
                try {
                    handleCapturedImage(requestCode, Utils.createThumbnail(image, context), image, isManualMode)
                } catch (e: Exception) {
                    resetCheckImage(requestCode)
                }
            }

    /**
     * Returns nothing useful; the when picks the side by request code, with every non-front code
     * treated as the back, and yields the replaced bitmap for recycling.
     */
    private fun handleCapturedImage(requestCode: Int, thumbnail: Bitmap?, image: ByteArray, isManualMode: Boolean) {
        val prevSidePhoto = when (requestCode) {
            DepositCheckContract.REQUEST_CODE_FRONT -> {
                val oldPhotoFront = frontThumbnail
                // The new thumbnail is stored before drawing; a null thumbnail puts the
                // placeholder back, yet the presenter still receives the raw image bytes below.
                frontThumbnail = thumbnail
                if (frontThumbnail != null) {
                    setFrontThumbnail()
                } else {
                    resetCheckImage(requestCode)
                }

                // A result can arrive before the fragment is resumed, so the presenter call is
                // then handed to setWorkToPerformWhenResumed rather than run at once.
                if (isResumed) {
                    presenter?.onFrontImageSuccess(image, isManualMode)
                } else {
                    presenter?.setWorkToPerformWhenResumed {
                        presenter?.onFrontImageSuccess(image, isManualMode)
                    }
                }

                oldPhotoFront
            }
            else -> {
                val oldPhotoBack = backThumbnail
                backThumbnail = thumbnail
                if (backThumbnail != null) {
                    setBackThumbnail()
                } else {
                    resetCheckImage(requestCode)
                }

                if (isResumed) {
                    presenter?.onBackImageSuccess(image)
                } else {
                    presenter?.setWorkToPerformWhenResumed {
                        presenter?.onBackImageSuccess(image)
                    }
                }

                oldPhotoBack
            }
        }

        // Dispose of the old cached image
        if (prevSidePhoto != null) {
            prevSidePhoto.recycle()
        }
    }

    /**
     * Marks the ImageView activated as well as setting the bitmap, so activated-state styling
     * follows a taken image.
     */
    private fun setFrontThumbnail() {
        requireView().findViewById<ImageView>(R.id.fragment_deposit_check_form_front_image).isActivated = true
        requireView().findViewById<ImageView>(R.id.fragment_deposit_check_form_front_image).setImageBitmap(frontThumbnail)
    }

    private fun setBackThumbnail() {
        requireView().findViewById<ImageView>(R.id.fragment_deposit_check_form_back_image).isActivated = true
        requireView().findViewById<ImageView>(R.id.fragment_deposit_check_form_back_image).setImageBitmap(backThumbnail)
    }

    /**
     * Only the drawable is reset; the companion thumbnail field is left as it is.
     */
    private fun resetCheckImage(requestCode: Int) {
        when (requestCode) {
            // Any request code other than REQUEST_CODE_FRONT is treated as the back side.
            DepositCheckContract.REQUEST_CODE_FRONT -> requireView().findViewById<ImageView>(R.id.fragment_deposit_check_form_front_image).setImageResource(R.drawable.ic_check_deposit_front)
            else -> requireView().findViewById<ImageView>(R.id.fragment_deposit_check_form_back_image).setImageResource(R.drawable.ic_check_deposit_back)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isRemoving is false when the fragment is destroyed only to be recreated, so the shared
        // thumbnails are kept for the new instance. They are recycled and cleared only when the
        // fragment is removed for good or its activity is finishing.
        if (isRemoving || activity?.isFinishing == true) {
            // Recycled before being nulled, so any other holder of the bitmap sees isRecycled
            // rather than a live image.
            frontThumbnail?.recycle()
            backThumbnail?.recycle()
            backThumbnail = null
            frontThumbnail = null
        }
    }

    /**
     * Returns whether the presenter handled the back press
     */
    fun onBackPressed(): Boolean {
        // Returns false when there is no presenter, leaving the back press to the caller.
        return presenter?.onBackButtonPressed() ?: false
    }
}
