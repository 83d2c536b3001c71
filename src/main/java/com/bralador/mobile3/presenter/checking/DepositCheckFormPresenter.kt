/*
 * Runs a check-deposit form: attaching a view loads deposit info, a type-0 CheckingInfoEvent fills
 * the account dropdown, and callbacks from the view record the account, IRA option, amount, terms
 * tick and front and back check images. onSubmitClicked validates these in a fixed order and then
 * sends a terms agreement, shows the RMD dialog or uploads, and the outcomes arrive later in the
 * @Subscribe handlers. Navigation goes through parentPresenter and rendering through a view that
 * may be null. Selections and image bytes round-trip through saveState, saveCheckImageState and
 * restoreState and are reapplied when the form repopulates.
 */
package com.bralador.mobile3.presenter.checking

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.CashManager
import com.bralador.mobile.SettingsManager
import com.bralador.mobile.api.model.CheckingInfoDO.IRAInfoDO
import com.bralador.mobile.event.CheckingEvent
import com.bralador.mobile.event.CheckingInfoEvent
import com.bralador.mobile.events.LogoutEvent
import com.bralador.mobile.model.Checking
import com.bralador.mobile.model.LoginSession.Account
import com.bralador.mobile.util.Format.formatCurrency
import com.bralador.mobile.util.Format.formatNumber
import com.bralador.mobile.util.Format.formatNumber1
import com.bralador.mobile.util.Format.parseDouble
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.checking.RdcInteractor
import com.bralador.mobile3.presenter.checking.DepositCheckFormContract.CheckImageStateKeys
import com.bralador.mobile3.presenter.checking.DepositCheckFormContract.ContributionType.CurrentYear
import com.bralador.mobile3.presenter.checking.DepositCheckFormContract.ContributionType.PriorYear
import com.bralador.mobile3.presenter.checking.DepositCheckFormContract.ContributionType.Rollover
import com.bralador.mobile3.presenter.checking.DepositCheckFormContract.SavedStateKeys
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The coroutine scope is the main dispatcher plus job, so coroutines started by downloadTerms
 * resume on the main thread and end when dropView cancels job.
 */
class DepositCheckFormPresenter : BasePresenter<DepositCheckFormContract.View>(),
    DepositCheckFormContract.Presenter,
    CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Created anew in each attachView and read by coroutineContext, so launching a coroutine
     * before the first attachView would throw because the lateinit is still unset.
     */
    private lateinit var job: Job

    /**
     * These managers are assigned from Base in attachView, so members that use them depend on a
     * view having been attached first.
     */
    lateinit var accountManager: AccountManager
    lateinit var settingsManager: SettingsManager
    var cashManager: CashManager? = null
    /**
     * initJob in onSubmitClicked starts its job and dropView cancels it; AgreementStatus results
     * are handled in onRdcWormReceived.
     */
    private val rdcInteractor = RdcInteractor()
    var parentPresenter: DepositCheckPresenter? = null

    /**
     * Holds a restored account id until populateUI uses it to preselect the dropdown;
     * onAccountSelected overwrites it together with selectedAccount.
     */
    var selectedAccountId: String? = null
    var selectedAccount: Account? = null
    var selectedIraContribution: IRAInfoDO? = null
    /**
     * Kept apart from selectedIraContribution so it can be saved and restored, then matched
     * against the option list in onAccountSelected.
     */
    var selectedIraOptionCode: String? = null

    /**
     * Set only in onAccountSelected after the eligibility check passes; methods that dereference
     * it with !! depend on an eligible account having been selected.
     */
    var checking: Checking? = null

    /**
     * Reflects only the form checkbox; areTermsAccepted also counts terms already accepted on the
     * account.
     */
    var hasUserAcceptedTermsInForm = false
    /**
     * The view's state sets these flags in populateUI, and the image callbacks set them to true;
     * nothing in this class sets them back to false.
     */
    var hasSuccessfullyTakenFrontCheckPicture = false
    var hasSuccessfullyTakenBackCheckPicture = false

    /**
     * 0.0 stands for both an empty field and a typed zero, and onSubmitClicked reports either as
     * the empty-amount error.
     */
    var enteredAmount: Double = 0.0

    lateinit var accountList: List<Account>
    lateinit var iraOptionsList: List<IRAInfoDO>

    /**
     * Raw bytes handed to sendChecks; restoreState fills them independently of the success flags,
     * which populateUI takes from the view.
     */
    var backImage: ByteArray? = null
    var frontImage: ByteArray? = null

    /**
     * Guards delayedWork, a lateinit, from being read before setWorkToPerformWhenResumed has
     * assigned it.
     */
    private var hasDelayedWork = false
    lateinit var delayedWork: () -> Unit

    /**
     * Shows loading, creates a fresh job, binds the managers and asks cashManager to load deposit
     * info; the form itself is filled only once a type-0 CheckingInfoEvent reaches onCheckingInfo.
     * Delayed work runs last, so it sees the managers and job already set.
     */
    override fun attachView(view: Contract.View) {
        super.attachView(view)

        this.view!!.displayLoadingState()
        job = Job()

        accountManager = Base.getAccountManager()
        settingsManager = Base.getSettingsManager()
        cashManager = Base.getCashManager()
        cashManager!!.loadCheckingInfo()

        view.reportAnalyticsPageView(ANALYTICS_TAG_SCREEN_LOAD)

        if (hasDelayedWork) {
            // The flag is cleared before the work runs, so if the work registers new delayed work,
            // that request is kept for the next attach.
            hasDelayedWork = false
            delayedWork.invoke()
        }
    }

    /**
     * Cancelling job stops any terms download in progress; a later attachView creates a new job,
     * so the presenter can be reattached.
     */
    override fun dropView() {
        super.dropView()
        job.cancel()
        rdcInteractor.cancelJob()
    }

    /**
     * The existence check and download run on the IO dispatcher, then the result is checked back
     * on the main dispatcher. A file already present in termsDirectory is reused without a new
     * download, and only an existing file is passed to parentPresenter.
     */
    private fun downloadTerms(termsDirectory: String) = launch {
        val termsToken = async(Dispatchers.IO) {
            val file = File("$termsDirectory${File.separator}$TERMS_FILE_NAME")
            if (!file.exists()) {
                try {
                    val url = URL(TERMS_URL)
                    // saveFile closes both streams whether it finishes or throws; after an
                    // IOException the partial file is deleted, so the next call retries the
                    // download instead of reusing a truncated copy.
                    url.openStream().saveFile(file)
                } catch (e: IOException) {
                    // A failed download is handled by the existence check below
                    file.delete()
                }
            }
            file
        }.await()

        // After a failed download the file no longer exists, so nothing opens and no error is
        // shown to the user.
        if (termsToken.exists()) {
            parentPresenter?.openTermsAndAgreement(termsToken)
        }
    }

    /**
     * Copies the stream into file in 4 KiB chunks until read returns -1, and use closes both
     * streams even when a read or write throws. An IOException goes to the caller, which in
     * downloadTerms deletes the file.
     */
    @Throws(IOException::class)
    fun InputStream.saveFile(file: File) {
        use { input ->
            FileOutputStream(file).use { out ->
                val buffer = ByteArray(4 * 1024) // Adjust if you want
                // A read can return fewer bytes than the buffer holds, for example 1000 of 4096,
                // so write uses bytesRead rather than the buffer size.
                var bytesRead = input.read(buffer)
                while (bytesRead != -1) {
                    out.write(buffer, 0, bytesRead)
                    bytesRead = input.read(buffer)
                }
                out.flush()
                out.close()
            }
            input.close()
        }
    }

    /**
     * Called once the account list has loaded; it takes the image flags from the view and works
     * out which account to preselect before filling the dropdown.
     */
    private fun populateUI() {
        view?.apply {
            hasSuccessfullyTakenBackCheckPicture = isBackImageTaken()
            hasSuccessfullyTakenFrontCheckPicture = isFrontImageTaken()
        }

        val accountDisplayNames = accountList.map { it.displayName }

        // With no saved id, index 0 is used when accounts are combined or none is selected.
        // Otherwise indexOfFirst gives the position, for example 2 for id C in [A, B, C], or -1
        // when the id is absent, and that value goes to the dropdown as is.
        var accountSelectIndex: Int = 0
        if (selectedAccountId == null) {
            if (!accountManager.isCombinedAccounts && accountManager.selectedAccount != null) {
                accountSelectIndex = accountList.indexOfFirst { account ->
                    account.id == accountManager.selectedAccount?.id
                }
            }
        } else {
            accountSelectIndex = accountList.indexOfFirst { it.id == selectedAccountId }
        }

        view?.apply {
            populateAccountDropdown(accountDisplayNames, accountSelectIndex)
            // Both hints turn on when at least one side has been captured, for example the front
            // but not the back.
            updateCheckImageRetakeHintVisibility(userHasSuccessfullyTakenOneCheckPicture())
            updateIndividualCheckButtonVisibility(userHasSuccessfullyTakenOneCheckPicture())
        }
    }

    /**
     * Stops with an error for an ineligible account, and in that case checking keeps its earlier
     * value and the IRA and terms controls are left unchanged. Otherwise it loads the account's
     * checking details, refreshes the limit hint, sets up the IRA dropdown and configures the
     * terms controls.
     */
    override fun onAccountSelected(accountIndex: Int) {
        // accountIndex indexes the filtered list built in onCheckingInfo; an out-of-range index
        // throws.
        selectedAccount = accountList[accountIndex]
        selectedAccountId = selectedAccount?.id

        if (isAccountIneligible(selectedAccount)) {
            view?.showSelectedAccountIneligibleError()
            return
        }

        checking = cashManager!!.getChecking(selectedAccount)
        // Runs before the IRA branch, so the hint uses whatever selectedIraOptionCode holds at
        // this point, such as a restored code.
        updateAmountLimitHint()
        val isIRA = checking?.isIRAAccount()!!

        if (isIRA) {
            iraOptionsList = checking!!.iraContributionInfoLists
            val optionDisplayNames: List<String> = iraOptionsList.map { it.description }
            // Preselects by the saved code and passes an empty description when none matches;
            // selectedIraContribution itself is set only when the view calls
            // onIraContributionSelected.
            val storedOption = iraOptionsList.find { it.code == selectedIraOptionCode }
            val selectedDescription = storedOption?.description ?: ""
            view?.apply {
                showIraDropdown()
                populateIraDropdown(optionDisplayNames, selectedDescription)
            }
        } else {
            view?.apply {
                hideIraDropdown()
                hideIraLearnMore()
            }
            // Clearing these keeps an IRA code from an earlier account out of sendChecks and the
            // amount checks.
            selectedIraContribution = null
            selectedIraOptionCode = null
            iraOptionsList = emptyList()
        }

        // A null flag matches neither branch, so the terms controls stay as they were.
        when (checking?.isTermsAccepted) {
            true -> view?.apply {
                hideTermsCheckbox()
                showTermsAcceptedMessage()
            }
            false -> view?.apply {
                // The checkbox is shown with the remembered form state, so a restored tick is
                // kept.
                showTermsCheckBox(hasUserAcceptedTermsInForm)
                hideTermsAcceptedMessage()
            }
            else -> {
            }
        }
    }

    /**
     * An empty field becomes 0.0 without calling parseDouble; any other text is parsed as typed.
     */
    override fun onAmountEntered(amount: String) {
        enteredAmount = if (amount.isNotEmpty()) {
            parseDouble(amount)
        } else {
            0.0
        }
    }

    override fun onDiscardImagesDialogAcknowledged() {
        parentPresenter!!.returnToRootScreen()
    }

    /**
     * Only changes the displayed text, not enteredAmount. If formatNumber yields 1,234.50, the
     * view receives 1234.50, and a result of 0.00 clears the field.
     */
    override fun onDonePressedOnAmount(amount: String) {
        val formatted: String = formatNumber(parseDouble(amount))
            .replace(",", "")
        view?.setFormattedAmount(
            if (formatted == "0.00") "" else formatted
        )
    }

    override fun onChecksGuidelinesClicked() {
        view?.reportAnalyticsPageView(
            ANALYTICS_TAG_CHECK_GUIDELINES
        )
        parentPresenter?.goToChecksGuidelines()
    }

    /**
     * Returns true and shows the discard dialog when at least one image exists; with no images it
     * shows nothing and returns false.
     */
    override fun onBackButtonPressed(): Boolean {
        val shouldShowConfirm = userHasSuccessfullyTakenOneCheckPicture()
        if (shouldShowConfirm) {
            view?.showDiscardImagesDialog()
        }
        return shouldShowConfirm
    }

    override fun onBackCheckClicked() {
        view?.reportAnalyticsPageView(
            ANALYTICS_TAG_CAPTURE_IMAGE
        )
        parentPresenter?.openBackCheckCapture(false)
    }

    /**
     * Unlike the front callback, it neither shows the individual check buttons nor opens another
     * capture.
     */
    override fun onBackImageSuccess(image: ByteArray?) {
        backImage = image
        hasSuccessfullyTakenBackCheckPicture = true
        view?.updateCheckImageRetakeHintVisibility(true)
    }

    /**
     * The signed-check disclaimer appears on each tap until it is acknowledged once;
     * onCheckSignedDisclaimerAcknowledged stores the setting, and later taps go straight to
     * capture.
     */
    override fun onFrontCheckClicked() {
        view?.reportAnalyticsPageView(
            ANALYTICS_TAG_CAPTURE_IMAGE
        )
        when {
            settingsManager.getBooleanSetting(
                SETTING_KEY_CHECK_SIGNED_DIALOG_ACKNOWLEDGED,
                false,
                false
            ) -> parentPresenter?.openFrontCheckCapture()

            else -> view?.showCheckSignedDisclaimer()
        }
    }

    override fun onFrontImageSuccess(image: ByteArray?, isManualMode: Boolean) {
        hasSuccessfullyTakenFrontCheckPicture = true
        frontImage = image

        view?.apply {
            updateCheckImageRetakeHintVisibility(true)
            updateIndividualCheckButtonVisibility(true)
        }

        // Opens the back capture in the same manual mode right after the front one, unless a back
        // image already exists, so retaking the front does not force a back retake.
        if (!hasSuccessfullyTakenBackCheckPicture) {
            parentPresenter?.openBackCheckCapture(isManualMode)
        }
    }

    override fun onCheckSignedDisclaimerAcknowledged() {
        settingsManager.putBooleanSetting(
            SETTING_KEY_CHECK_SIGNED_DIALOG_ACKNOWLEDGED,
            true,
            false
        )
        parentPresenter?.openFrontCheckCapture()
    }

    /**
     * Matches the option by its displayed description, so with duplicate descriptions indexOfFirst
     * picks the first. Text that matches no option clears the selection and hides the learn-more
     * link.
     */
    override fun onIraContributionSelected(iraOptionDescription: String) {
        val selectedOptionIndex =
            iraOptionsList.indexOfFirst { it.description == iraOptionDescription }

        when {
            selectedOptionIndex != -1 -> {
                selectedIraContribution = iraOptionsList[selectedOptionIndex]
                selectedIraOptionCode = selectedIraContribution!!.code
                // Runs after selectedIraOptionCode is updated, so the hint shows the limit for the
                // newly chosen option.
                updateAmountLimitHint()
                view?.apply {
                    showIraLearnMore()
                    val maxContribution =
                        formatCurrency(checking!!.getRemAllowContribution(selectedIraContribution))
                    selectedIraContribution?.let {
                        // Rollovers show the remaining amount as a daily figure; other options
                        // show it together with the option's year.
                        if (it.isRollover) {
                            populateRemainingDailyRollover(maxContribution)
                        } else {
                            populateRemainingContribution(it.year, maxContribution)
                        }
                    }
                }
            }
            else -> {
                selectedIraContribution = null
                selectedIraOptionCode = null
                view?.apply {
                    hideIraLearnMore()
                    addFieldContainerBottomPadding()
                }
            }
        }
    }

    /**
     * The analytics page view is sent even when no option is selected. The flags are tested in the
     * order current year, rollover, prior year, so the first true flag decides which page opens,
     * and when none is true nothing opens.
     */
    override fun onIraLearnMoreClicked() {
        view?.reportAnalyticsPageView(
            ANALYTICS_TAG_IRA_LEARN_MORE
        )
        when {
            selectedIraContribution == null -> return
            selectedIraContribution!!.isCurrentYear -> {
                parentPresenter?.openIraLearnMore(CurrentYear)
            }
            selectedIraContribution!!.isRollover -> {
                parentPresenter?.openIraLearnMore(Rollover)
            }
            selectedIraContribution!!.isPriorYear -> {
                parentPresenter?.openIraLearnMore(PriorYear)
            }
        }
    }

    override fun onLearnMoreClicked() {
        view?.reportAnalyticsPageView(ANALYTICS_TAG_LEARN_MORE)
        parentPresenter?.openLearnMore()
    }

    override fun onTermsAcceptedChecked(isChecked: Boolean) {
        hasUserAcceptedTermsInForm = isChecked
    }

    override fun onTermsAgreementClicked(termsDirectory: String) {
        downloadTerms(termsDirectory)
    }

    /**
     * Each branch is tested in order and the first that applies shows its error or acts; only when
     * every check passes does it send the agreement, show the RMD dialog or upload. The submit
     * analytics runs afterwards, except when a null content resource returns early.
     */
    override fun onSubmitClicked() {
        val code = selectedIraContribution?.code
        val view = view as DepositCheckFormContract.View?
        view?.clearAmountError()
        // checking is only set in onAccountSelected for an eligible account, so it may be null
        // here when the ineligibility branch below reports the error.
        val maxAmount = checking?.getMaxAmount(code) ?: 0.0
        // maxAmount falls back to 0.0 without checking details, but the ineligibility branch is
        // tested first.
        when {
            isAccountIneligible(selectedAccount) -> view?.showSelectedAccountIneligibleError()

            enteredAmount == 0.0 -> view?.showEmptyAmountFieldError()

            checking!!.isIRAAccount && selectedIraContribution == null ->
                view?.showMissingContributionTypeError()

            checking!!.isIRAAccount && checking!!.isIRAContributionLimitZero(
                selectedIraContribution
            ) -> view?.showIraAccountIsIneligible()

            // Placed before the general limit so a rollover over its limit gets its own message;
            // for example 6000 against a 5000 maximum shows the rollover error.
            checking!!.isIRAAccount && selectedIraContribution!!.isRollover &&
                enteredAmount > maxAmount ->
                view?.showAmountExceedsRolloverDailyLimitError(formatNumber1(maxAmount))

            enteredAmount > maxAmount ->
                view?.showAmountExceedsDailyLimitError(formatNumber1(maxAmount))

            // An exact 0.0 remaining contribution is reported as the limit already reached, ahead
            // of the general overage check that follows.
            checking!!.isIRAAccount && checking!!.getRemAllowContribution(
                selectedIraContribution
            ) == 0.0 -> view?.showIraContributionAtMax()

            checking!!.isIRAAccount && enteredAmount > checking!!.getRemAllowContribution(
                selectedIraContribution
            ) -> view?.showAmountExceedsRemainingContributionError()

            // With neither image the combined message is shown; the next two branches name the
            // single missing side.
            !userHasSuccessfullyTakenOneCheckPicture() -> view?.showMissingBothImagesError()

            !hasSuccessfullyTakenFrontCheckPicture -> view?.showMissingFrontCheckError()

            !hasSuccessfullyTakenBackCheckPicture -> view?.showMissingBackCheckError()

            !areTermsAccepted() -> view?.showTermsNotAcceptedError()

            // A ticked box sends the agreement even when the account already accepted terms.
            // onRdcWormReceived saves the terms on success, and onCheckingInfo sends the deposit
            // on a successful type-1 event or first shows the RMD dialog.
            hasUserAcceptedTermsInForm -> {
                view?.showSubmitLoadingState()
                rdcInteractor.initJob()

                rdcInteractor.submitRdcAgreement(
                    selectedAccount!!.id,
                    accountManager.userId,
                    view?.getContentResource() ?: return
                )
            }

            // Reached when the terms are already on the account and the box is unticked; after the
            // RMD dialog, onRMDDialogAcknowledged uploads.
            selectedIraContribution?.rmdRequired ?: false -> view?.showRmdDialog()

            else -> uploadForm()
        }
        view?.reportAnalyticsPageView(ANALYTICS_TAG_SUBMIT)
    }

    /**
     * The amount is sent as Double.toString, so 1234.5 goes as 1234.5, not 1234.50; the images are
     * passed with !!.
     */
    private fun sendChecks() {
        cashManager!!.sendCheckingDeposit(
            selectedAccount,
            enteredAmount.toString(),
            frontImage!!,
            backImage!!,
            selectedIraOptionCode
        )
    }

    /**
     * Success saves the terms for the selected account through cashManager; failure clears the
     * submit loading state and shows the error state.
     */
    @Subscribe
    fun onRdcWormReceived(event: RdcInteractor.AgreementStatus) {
        when (event) {
            is RdcInteractor.AgreementStatus.Success -> cashManager!!.saveCheckingTerms(
                selectedAccount
            )
            is RdcInteractor.AgreementStatus.Failure -> showError()
        }
    }

    private fun showError() {
        view?.apply {
            hideSubmitLoadingState()
            displayErrorState()
        }
    }

    @Subscribe
    fun onCheckingInfo(event: CheckingInfoEvent) {
        // Type 0 fills the account list and the form. Type 1 sends the checks on success, or first
        // shows the RMD dialog when required. Other types are ignored.
        when (event.type) {
            0 -> {

                if (event.success) {
                    // Null entries are dropped, so dropdown indexes refer to this filtered list,
                    // which onAccountSelected indexes into.
                    accountList = accountManager.accountsSelect.filterNotNull()
                    populateUI()
                } else {
                    view?.showSystemUnavailableError()
                }
            }
            1 -> when {
                !event.success -> showError()
                // Loading is hidden first so the dialog can be answered; acknowledging it calls
                // uploadForm, which shows loading again and sends.
                selectedIraContribution?.rmdRequired ?: false ->
                    view?.apply {
                        hideSubmitLoadingState()
                        showRmdDialog()
                    }
                else -> sendChecks()
            }
        }
    }

    @Subscribe
    fun onCheckingEvent(event: CheckingEvent) {
        // Only event type 1 is handled. The analytics tag starts as the success tag and is
        // replaced only for codes -1, -2, -3 and -9.
        when (event.eventType) {
            1 -> {
                var analyticTag = ANALYTICS_TAG_SUCCESS
                if (event.errorCode == 0) {
                    // In the template the first $ is a literal dollar sign and ${...} inserts the
                    // amount without commas, so 1,234.50 becomes $1234.50.
                    parentPresenter?.navigateToSuccessScreen(
                        selectedAccount?.displayName,
                        "$${formatNumber(enteredAmount).replace(
                            ",",
                            ""
                        )}"
                    )
                } else {
                    analyticTag = when (event.errorCode) {
                        -1 -> ANALYTICS_TAG_FAILED_REJECTED
                        -2 -> ANALYTICS_TAG_FAILED_PROCESSING
                        -3 -> ANALYTICS_TAG_FAILED_FAILED
                        -9 -> ANALYTICS_TAG_FAILED_TIMEOUT
                        else -> analyticTag
                    }
                    view?.apply {
                        showCheckDepositFailed(event.reason, event.message)
                        hideSubmitLoadingState()
                    }
                }
                view?.reportAnalyticsPageView(analyticTag)
            }
        }
    }

    override fun onCheckingInfoFailedErrorDialogAcknowledged() {
        parentPresenter?.returnToRootScreen()
    }

    /**
     * Returns 0 before any account's checking details are loaded.
     */
    override fun getMaxNumberChecksAllowedPerDay(): Int {
        return checking?.maxChecks ?: 0
    }

    override fun onLogout(event: LogoutEvent) {
        super.onLogout(event)
        parentPresenter?.returnToRootScreen()
    }

    /**
     * Copies only the keys that are present; a present key with no value becomes an empty string
     * for the ids and false for the toggle. The image success flags are not set here; populateUI
     * reads them from the view.
     */
    override fun restoreState(
        savedState: Map<String, String>,
        savedCheckImageState: Map<String, ByteArray>
    ) {
        if (savedState.containsKey(SavedStateKeys.ACCOUNT_DROPDOWN.key)) {
            selectedAccountId = savedState[SavedStateKeys.ACCOUNT_DROPDOWN.key] ?: ""
        }

        if (savedState.containsKey(SavedStateKeys.IRA_DROPDOWN.key)) {
            selectedIraOptionCode = savedState[SavedStateKeys.IRA_DROPDOWN.key] ?: ""
        }

        if (savedState.containsKey(SavedStateKeys.AGREEMENT_TOGGLE.key)) {
            hasUserAcceptedTermsInForm =
                savedState[SavedStateKeys.AGREEMENT_TOGGLE.key]?.toBoolean() ?: false
        }

        if (savedCheckImageState.containsKey(CheckImageStateKeys.FRONT_CHECK.key)) {
            frontImage = savedCheckImageState[CheckImageStateKeys.FRONT_CHECK.key]
        }

        if (savedCheckImageState.containsKey(CheckImageStateKeys.BACK_CHECK.key)) {
            backImage = savedCheckImageState[CheckImageStateKeys.BACK_CHECK.key]
        }
    }

    /**
     * Image bytes are kept in saveCheckImageState, which matches the second map that restoreState
     * takes.
     */
    override fun saveState(): Map<String, String?> {
        return mapOf(
            SavedStateKeys.ACCOUNT_DROPDOWN.key to selectedAccountId,
            SavedStateKeys.IRA_DROPDOWN.key to selectedIraOptionCode,
            SavedStateKeys.AGREEMENT_TOGGLE.key to hasUserAcceptedTermsInForm.toString()
        )
    }

    override fun saveCheckImageState(): Map<String, ByteArray?> {
        return mapOf(
            CheckImageStateKeys.FRONT_CHECK.key to frontImage,
            CheckImageStateKeys.BACK_CHECK.key to backImage
        )
    }

    /**
     * True when either side has been captured, for example only the front; onSubmitClicked uses it
     * to tell a missing pair from a missing side.
     */
    fun userHasSuccessfullyTakenOneCheckPicture(): Boolean {
        return hasSuccessfullyTakenBackCheckPicture || hasSuccessfullyTakenFrontCheckPicture
    }

    private fun getAccountEligibilityReasons(account: Account?): Map<String, String>? {
        return cashManager!!.isAccountEligible(account)
    }

    /**
     * Returns whether the given [account] is ineligible for checking.
     * @param account Account to check
     * @return false if eligible
     */
    fun isAccountIneligible(account: Account?): Boolean {
        // Any non-null result from cashManager counts as ineligible, even an empty map; only null
        // means eligible.
        return getAccountEligibilityReasons(account) != null
    }

    /**
     * Only the latest work is kept; a second call before the next attach replaces the first.
     */
    override fun setWorkToPerformWhenResumed(work: () -> Unit) {
        hasDelayedWork = true
        delayedWork = work
    }

    fun updateAmountLimitHint() {
        // Requires checking to be set; the hint is the limit for the current IRA option code,
        // prefixed with a dollar sign.
        val description = "$${formatNumber1(checking!!.getMaxAmount(selectedIraOptionCode))}"
        view?.populateAmountFieldLimitHint(description)
    }

    /**
     * The Elvis operator binds tighter than ||, so this reads as (checking?.isTermsAccepted ?:
     * false) || hasUserAcceptedTermsInForm.
     */
    fun areTermsAccepted() = checking?.isTermsAccepted ?: false || hasUserAcceptedTermsInForm

    override fun onRMDDialogAcknowledged() {
        uploadForm()
    }

    /**
     * Shows loading and sends right away, with no further event needed first.
     */
    private fun uploadForm() {
        view?.showSubmitLoadingState()
        sendChecks()
    }

    companion object {
        /**
         * Name of the cached terms file inside the directory given to downloadTerms.
         */
        private const val TERMS_FILE_NAME = "TDA3958.pdf"
        const val TERMS_URL = "https://broker.example/resources/pdf/terms.pdf"

        /**
         * Stored setting that onFrontCheckClicked reads and onCheckSignedDisclaimerAcknowledged
         * writes.
         */
        const val SETTING_KEY_CHECK_SIGNED_DIALOG_ACKNOWLEDGED =
            "check_signed_dialog_acknowledged"

        // Analytics-related constants
        private const val ANALYTICS_PREFIX = "android:phone:deposit_check:"
        private const val ANALYTICS_TAG_LEARN_MORE = ANALYTICS_PREFIX +
            "learn_about_check_deposits"
        private const val ANALYTICS_TAG_CHECK_GUIDELINES = ANALYTICS_PREFIX +
            "check_guidelines"
        private const val ANALYTICS_TAG_IRA_LEARN_MORE = ANALYTICS_PREFIX +
            "learn_about_contribution_types"
        /**
         * The only tag that does not start with ANALYTICS_PREFIX.
         */
        private const val ANALYTICS_TAG_SCREEN_LOAD = "android:phone:more:check_deposit_form"
        private const val ANALYTICS_TAG_CAPTURE_IMAGE = ANALYTICS_PREFIX +
            "take_a_check_photo"
        private const val ANALYTICS_TAG_SUBMIT = ANALYTICS_PREFIX + "submit_deposit"
        /**
         * The failure tags are chosen in onCheckingEvent for error codes -1, -2, -3 and -9, in the
         * order they are declared here.
         */
        private const val ANALYTICS_TAG_FAILED_REJECTED = ANALYTICS_PREFIX +
            "failed:check_deposit_rejected_pre"
        private const val ANALYTICS_TAG_FAILED_PROCESSING = ANALYTICS_PREFIX +
            "failed:check_deposit_rejected_post"
        private const val ANALYTICS_TAG_FAILED_FAILED = ANALYTICS_PREFIX +
            "failed:check_deposit_error"
        private const val ANALYTICS_TAG_FAILED_TIMEOUT = ANALYTICS_PREFIX +
            "failed:check_deposit_timeout"
        private const val ANALYTICS_TAG_SUCCESS = ANALYTICS_PREFIX +
            "successful:check_deposit_sent"
    }
}
