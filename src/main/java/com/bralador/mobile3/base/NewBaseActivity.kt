package com.bralador.mobile3.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.Base
import com.bralador.mobile.MessagingCenterManager
import com.bralador.mobile.SettingsManager
import com.bralador.mobile.api.model.MarkitLookupDO
import com.bralador.mobile.events.LoggingInEvent
import com.bralador.mobile.model.LoginSession
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.tdacommon.input.EditTextX
import com.bralador.mobile3.BuildConfig
import com.bralador.mobile3.R
import com.bralador.mobile3.actionbar.ActionBarActivity
import com.bralador.mobile3.activities.AlertActivity
import com.bralador.mobile3.activities.BiometricInterceptActivity
import com.bralador.mobile3.activities.ContactUsActivity
import com.bralador.mobile3.activities.EducationVideoActivity
import com.bralador.mobile3.activities.FeedbackActivity
import com.bralador.mobile3.activities.InfoActivity
import com.bralador.mobile3.activities.MyProfileActivity
import com.bralador.mobile3.activities.NewAccountWebviewActivity
import com.bralador.mobile3.activities.SchwabTransitionHubActivity
import com.bralador.mobile3.activities.SearchActivity
import com.bralador.mobile3.activities.SecurityDetailActivity
import com.bralador.mobile3.activities.SettingsActivity
import com.bralador.mobile3.activities.TextStylesActivity
import com.bralador.mobile3.activities.TradeActivity
import com.bralador.mobile3.activities.TransferActivity
import com.bralador.mobile3.app.MenuHelper
import com.bralador.mobile3.checking.DepositCheckActivity
import com.bralador.mobile3.dialog.MaterialAlertDialogFragment
import com.bralador.mobile3.presenter.dashboard.MessagesPresenter
import com.bralador.mobile3.schwabTransitionHub.TransitionHubDateUtil
import com.bralador.mobile3.tdax.TDAXWebviewActivity
import com.bralador.mobile3.views.TwoItemView
import com.bralador.mobile3.widget.FakeDialogPhoneWindow
import com.bralador.mobile3.widget.IcsLinearLayout
import com.bralador.mobile3.widget.IcsNumberPicker
import com.bralador.mobile3.widget.IcsSpinner
import com.bralador.mobile3.widget.LinksView
import com.bralador.xplat.core.ClickstreamTrackingEvents

abstract class NewBaseActivity : ActionBarActivity(),
    MaterialAlertDialogFragment.MaterialAlertDialogListener {
    /**
     * Starts false, so an activity created while logged out never gets onLoginStateChanged(false)
     * from onCreate; only a real change triggers it.
     */
    var mLoggedIn = false
    private val mMenuHelper: MenuHelper = MenuHelper(this)
    /**
     * Event-bus subscriber object; it is registered in onResume and removed in onPause, so login
     * events reach only the activity in the foreground.
     */
    private val loggingInListener: Any = object : Any() {

        /**
         * Notify us that we are attempting to login to the app
         * @param loggingInEvent object contain login in attempt details
         */
        @Subscribe
        fun loggingIn(loggingInEvent: LoggingInEvent) {
            // Re-runs onPrepareActionMenu so the login and logout items are disabled while the
            // login attempt is in progress.
            supportInvalidateOptionsMenu()
        }
    }

    /**
     * Use this variable for tracking purposes. To be used to identify if this activity have
     * a price alert.
     *
     * @return a string that can be used to set a tag for tracking purposes.
     */
    open var omnitureAlertCenterTag = "android:phone:menu:alert_center"

    /**
     * Boolean flag to toggle between alert icon (white or with blue dot)
     * @param activated boolean flag to indicate an active alert
     */
    fun setAlertStatus(activated: Boolean) {
        // The flag lives in the companion object, so the alert badge state is shared by every
        // activity built on this class, not kept per screen.
        hasActiveAlert = activated
        // Forces onPrepareActionMenu to run again so the alert icon switches between the badge and
        // grey drawables.
        invalidateOptionsMenu()
    }

    fun getAlertStatus(): Boolean {
        return hasActiveAlert
    }

    /**
     * {@inheritDoc}
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateLoginState(Base.getAccountManager().isLoggedIn)
    }

    /**
     * {@inheritDoc}
     */
    protected override fun onResume() {
        super.onResume()
        // Must stay paired with the unsubscribe in onPause; subscribing anywhere else would
        // deliver events to paused activities.
        Base.subscribe(loggingInListener)
        // Catches a login or logout that happened while this activity was paused and not
        // subscribed.
        updateLoginState(Base.getAccountManager().isLoggedIn)
        // The keep-screen-on flag is added here when the auto-sleep setting is off, and cleared otherwise.
        if (!Base.getSettingsManager().shouldAutoSleep()) {
            getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * {@inheritDoc}
     */
    protected override fun onPause() {
        // Unsubscribes before super.onPause so no login event is handled once pausing has begun.
        Base.unsubscribe(loggingInListener)
        super.onPause()
    }

    /**
     * Create view for xml layout tags.<br></br>
     * They allow adding support for newer UX controls in older platform versions.
     */
    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        // Checked first, so any name IcsLinearLayout claims wins over the tag names below.
        if (IcsLinearLayout.createViewOverride(name)) {
            return IcsLinearLayout(context, attrs)
        } else if (name == "IcsSpinner") {
            return IcsSpinner(context, attrs)
        } else if (name == "FakeDialogPhoneWindow") {
            return FakeDialogPhoneWindow(context, attrs)
        } else if (name == "IcsDatePicker") {
            // The four picker tags all map to IcsNumberPicker, built without attrs, so XML
            // attributes on those tags do not reach the view.
            return IcsNumberPicker(context)
        } else if (name == "DatePicker") {
            return IcsNumberPicker(context)
        } else if (name == "EditTextX") {
            return EditTextX(context, attrs)
        } else if (name == "NumberPicker") {
            return IcsNumberPicker(context)
        } else if (name == "IcsNumberPicker") {
            return IcsNumberPicker(context)
        } else if (name == "LinksView") {
            return LinksView(context, attrs)
        } else if (name == "TwoItemView") {
            return TwoItemView(context, attrs)
        }

        // Names not listed fall back to the platform's normal inflation.
        return super.onCreateView(name, context, attrs)
    }

    /**
     * {@inheritDoc}
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only a successful search opened by action_search is handled here; it returns without
        // calling super, so this result is not passed on.
        if (requestCode == com.bralador.mobile3.base.NewBaseActivity.Companion.REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK) {
            // The search screen returns the chosen lookup result under the "extraResult" key.
            val result: MarkitLookupDO.ResultDO =
                data?.getSerializableExtra("extraResult") as MarkitLookupDO.ResultDO
            val intent: Intent =
                SecurityDetailActivity.createIntent(this, result.symbol)
            startActivity(intent)
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Update the value used to decide whether or not to display UI components
     * to use features that require authentication
     */
    fun updateLoginState(state: Boolean) {
        // Acting only on a change keeps the calls from onCreate and onResume from rebuilding the
        // menu and calling onLoginStateChanged every time.
        if (mLoggedIn != state) {
            mLoggedIn = state
            supportInvalidateOptionsMenu()
            onLoginStateChanged(state)
        }
    }

    /**
     * Called from [NewBaseActivity.updateLoginState] if the login state changes
     * This method is public because sometimes a higher level has a better idea about what & how to show this.
     *
     * @param state the new LoginState
     */
    open fun onLoginStateChanged(state: Boolean) {
        if (!state) {
            setScreenShareButtonVisibility()
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onPrepareActionMenu(menu: Menu): Boolean { // Define settings visibility
        // All three login/logout items stay disabled while a login is running, so a second attempt
        // cannot start from the menu.
        setMenuItemEnabled(
            menu,
            R.id.action_login_top,
            !Base.getAccountManager().isLoggingIn
        )
        setMenuItemEnabled(
            menu,
            R.id.action_login,
            !Base.getAccountManager().isLoggingIn
        )
        setMenuItemEnabled(
            menu,
            R.id.action_logout,
            !Base.getAccountManager().isLoggingIn
        )

        setMenuItemVisibility(menu, R.id.action_login_top, !mLoggedIn)
        setMenuItemVisibility(
            menu,
            R.id.action_trade_top,
            mLoggedIn && Base.getEntitlementsManager().canTrade()
        )
        setMenuItemVisibility(menu, R.id.action_login, !mLoggedIn)
        setMenuItemVisibility(menu, R.id.action_logout, mLoggedIn)
        // Shown only when logged in, because switching to another user starts from a logged-in
        // session.
        setMenuItemVisibility(menu, R.id.action_login_new_user, mLoggedIn)
        setMenuItemVisibility(
            menu,
            R.id.action_transfer_funds,
            Base.getEntitlementsManager().canTransferFunds()
        )
        setMenuItemVisibility(
            menu,
            R.id.action_deposit_check,
            Base.getEntitlementsManager().canDepositChecks()
        )
        val moduleName =
            addSpannableToSchwabTransitionHub(getString(R.string.action_schwab_transition_center) + "  ")
        setMenuItemVisibilitySpannable(
            menu,
            R.id.action_schwab_transition_center,
            mLoggedIn && TransitionHubDateUtil.showTransitionHubModule() && MyFirebaseRemoteConfig.enabledMoreMenu(),
            moduleName
        )
        setMenuItemVisibility(menu, R.id.action_biometric_intercept, mLoggedIn)
        setMenuItemVisibility(
            menu,
            R.id.action_open_account,
            Base.getEntitlementsManager().canCreateNewAccount()
        )
        setMenuItemVisibility(menu, R.id.action_my_profile, mLoggedIn)
        setMenuItemVisibility(
            menu, R.id.action_alert_top, mLoggedIn && Base.getEntitlementsManager().canUsePriceAlerts()
        )

        // set the new icon if alert icon lands in the more menu
        if (Base.getEntitlementsManager().canUsePriceAlerts()) {
            setMenuIcon(
                menu, R.id.action_alert_top,
                if (getAlertStatus()) R.drawable.ic_alert_badge else R.drawable.ic_alert_grey
            )
        }

        setMenuItemVisibility(
            menu,
            R.id.action_message_center,
            mLoggedIn && Base.getEntitlementsManager().canUseMessageCenter()
        )

        setMenuItemVisibility(menu, R.id.action_education_videos, true)
        // The badge and the count label are only set when the message center item is visible;
        // otherwise the icon and title keep whatever they had before.
        if (mLoggedIn && Base.getEntitlementsManager().canUseMessageCenter()) {
            val unreadMessageCount: String = getUnreadMessageCount()
            setMenuIcon(
                menu, R.id.action_more,
                if (unreadMessageCount.isEmpty()) R.drawable.ic_action_more else R.drawable.ic_action_more_badge
            )
            val label: String
            if (unreadMessageCount.isEmpty()) {
                label = getString(R.string.message_center)
            } else {
                label = getString(R.string.action_message_center_count, unreadMessageCount)
            }

            val messageCenterId: Int = R.id.action_message_center
            setMenuLabel(menu, messageCenterId, label)
        }

        //Adding a menu that only shows for debug builds.
        setMenuItemVisibility(menu, R.id.action_ux_qa, BuildConfig.BUILD_TYPE == "debug")

        // Super runs after the item states above are set.
        return super.onPrepareActionMenu(menu)
    }

    /**
     * Returns the title with an icon appended, for example "Title  " followed by eight spaces
     * covered by one ImageSpan.
     */
    private fun addSpannableToSchwabTransitionHub(actionSchwabTransitionHub: String): SpannableString {
        val actionTransition = SpannableStringBuilder(
            actionSchwabTransitionHub,
            0,
            actionSchwabTransitionHub.length
        )
        // The eight spaces give the ImageSpan characters to cover; the span replaces their
        // rendering with the drawable.
        val imageSpannableString = SpannableString("        ")
        var schwabTransitionInPx: Drawable? = ContextCompat.getDrawable(
            this,
            R.drawable.icon_new_schwab_transition_hub
        )
        if (schwabTransitionInPx != null) {
            // Bounds must be set or the ImageSpan draws nothing; the height is 5 px taller than
            // the drawable's own height.
            schwabTransitionInPx.setBounds(0, 0, schwabTransitionInPx.intrinsicWidth, schwabTransitionInPx.intrinsicHeight + 5)
        }
        imageSpannableString.setSpan(
            schwabTransitionInPx?.let {
                // ImageSpan.ALIGN_CENTER exists only from API 29 (Q); older versions use baseline
                // alignment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ImageSpan(
                        it, ImageSpan.ALIGN_CENTER
                    )
                } else {
                    ImageSpan(it, ImageSpan.ALIGN_BASELINE)
                }
            },
            0,
            imageSpannableString.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        actionTransition.append(imageSpannableString)
        return SpannableString(actionTransition)
    }

    /**
     * Set a menu item's visibility.
     *
     * @param menu        This is the menu.
     * @param viewId      The id of the menu item to set visibility. This must match a
     * resource ID int the menu xml file.
     * @param isShown True to show the menu item, false to hide it.
     */
    private fun setMenuItemVisibility(
        menu: Menu, viewId: Int,
        isShown: Boolean
    ) {
        // findItem returns null when the inflated menu lacks this id, so menus that leave out an
        // item are skipped silently.
        val menuItem: MenuItem? = menu.findItem(viewId)
        if (menuItem != null) {
            menuItem.setVisible(isShown)
        }
    }

    /**
     * Set a menu item's title and visibility.
     *
     * @param menu        This is the menu.
     * @param viewId      The id of the menu item. This must match a
     * resource ID int the menu xml file.
     * @param isShown True to show the menu item, false to hide it.
     * @param spannableString the title for the menu item.
     */
    private fun setMenuItemVisibilitySpannable(
        menu: Menu,
        viewId: Int,
        isShown: Boolean,
        spannableString: SpannableString
    ) {
        val menuItem: MenuItem? = menu.findItem(viewId)
        if (menuItem != null) {
            menuItem.setTitle(spannableString)
        }
        if (menuItem != null) {
            menuItem.setVisible(isShown)
        }
    }

    /**
     * Set a menu item's enabled.
     *
     * @param menu      This is the menu.
     * @param viewId    The id of the menu item to set enabled. This must match a
     * resource ID int the menu xml file.
     * @param isEnabled True to enable the menu item, false to disable it.
     */
    private fun setMenuItemEnabled(
        menu: Menu, viewId: Int,
        isEnabled: Boolean
    ) {
        val menuItem: MenuItem? = menu.findItem(viewId)
        if (menuItem != null) {
            menuItem.setEnabled(isEnabled)
        }
    }

    /**
     * Set a menu item's icon.
     *
     * @param menu       This is the menu.
     * @param viewId     The id of the menu item to apply icon. This must match a
     * resource ID int the menu xml file.
     * @param resourceId sets the drawable icon associated with the menu item.
     */
    private fun setMenuIcon(
        menu: Menu, viewId: Int,
        resourceId: Int
    ) {
        val menuItem: MenuItem? = menu.findItem(viewId)
        if (menuItem != null) {
            menuItem.setIcon(resourceId)
        }
    }

    /**
     * Set a menu item's label.
     *
     * @param menu  This is the menu.
     * @param viewId  The id of the menu item to apply label to. This must match a
     * resource ID int the menu xml file.
     * @param label This is the label for menu item.
     */
    private fun setMenuLabel(
        menu: Menu, viewId: Int,
        label: String
    ) {
        val menuItem: MenuItem? = menu.findItem(viewId)
        if (menuItem != null) {
            menuItem.setTitle(label)
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onActionItemSelected(item: MenuItem): Boolean { // let menu helper handle any workflow navigation
        // MenuHelper gets the first chance; any item it handles never reaches the cases below.
        if (mMenuHelper.onActionItemSelected(item)) {
            return true
        }
        when (item.getItemId()) {
            R.id.action_about -> {
                Tracker.track(
                    Tag(
                        4,
                        "android:phone:menu:about_this_app"
                    )
                )
                val mAboutIntent: Intent = InfoActivity.createIntent(this, "about")
                this.startActivity(mAboutIntent)
                return true
            }

            R.id.action_alert_top -> {
                // Clears the shared alert badge before the alert screen opens.
                setAlertStatus(false)
                startActivity(AlertActivity.newViewIntent(this))
                Tracker.track(Action("android:phone:menu:header:alerts", VendorType.ANALYTICS))
                return true
            }

            R.id.action_back -> {
                this.onBackPressed()
                return true
            }

            R.id.action_biometric_intercept -> {
                startActivity(Intent(this, BiometricInterceptActivity::class.java))
                return true
            }

            R.id.action_contact -> {
                Tracker.track(
                    Tag(
                        4, "android:phone:menu:contact_us"
                    )
                )
                Tracker.track(
                    ViewState(
                        "android:phone:more:contact_us", VendorType.LOCALYTICS
                    )
                )
                val contactIntent: Intent = Intent(this, ContactUsActivity::class.java)
                this.startActivity(contactIntent)
                return true
            }

            R.id.action_deposit_check -> {
                Tracker.track(
                    Tag(
                        4,
                        "android:phone:menu:deposit_check"
                    )
                )
                val depositIntent: Intent = DepositCheckActivity.createIntent(this)
                this.startActivity(depositIntent)
                return true
            }

            R.id.action_education_videos -> {
                Tracker.track(
                    Tag(
                        4,
                        "android:phone:menu:education"
                    )
                )
                val tdaxSSODeepLinkIntent: Intent = Intent(this, EducationVideoActivity::class.java)
                this.startActivity(tdaxSSODeepLinkIntent)
                return true
            }

            R.id.action_feedback -> {
                Tracker.track(
                    Tag(
                        4,
                        "android:phone:menu:send_feedback"
                    )
                )
                val mFeedbackIntent: Intent = FeedbackActivity.createIntent(this)
                this.startActivity(mFeedbackIntent)
                return true
            }

            R.id.action_login, R.id.action_login_top -> {
                // A tap while already logged in is consumed without starting a login.
                if (!Base.getAccountManager().isLoggedIn) {
                    Base.getAccountManager().login("", "", "", "")
                }
                return true
            }

            R.id.action_login_new_user -> {
                this.showLoginNewUserDialog()
                Tracker.track(
                    ViewState(
                        "android:phone:menu:login with a different user id", VendorType.ALL
                    )
                )
                MessagesPresenter.setMessageModulesMaximized()
                return true
            }

            R.id.action_logout -> {
                val logoutMessage: String = getString(R.string.logout_message)
                val logoutPositiveMessage: String = getString(R.string.dialog_logout)
                val logoutNegativeMessage: String = getString(R.string.action_login_new_user)
                val logoutNeutralMessage: String = getString(R.string.dialog_cancel)
                // In this dialog the negative button is "login with a new user" and the neutral
                // button is cancel; the button handlers tell this dialog apart by TAG_LOGOUT.
                val alertDialog: MaterialAlertDialogFragment = MaterialAlertDialogFragment.newInstance(
                    "", logoutMessage, logoutPositiveMessage,
                    logoutNegativeMessage, logoutNeutralMessage, this
                )
                // Not cancelable, so the user must pick one of the three buttons and a handler
                // always runs.
                alertDialog.setCancelable(false)
                alertDialog.show(supportFragmentManager, TAG_LOGOUT)

                Tracker.track(
                    Tag(
                        4, "android:phone:menu:log_out"
                    )
                )
                MessagesPresenter.setMessageModulesMaximized()
                return true
            }

            R.id.action_message_center, R.id.action_message_center_top -> {
                val messageCenterIntent: Intent = TDAXWebviewActivity.newIntent(
                    this,
                    "messageCenter"
                )
                startActivity(messageCenterIntent)
                Tracker.track(
                    Tag(
                        4,
                        "android:phone:menu:message_center"
                    )
                )
                return true
            }

            R.id.action_my_profile -> {
                Tracker.track(
                    Tag(
                        4,
                        "android:phone:menu:my_profile"
                    )
                )
                val myProfileIntent: Intent = MyProfileActivity.createIntent(this)
                this.startActivity(myProfileIntent)
                return true
            }

            R.id.action_open_account -> {
                Tracker.track(
                    Tag(
                        4,
                        "android:phone:menu:open_new_account"
                    )
                )
                Tracker.track(
                    ViewState(
                        "android:phone:open_new_account", VendorType.ALL
                    )
                )
                Tracker.track(
                    Action(
                        "TUNE:android:phone:account open", VendorType.CLICKSTREAM
                    )
                )
                val newAccountIntent: Intent = NewAccountWebviewActivity.newIntent(this)
                startActivity(newAccountIntent)

                return true
            }

            R.id.action_schwab_transition_center -> {
                Tracker.track(
                    Action(
                        "More",
                        VendorType.CLICKSTREAM,
                        null,
                        ClickstreamTrackingEvents.GENERAL.name,
                        java.util.ArrayList<String>(
                            listOf(
                                "more menu",
                                "transition center"
                            )
                        )

                    )
                )
                val schwabTransitionHubIntent = SchwabTransitionHubActivity.createSchwabTransitionHubIntent(this)
                startActivity(schwabTransitionHubIntent)

                return true
            }

            R.id.action_search -> {
                val searchIntent: Intent = SearchActivity.createIntent(this)
                // The result comes back to onActivityResult under REQUEST_CODE_SEARCH.
                this.startActivityForResult(
                    searchIntent,
                    com.bralador.mobile3.base.NewBaseActivity.Companion.REQUEST_CODE_SEARCH
                )
                return true
            }

            R.id.action_settings -> {
                Tracker.track(
                    Tag(
                        4,
                        "android:phone:menu:settings"
                    )
                )
                val mSettingsIntent: Intent = SettingsActivity.createIntent(this)
                this.startActivity(mSettingsIntent)
                return true
            }

            R.id.action_trade_top -> {
                Tracker.track(
                    Tag(
                        4,
                        "android:phone:trade"
                    )
                )
                val tradeActivityIntent: Intent = TradeActivity.createIntent(this, null)
                this.startActivity(tradeActivityIntent)
                return true
            }

            R.id.action_transfer_funds -> {
                Tracker.track(
                    Tag(
                        4,
                        "android:phone:menu:transfer_funds"
                    )
                )
                val mTransferIntent: Intent = TransferActivity.createIntent(this)
                this.startActivity(mTransferIntent)
                return true
            }

            R.id.action_ux_qa -> {
                val uxQAIntent: Intent = TextStylesActivity.newViewIntent(this)
                startActivity(uxQAIntent)
                return true
            }

            else -> return super.onActionItemSelected(item)
        }
    }

    /**
     * Method shows the dialog for a new user to login.
     */
    private fun showLoginNewUserDialog() {
        val loginNewUserTitle: String = getString(R.string.login_new_user_dialog_title)
        val loginNewUserMessage: String = getString(R.string.login_new_user_message)
        val positiveButtonMessage: String = getString(R.string.dialog_yes_continue)
        val alertDialog: MaterialAlertDialogFragment = MaterialAlertDialogFragment.newInstance(
            loginNewUserTitle, loginNewUserMessage,
            positiveButtonMessage, getString(R.string.dialog_no), null, this
        )
        alertDialog.setCancelable(false)
        alertDialog.show(supportFragmentManager, TAG_LOGIN_NEW_USER)
        // Written as soon as the dialog is shown, whatever the user answers.
        Base.getSettingsManager().putBooleanSetting(R.string.login_with_new_userid, true, false)
    }

    /**
     * Attached to xml properties of the alert Dialog Fragment
     * Called when the positive button is clicked
     * @param dialogKey  we can sort via dialog request keys to see which one we clicked
     */
    override fun onDialogPositiveButtonClicked(dialogKey: String) {
        // Logout runs only after confirmation in the dialog opened from action_logout.
        if (dialogKey == TAG_LOGOUT) { // Dialog Key  == TAG_LOGOUT, in this case, the dialogKey is a String message
            Base.getAccountManager().logout()
        } else if (dialogKey == TAG_LOGIN_NEW_USER) {
            val settingsManager: SettingsManager = Base.getSettingsManager()
            settingsManager.turnOnCafeSplashPage()
            // The first account's display name is saved before loginNewUser, which starts the
            // switch to a different user.
            Base.getSettingsManager().putLastLoginUserName(
                (Base.getAccountManager()
                    .accounts[0] as LoginSession.Account).getDisplayName()
            )
            Base.getSettingsManager()
                .putBooleanSetting("BIOMETRIC_INTERCEPT_KEY_FOR_ANDROID", false, false)
            Base.getAccountManager().loginNewUser()
            Tracker.track(
                ViewState(
                    "android:phone:reset settings warning:continue", VendorType.ALL
                )
            )
        }
    }

    /**
     * Attached to xml properties of the alert Dialog Fragment
     * Called when the negative button is clicked
     * @param dialogKey  we can sort via dialog request keys to see which one we clicked
     */
    override fun onDialogNegativeButtonClicked(dialogKey: String) {
        if (dialogKey == TAG_LOGOUT) { // Dialog Key == TAG_LOGOUT, in this case, the dialogKey is a String message
            // The logout dialog's negative button means "login with a new user", so it chains into
            // the second confirmation dialog.
            showLoginNewUserDialog()
            Tracker.track(
                ViewState(
                    "android:phone:logout:login with a different user id",
                    VendorType.ALL
                )
            )
        } else if (dialogKey == TAG_LOGIN_NEW_USER) {
            Tracker.track(
                ViewState(
                    "android:phone:reset settings warning:no", VendorType.ALL
                )
            )
        }
    }

    /**
     * Neutral is the logout dialog's cancel button; it needs no action.
     */
    override fun onDialogNeutralButtonClicked(dialogKey: String) {} // end customizable dialog behavior

    override fun onDialogDismissed(dialogKey: String) {}


    private fun getUnreadMessageCount(): String {
        return unreadMessageCount
    }

    fun updateMessageCount() {
        // Cleared first, so a missing messaging manager, a logged-out user or zero unread messages
        // all leave the badge off.
        unreadMessageCount = ""
        val messagingCenterManager: MessagingCenterManager? = Base.getMessagingManager()
        if (messagingCenterManager != null) {
            val isUserLoggedIn: Boolean = Base.getAccountManager().isLoggedIn
            if (isUserLoggedIn) {
                val unreadCount: Int = messagingCenterManager.getTotalUnreadCount()
                if (unreadCount > 0) {
                    // Capped for the badge: 7 unread gives "7", 12 unread gives "9+".
                    unreadMessageCount = if (unreadCount < 10) unreadCount.toString() else "9+"
                }
            }
        }

        // Always redraws the menu, so a cleared count also removes the badge.
        invalidateOptionsMenu()
    }

    /**
     * These values are shared by every activity built on this class, so the alert and unread state
     * carries over between screens.
     */
    companion object {

        /**
         * boolean flag used to preserve the state of alert icon in [NewBaseActivity.onPrepareActionMenu]
         */
        private var hasActiveAlert: Boolean = false
        /**
         * Only this request code is handled in onActivityResult; any other code goes to super.
         */
        private val REQUEST_CODE_SEARCH: Int = 2 // request code for opening securities search
        /**
         * Also used as the fragment tag and as the dialogKey the button callbacks compare against.
         */
        private val TAG_LOGOUT: String = "tagLogout"
        private val TAG_LOGIN_NEW_USER: String = "tagLoginNewUser"
        private var unreadMessageCount: String = ""
    }
}
