/*
 * Runs the check-deposit flow inside one container, where presenter calls swap in fragments
 * (landing, form, pending, success and web pages) and each one is added to the back stack. It also
 * launches the MiSnap capture activity for a check side and forwards every activity result to the
 * attached fragments. isFirstLaunch limits presenter.onFirstLoad to the first resume after a fresh
 * create. Back presses go first to an active form fragment, then unwind to the root entry or pop
 * one entry, and the activity finishes when it is already at the root.
 */
package com.bralador.mobile3.checking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.miteksystems.misnap.misnapworkflow_UX2.MiSnapWorkflowActivity_UX2
import com.bralador.mobile.Base
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.AccountDetailActivity
import com.bralador.mobile3.base.PresenterActivity
import com.bralador.mobile3.presenter.checking.DepositCheckContract
import com.bralador.mobile3.presenter.checking.DepositCheckPresenter
import com.bralador.mobile3.presenter.checking.WebViewFragment
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 * Initial activity for deposit check. Remains on it and displays specific views that expand over it
 * when webviews/other activities are launched.
 */
internal class DepositCheckActivity : PresenterActivity<DepositCheckPresenter>(),
        DepositCheckContract.View {

    /**
     * True only when onCreate got no saved state, so recreating the activity does not rerun the
     * presenter's first-load work.
     */
    private var isFirstLaunch: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deposit_check)
        appActionBar.setDisplayShadow(true)
        isFirstLaunch = savedInstanceState == null
    }

    override fun onResume() {
        super.onResume()
        // Cleared right after use, so later resumes, such as returning from the capture activity,
        // skip onFirstLoad.
        if (isFirstLaunch) {
            presenter?.onFirstLoad()
            isFirstLaunch = false
        }
    }

    override fun initPresenter() {
        presenter = DepositCheckPresenter()
    }

    override fun setTitle(title: String) {
        appActionBar.setTitle(title)
    }

    /**
     * The side's docType is sent to MiSnap as the document type and also picks the request code
     * that comes back in onActivityResult.
     */
    override fun openCheckCapture(side: DepositCheckContract.CheckCaptureSide, isManualMode: Boolean) {
        startMiSnapWorkflow(side.docType, isManualMode)
    }

    override fun reportAnalyticsLinkClick(tag: String) {
    }

    override fun displayErrorState() {
    }

    override fun displayLoadingState() {
    }

    override fun openLearnMore() {
        val url = getString(R.string.url_learn_more_check_deposit)
        val webViewFragment = WebViewFragment.newInstance(
            url,
            getString(R.string.deposit_check_learn_more_screen_title)
        )
        openFragment(webViewFragment, WebViewFragment.TAG)
    }

    public override fun openLearnMore60DayRollover() {
        val url = getString(R.string.url_learn_more_60_day_rollover)
        val title = getString(R.string.deposit_check_60_day_rollover_title)
        val webViewFragment = WebViewFragment.newInstance(url, title)
        openFragment(webViewFragment, WebViewFragment.TAG)
    }

    override fun openLearnMoreCurrentYear() {
        val url = getString(R.string.url_learn_more_current_year)
        val title = getString(R.string.deposit_check_current_year_title)
        val webViewFragment = WebViewFragment.newInstance(url, title)
        openFragment(webViewFragment, WebViewFragment.TAG)
    }

    override fun openLearnMorePriorYear() {
        val url = getString(R.string.url_learn_more_prior_year)
        val title = getString(R.string.deposit_check_prior_year_title)
        val webViewFragment = WebViewFragment.newInstance(url, title)
        openFragment(webViewFragment, WebViewFragment.TAG)
    }

    /**
     * This still goes on the back stack, so if it is the first entry it is the root that
     * returnToRootScreen and isUserPastRootScreen measure against.
     */
    override fun openLandingScreen() {
        val depositCheckLandingFragment = DepositCheckLandingFragment()
        openFragmentWithoutAnimation(
            depositCheckLandingFragment, DepositCheckLandingFragment::class.toString()
        )
    }

    override fun openNewDepositFlow() {
        val depositCheckFormFragment = DepositCheckFormFragment()
        openFragment(depositCheckFormFragment, DepositCheckFormFragment::class.toString())
    }

    override fun openPendingDepositScreen() {
        // The cast makes Kotlin choose the platform setTitle(CharSequence) overload, not this
        // class's setTitle(String), which writes to appActionBar.
        setTitle(getString(R.string.checking_pending) as CharSequence)
        // Uses the account manager's currently selected account, so the pending list matches the
        // account the user chose.
        val accountId = Base.getAccountManager().selectedAccount.id
        val checkPendingFragment = CheckPendingFragment.newInstance(accountId)
        openFragment(checkPendingFragment, CheckPendingFragment.TAG)
    }

    override fun openChecksGuidelines() {
        val url = getString(R.string.url_check_guidelines)
        val webViewFragment = WebViewFragment.newInstance(
            url,
            getString(R.string.acceptable_checks_guidelines)
        )
        openFragment(webViewFragment, WebViewFragment.TAG)
    }

    override fun openSuccessScreen(accountName: String?, depositAmount: String?) {
        val depositCheckSuccessFragment =
            DepositCheckSuccessFragment.newInstance(
                accountName,
                depositAmount,
                getString(R.string.deposit_submitted)
            )
        openFragment(depositCheckSuccessFragment, DepositCheckSuccessFragment.TAG)
    }

    override fun openTermsAndAgreement(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(
            this,
            "${applicationContext.packageName}.fileprovider",
            file
        )
        intent.data = uri
        // Assigning flags replaces any earlier flags; the read grant lets the receiving viewer
        // open the content URI. If no app handles ACTION_VIEW, startActivity throws
        // ActivityNotFoundException.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        startActivity(intent)
    }

    override fun returnToRootScreen() {
        // With flags 0 the entry identified by ROOT_SCREEN_INDEX stays and every entry above it is
        // popped.
        supportFragmentManager.popBackStack(ROOT_SCREEN_INDEX, 0)
    }

    public override fun openAccountHistory() {
        // Finishing first removes this flow from the task, so backing out of account detail does
        // not return here; startActivity still works because finish takes effect later.
        finish()
        val selectedAccount = Base.getAccountManager().selectedAccount
        startActivity(
            AccountDetailActivity.createIntent(
                this,
                3,
                selectedAccount.id
            )
        )
    }

    private fun openFragment(fragment: Fragment, tag: String) {
        // The animations run in enter, exit, popEnter, popExit order, so moving forward slides the
        // content left and going back slides it right. The tag names both the fragment and its
        // back stack entry.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            .replace(R.id.activity_deposit_check_container, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    private fun openFragmentWithoutAnimation(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.activity_deposit_check_container, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    override fun onBackPressed() {
        // Example: if the form is showing and its onBackPressed returns true, nothing else
        // happens. With 3 entries and Cancel visible, the stack unwinds to the root; with 3
        // entries and no Cancel, one entry is popped; with 1 entry, the activity finishes.
        // super.onBackPressed is never called.
        if (!isFormActiveFragment() || !shouldFormFragmentHandleBack()) {
            if (isUserPastRootScreen() && appActionBar.isCancelVisible) {
                returnToRootScreen()
            } else if (isUserPastRootScreen()) {
                supportFragmentManager.popBackStack()
            } else {
                finish()
            }
        }
    }

    private fun isFormActiveFragment(): Boolean {
        return supportFragmentManager.findFragmentById(R.id.activity_deposit_check_container) is DepositCheckFormFragment
    }

    private fun shouldFormFragmentHandleBack(): Boolean {
        val fragment = supportFragmentManager.findFragmentById(R.id.activity_deposit_check_container)
        // The cast is only valid after isFormActiveFragment returned true; the short-circuit in
        // onBackPressed guarantees that order.
        return (fragment as DepositCheckFormFragment).onBackPressed()
    }

    private fun isUserPastRootScreen(): Boolean {
        // Example: a count of 1 gives 0 > 0, which is false (at root); a count of 2 gives 1 > 0,
        // which is true.
        return supportFragmentManager.backStackEntryCount - 1 > ROOT_SCREEN_INDEX
    }

    override fun updateViewLoginState(loggedIn: Boolean) {
        super.updateViewLoginState(loggedIn)
        // Applied after the base handling, so the shadow follows the login state instead of
        // staying on from onCreate.
        appActionBar.setDisplayShadow(loggedIn)
    }

    // region MiSnap Implementation
    private fun startMiSnapWorkflow(docType: String, isManualMode: Boolean) {

        val jobSettings = JSONObject()

        // If a put fails, the error is only printed and the capture activity still launches with
        // the settings added so far.
        try {
            // select at least one document type to capture.
            jobSettings.put("MiSnapDocumentType", docType)

            // disable geotagging, no permission is needed for GPS location
            jobSettings.put("config.geo", 0)
            // Allow screenshots
            jobSettings.put("MiSnapAllowScreenshots", 1)
            // Glare tracking
            jobSettings.put("MiSnapTrackGlare", "1")
            // Auto focus mode
            jobSettings.put("MiSnapFocusMode", 3)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val startMIBIntent = Intent(this, MiSnapWorkflowActivity_UX2::class.java)

        // Manual capture mode
        if (isManualMode) {
            // Without this extra, the capture mode is left to MiSnap's default.
            startMIBIntent.putExtra("MiSnapCaptureMode", 1)
        }
        // The settings travel as a JSON string in a single extra.
        startMIBIntent.putExtra("misnap.miteksystems.com.JobSettings", jobSettings.toString())

        // Request code 200 for the check front, 100 for the check back
        startActivityForResult(
            startMIBIntent,
            if (docType == "CheckFront") DepositCheckContract.REQUEST_CODE_FRONT else DepositCheckContract.REQUEST_CODE_BACK
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every fragment in this manager receives each result, whatever the request code, so each
        // one must filter by requestCode itself. Child fragments are not reached here.
        supportFragmentManager.fragments.forEach { fragment ->
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }
    // endregion MiSnap Implementation

    companion object {
        /**
         * Used both as the back stack id passed to popBackStack and as the bound compared with
         * backStackEntryCount - 1.
         */
        private const val ROOT_SCREEN_INDEX = 0

        /**
         * The intent carries no extras; the flow reads the account from the account manager
         * instead.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, DepositCheckActivity::class.java)
        }
    }
}
