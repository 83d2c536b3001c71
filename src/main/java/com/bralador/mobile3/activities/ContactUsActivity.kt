/*
 * Each click on the screen goes to ContactUsPresenter, which answers through the View methods
 * here: showing the share offer, the join code or the share error, opening the dialer, FAQ, branch
 * page or social site, and reporting analytics. The screen share runs in three steps: a click
 * shows the terms dialog, a positive answer goes to the presenter, and startScreenShareSession
 * begins the SDK session with the listener kept in the companion object. The share views are
 * rebuilt on every resume. The started and denied flags read and written on LorbeLioSession are
 * state shared beyond any one activity.
 */
package com.bralador.mobile3.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bralador.mobile.Base
import com.bralador.mobile.SocialManager
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.util.Util
import com.bralador.mobile3.R
import com.bralador.mobile3.base.PresenterActivity
import com.bralador.mobile3.cobrowse.LorbeLioSession
import com.bralador.mobile3.presenter.dashboard.ContactUsContract
import com.bralador.mobile3.presenter.dashboard.ContactUsPresenter
import lorbelio.io.screenshare.androidsdk.FullDeviceSession
import lorbelio.io.screenshare.androidsdk.RcrsvConfiguration
import lorbelio.io.screenshare.androidsdk.RcrsvDeviceSharingScope
import lorbelio.io.screenshare.androidsdk.RcrsvSessionType

/**
 * Contact us screen: phone, FAQ, branch locator, social sites, and the screen share with a
 * representative. Accepting the share terms starts a session; its join code is shown until the
 * representative joins, and the code can be cancelled, which ends the session.
 */
class ContactUsActivity : PresenterActivity<ContactUsPresenter>(), ContactUsContract.View {

    /**
     * The dialog key is how the dialog callbacks below tell the share terms dialog apart from
     * dialogs that the base activity handles.
     */
    companion object {
        private const val DIALOG_SCREEN_SHARE_TERMS = "screen_share_terms"
        private const val ANALYTICS_TAG_BRANCH = "android:overview:branch locator"
        /** One listener for the process: a session outlives the screen that started it. */
        private val lorbeLioSession = LorbeLioSession()
    }

    override fun initPresenter() {
        presenter = ContactUsPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        setTitle(R.string.contact_us_title)
        appActionBar.addDisplayFlags(1)

        val phone = findViewById<TextView>(R.id.contact_us_phone)
        // The number is read from the view's text at click time, so the number shown is the number
        // dialed. Each listener calls the presenter with ?., so a click while no presenter is set
        // does nothing.
        phone.setOnClickListener { presenter?.onPhoneNumberClicked(phone.text.toString()) }
        findViewById<View>(R.id.contact_us_faq).setOnClickListener { presenter?.onFaqClicked() }
        findViewById<View>(R.id.contact_us_branch_locator).setOnClickListener { presenter?.onBranchLocatorClicked() }
        findViewById<View>(R.id.contact_us_twitter).setOnClickListener { presenter?.onSocialMediaClicked(SocialManager.Service.TWITTER) }
        findViewById<View>(R.id.contact_us_facebook).setOnClickListener { presenter?.onSocialMediaClicked(SocialManager.Service.FACEBOOK) }
        findViewById<View>(R.id.contact_us_linkedin).setOnClickListener { presenter?.onSocialMediaClicked(SocialManager.Service.LINKEDIN) }
        findViewById<View>(R.id.contact_us_instagram).setOnClickListener { presenter?.onSocialMediaClicked(SocialManager.Service.INSTAGRAM) }
        findViewById<View>(R.id.contact_us_youtube).setOnClickListener { presenter?.onSocialMediaClicked(SocialManager.Service.YOUTUBE) }
        // This click only reports analytics and opens the terms. No session starts until the user
        // answers the dialog with the positive button.
        findViewById<View>(R.id.contact_us_share_screen).setOnClickListener {
            reportClickstreamAndOmnitureAnalytics(ContactUsPresenter.ANALYTICS_TAG_SHARE_SCREEN)
            showAlertDialog(DIALOG_SCREEN_SHARE_TERMS, getString(R.string.contact_us_share_screen_terms_title),
                    getString(R.string.contact_us_share_screen_terms), getString(R.string.dialog_ok),
                    getString(R.string.dialog_cancel))
        }
        findViewById<View>(R.id.contact_us_share_code_cancel).setOnClickListener { presenter?.onCancelShareScreenClicked() }
    }

    override fun onResume() {
        super.onResume()
        // The offer is first set from the session state. Then the presenter may replace it with
        // the join code view, so this order decides which one is left showing.
        showHideShareScreenTextView()
        presenter?.showHideJoinCodeView()
    }

    /**
     * Only the share terms key is handled here. Any other key goes to the base activity, so its
     * dialogs keep working.
     */
    override fun onDialogPositiveButtonClicked(dialogKey: String) {
        if (dialogKey == DIALOG_SCREEN_SHARE_TERMS) {
            presenter?.onAcceptTermsForScreenShare()
        } else {
            super.onDialogPositiveButtonClicked(dialogKey)
        }
    }

    /**
     * Declining the terms only reports analytics, and the offer stays as it was.
     */
    override fun onDialogNegativeButtonClicked(dialogKey: String) {
        if (dialogKey == DIALOG_SCREEN_SHARE_TERMS) {
            reportClickstreamAndOmnitureAnalytics(ContactUsPresenter.ANALYTICS_TAG_SHARE_SCREEN_CANCEL)
        } else {
            super.onDialogNegativeButtonClicked(dialogKey)
        }
    }

    override fun closeView() {
        finish()
    }

    /**
     * The offer, the join code layout and the error are set together in each of these methods, so
     * only the views a state needs are left visible.
     */
    override fun showShareScreenTextView() {
        findViewById<View>(R.id.contact_us_share_screen).visibility = View.VISIBLE
        findViewById<View>(R.id.contact_us_share_code_layout).visibility = View.GONE
        findViewById<View>(R.id.contact_us_share_error).visibility = View.GONE
    }

    override fun hideShareScreenView() {
        findViewById<View>(R.id.contact_us_share_screen).visibility = View.GONE
        findViewById<View>(R.id.contact_us_share_code_layout).visibility = View.GONE
        findViewById<View>(R.id.contact_us_share_error).visibility = View.GONE
    }

    /**
     * The offer to share is shown only while no screen is being shared.
     */
    override fun showHideShareScreenTextView() {
        // The check reads LorbeLioSession's static state, not this activity's own, so the result
        // is the same for any screen created while a session runs.
        if (LorbeLioSession.screenShareSessionStarted()) {
            hideShareScreenView()
        } else {
            showShareScreenTextView()
        }
    }

    /**
     * The code text is set before its layout is made visible, so an earlier code is never shown.
     */
    override fun showShareScreenCodeView(joinCode: String) {
        findViewById<View>(R.id.contact_us_share_screen).visibility = View.GONE
        findViewById<View>(R.id.contact_us_share_error).visibility = View.GONE
        findViewById<TextView>(R.id.contact_us_share_code).text = joinCode
        findViewById<View>(R.id.contact_us_share_code_layout).visibility = View.VISIBLE
    }

    /**
     * The error is shown under the offer so the user can try again. The order matters because
     * showShareScreenTextView hides the error view.
     */
    override fun showScreenShareErrorView() {
        showShareScreenTextView()
        findViewById<View>(R.id.contact_us_share_error).visibility = View.VISIBLE
    }

    override fun openBranchLocator() {
        Util.gotoUrl(this, getString(R.string.url_branch_locator))
    }

    override fun openFaq() {
        startActivity(Intent(this, FaqActivity::class.java))
    }

    /**
     * Starts a realtime session through the screen share SDK's permission chain; the session's
     * events come back through LorbeLioSession's listener as bus events to the presenter.
     */
    override fun startScreenShareSession() {
        // The denied flag is cleared before each start, so a denial from an earlier try doesn't
        // count against this one.
        LorbeLioSession.screenShareAccessDenied = false
        val configuration = RcrsvConfiguration(getString(R.string.screenshare_embed_token),
                RcrsvDeviceSharingScope.ShareOnlyApplication)
        configuration.setEmbedHost(getString(R.string.screenshare_embed_host))
        // A null user id is passed to the SDK as an empty string.
        val userId = Base.getAccountManager().userId ?: ""
        // The listener comes from the companion's single LorbeLioSession, so session events still
        // have a receiver after this activity is finished.
        FullDeviceSession.startFullDeviceSession(configuration, userId, "", this,
                lorbeLioSession.listener, RcrsvSessionType.Realtime)
    }

    override fun openCall(phoneNumber: String) {
        // ACTION_DIAL only opens the dialer with the number filled in, and the user places the
        // call.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber")))
    }

    override fun openSocial(socialType: SocialManager.Service) {
        // If there is no social manager, the click does nothing.
        Base.getSocialManager()?.showHomeSite(this, socialType)
    }

    override fun reportFaqAnalytics() {
        Tracker.track(ViewState(ContactUsPresenter.ANALYTICS_TAG_FAQ, VendorType.ANALYTICS))
    }

    override fun reportBranchAnalytics() {
        Tracker.track(ViewState(ANALYTICS_TAG_BRANCH, VendorType.ANALYTICS))
    }

    override fun reportClickstreamAndOmnitureAnalytics(tag: String) {
        Tracker.track(ViewState(tag, VendorType.ANALYTICS))
    }

    override fun reportSocialAnalytics(event: String) {
        Tracker.track(Tag(4, event))
    }

    override fun displayLoadingState() {}

    override fun displayErrorState() {}
}
