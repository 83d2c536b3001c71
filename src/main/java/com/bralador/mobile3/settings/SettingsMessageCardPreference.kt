/*
 * A preference row for the settings screen that shows a message card, which can be folded away,
 * only to signed-in users. onBindView looks up the card's views and, when the account manager
 * reports a login, passes control to routeToNewCmsLogic. That method reads the debug tranche data,
 * the feature toggles and the remote config flag to decide whether the card shows, and fills its
 * header and body for the selected tranche through populateBasedOnSelectedDate. Whether the card
 * is expanded lives in isExpanded and is kept in a private SharedPreferences file, so each bind
 * restores the last choice. The toggle image flips it through toggleClick, setCollapsed and
 * setExpanded.
 */
package com.bralador.mobile3.settings

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.preference.Preference
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile3.R
import com.bralador.mobile3.app.Application
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer
import com.bralador.mobile3.schwabTransitionHub.DebugTrancheOverride
import com.bralador.mobile3.schwabTransitionHub.TransitionHubDateUtil
import com.bralador.xplat.core.ClickstreamTrackingEvents

import java.time.ZoneId

import kotlin.properties.Delegates

/**
 * The four constructors mirror those of Preference, so the row can be inflated from XML with or
 * without attributes, a default style attribute or a style resource. Each one only delegates to
 * super.
 */
class SettingsMessageCardPreference : Preference {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * All six view fields are lateinit and are assigned only in onBindView, so setCollapsed,
     * setExpanded, toggleClick and the populate logic throw UninitializedPropertyAccessException
     * if they run before the first bind.
     */
    private lateinit var settingsMsgCardToggle: ImageView
    private lateinit var settingsMsgCardIconArrowRight: ImageView
    private lateinit var settingsMsgCardIconArrowDown: ImageView
    private lateinit var settingsMsgCardLayout: ConstraintLayout
    private lateinit var settingsMsgCardHeader: TextView
    private lateinit var settingsMsgCardBody: TextView
    /**
     * Assigned only in routeToNewCmsLogic. toggleClick uses it, but toggleClick can only be
     * reached through the click listener, which is set after this assignment.
     */
    private lateinit var prefs : SharedPreferences
    /**
     * Starts as true and is overwritten from the stored value on each logged-in bind. The stored
     * default is also true, so a user who has never tapped the toggle sees the card expanded.
     */
    private var isExpanded = true
    /**
     * Delegates.notNull throws IllegalStateException if this is read before it is set, so
     * initAllTransitionHubCmsDependencies must run before any use; routeToNewCmsLogic calls it as
     * its first step.
     */
    private var debugTrancheData by Delegates.notNull<DebugTrancheOverride.DebugTrancheData>()
    private fun initAllTransitionHubCmsDependencies() {
        // Called on every logged-in bind, so the tranche data is fetched again each time rather
        // than cached across binds.
        debugTrancheData = DebugTrancheOverride.returnDebugTranche()
    }

    /**
     * Every view field must already be bound before this runs, which onBindView ensures. The path
     * that passes every check sets the layout back to VISIBLE before filling it; the others set it to GONE.
     */
    private fun routeToNewCmsLogic() {
        initAllTransitionHubCmsDependencies()
        // The card is shown only for an active tranche with push notification messages enabled
        val granularFeatureToggle = CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle
        // The card can end up GONE at three points: here, in the nested check below, or later
        // inside populateBasedOnSelectedDate.
        if (DebugTrancheOverride.isActiveTranche() && granularFeatureToggle != null) {
            // The value from threeFridayBeforeCd1Millis is used only for its null check. A null
            // result hides the card even when push notifications and the remote config flag are
            // both on.
            if (granularFeatureToggle.pushNotificationsEnabled && TransitionHubDateUtil.threeFridayBeforeCd1Millis() != null && MyFirebaseRemoteConfig.enabledLastDatesMessages()){
                settingsMsgCardLayout.visibility = View.VISIBLE
                // The selected date is turned into epoch milliseconds through the device's default
                // time zone, and the tranche string picks the branch in
                // populateBasedOnSelectedDate.
                populateBasedOnSelectedDate(debugTrancheData.selectedDate.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), debugTrancheData.selectedTranche)
            }else{
                settingsMsgCardLayout.visibility = View.GONE
            }
        }else{
            settingsMsgCardLayout.visibility = View.GONE
        }


        // The file name and the key come from string resources and are read again on every bind. A
        // later bind therefore picks up the value toggleClick saved earlier.
        prefs = Application.getInstance().getSharedPreferences(Application.getInstance().getString(R.string.settings_msg_card_sp), Context.MODE_PRIVATE)
        isExpanded = prefs.getBoolean(Application.getInstance().getString(R.string.isExpanded),true)
        // The arrow and body state is applied even when the card was just hidden, so the card
        // already has the right state if a later bind shows it.
        if(isExpanded){setExpanded()} else {setCollapsed()}
        // The lambda reads the field at click time, not at bind time, so each tap passes the
        // current state. Passing true means collapse.
        settingsMsgCardToggle.setOnClickListener{
            toggleClick(isExpanded)
        }
        // Colors are set only for dark mode. In light mode the colors from the layout stay as they
        // are.
        if(SettingsFragment.isDarkModeEnabled){
            settingsMsgCardLayout.setBackgroundColor(Color.parseColor("#4C2106"))
            settingsMsgCardHeader.setTextColor(Color.parseColor("#FFFFFF"))
            settingsMsgCardBody.setTextColor(Color.parseColor("#FFFFFF"))
        }
    }

    /**
     * Runs each time the preference is attached to a row view. The view lookups must finish before
     * routeToNewCmsLogic, which writes to all of them.
     */
    override fun onBindView(view: View) {
        super.onBindView(view)
        settingsMsgCardToggle = view.findViewById(R.id.settings_msg_card_toggle)
        settingsMsgCardIconArrowRight = view.findViewById(R.id.settings_msg_card_icon_arrow_right)
        settingsMsgCardIconArrowDown = view.findViewById(R.id.settings_msg_card_icon_arrow_down)
        settingsMsgCardLayout = view.findViewById(R.id.settings_msg_card_layout)
        settingsMsgCardHeader = view.findViewById(R.id.settings_msg_card_header)
        settingsMsgCardBody = view.findViewById(R.id.settings_msg_card_body)
        val accountManager: AccountManager = Base.getAccountManager();
        // A logged-out user gets a hidden card. The stored expand state, the click listener and
        // the dark-mode colors are then left untouched for this bind.
        if (accountManager.isLoggedIn) {
            routeToNewCmsLogic()
        } else {
            settingsMsgCardLayout.visibility = View.GONE
        }
    }

    /**
     * Every branch from "T0" to "T9" has the same shape and differs only in which tranche of the
     * CMS JSON it reads. If toShowPushNotification is true, it sends the impression event and sets
     * the header and body. Otherwise it hides the card. Matching is exact and case-sensitive on
     * the whole string.
     */
    private fun populateBasedOnSelectedDate(selectedDate : Long, selectedTranche : String?) {
        when(selectedTranche){
            "T0" -> if (TransitionHubDateUtil.toShowPushNotification()) {
                // An impression is sent on every bind that reaches this point, so scrolling the
                // row off screen and back, or reopening settings, sends it again.
                Tracker.track(Action(
                    "Settings",
                    VendorType.CLICKSTREAM,
                    null,
                    ClickstreamTrackingEvents.GENERAL.name,
                    SETTINGS_NOTIFICATIONS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                ))
                // The header and the body each call warningChangesFilteredValue separately, and
                // each passes its text through relDateFormat before it is displayed. The safe-call
                // chain means a missing link anywhere along the path gives null instead of
                // throwing.
                settingsMsgCardHeader.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._messageHeader)
                settingsMsgCardBody.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._message)
            }else{
                settingsMsgCardLayout.visibility = View.GONE
            }
            "T1" -> if (TransitionHubDateUtil.toShowPushNotification()) {
                Tracker.track(Action(
                    "Settings",
                    VendorType.CLICKSTREAM,
                    null,
                    ClickstreamTrackingEvents.GENERAL.name,
                    SETTINGS_NOTIFICATIONS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                ))
                settingsMsgCardHeader.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._messageHeader)
                settingsMsgCardBody.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._message)
            }else{
                settingsMsgCardLayout.visibility = View.GONE
            }
            "T2" -> if (TransitionHubDateUtil.toShowPushNotification()) {
                Tracker.track(Action(
                    "Settings",
                    VendorType.CLICKSTREAM,
                    null,
                    ClickstreamTrackingEvents.GENERAL.name,
                    SETTINGS_NOTIFICATIONS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                ))
                settingsMsgCardHeader.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._messageHeader)
                settingsMsgCardBody.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._message)
            }else{
                settingsMsgCardLayout.visibility = View.GONE
            }
            "T3" -> if (TransitionHubDateUtil.toShowPushNotification()) {
                Tracker.track(Action(
                    "Settings",
                    VendorType.CLICKSTREAM,
                    null,
                    ClickstreamTrackingEvents.GENERAL.name,
                    SETTINGS_NOTIFICATIONS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                ))
                settingsMsgCardHeader.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._messageHeader)
                settingsMsgCardBody.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._message)
            }else{
                settingsMsgCardLayout.visibility = View.GONE
            }
            "T4" -> if (TransitionHubDateUtil.toShowPushNotification()) {
                Tracker.track(Action(
                    "Settings",
                    VendorType.CLICKSTREAM,
                    null,
                    ClickstreamTrackingEvents.GENERAL.name,
                    SETTINGS_NOTIFICATIONS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                ))
                settingsMsgCardHeader.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._messageHeader)
                settingsMsgCardBody.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._message)
            }else{
                settingsMsgCardLayout.visibility = View.GONE
            }
            "T5" -> if (TransitionHubDateUtil.toShowPushNotification()) {
                Tracker.track(Action(
                    "Settings",
                    VendorType.CLICKSTREAM,
                    null,
                    ClickstreamTrackingEvents.GENERAL.name,
                    SETTINGS_NOTIFICATIONS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                ))
                settingsMsgCardHeader.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._messageHeader)
                settingsMsgCardBody.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._message)
            }else{
                settingsMsgCardLayout.visibility = View.GONE
            }
            "T6" -> if (TransitionHubDateUtil.toShowPushNotification()) {
                Tracker.track(Action(
                    "Settings",
                    VendorType.CLICKSTREAM,
                    null,
                    ClickstreamTrackingEvents.GENERAL.name,
                    SETTINGS_NOTIFICATIONS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                ))
                settingsMsgCardHeader.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._messageHeader)
                settingsMsgCardBody.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._message)
            }else{
                settingsMsgCardLayout.visibility = View.GONE
            }
            "T7" -> if (TransitionHubDateUtil.toShowPushNotification()) {
                Tracker.track(Action(
                    "Settings",
                    VendorType.CLICKSTREAM,
                    null,
                    ClickstreamTrackingEvents.GENERAL.name,
                    SETTINGS_NOTIFICATIONS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                ))
                settingsMsgCardHeader.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._messageHeader)
                settingsMsgCardBody.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._message)
            }else{
                settingsMsgCardLayout.visibility = View.GONE
            }
            "T8" -> if (TransitionHubDateUtil.toShowPushNotification()) {
                Tracker.track(Action(
                    "Settings",
                    VendorType.CLICKSTREAM,
                    null,
                    ClickstreamTrackingEvents.GENERAL.name,
                    SETTINGS_NOTIFICATIONS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                ))
                settingsMsgCardHeader.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._messageHeader)
                settingsMsgCardBody.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._message)
            }else{
                settingsMsgCardLayout.visibility = View.GONE
            }
            "T9" -> if (TransitionHubDateUtil.toShowPushNotification()) {
                Tracker.track(Action(
                    "Settings",
                    VendorType.CLICKSTREAM,
                    null,
                    ClickstreamTrackingEvents.GENERAL.name,
                    SETTINGS_NOTIFICATIONS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST
                ))
                settingsMsgCardHeader.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._messageHeader)
                settingsMsgCardBody.text = TransitionHubDateUtil.relDateFormat(CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9?._features?._messages?._pushNotifications?.warningChangesFilteredValue()?._message)
            }else{
                settingsMsgCardLayout.visibility = View.GONE
            }
            else ->{
                // A null tranche or any value outside "T0" to "T9", for example "T10" or "t1",
                // hides the card without sending an event.
                settingsMsgCardLayout.visibility = View.GONE
            }

        }

    }


    /**
     * The argument is the current expanded state, so true collapses the card and false expands it.
     * For example, if the stored value is true, the card binds expanded. A tap calls
     * toggleClick(true), which collapses the card and stores false. The next tap calls
     * toggleClick(false), which expands it and stores true. apply() saves the value in the
     * background without blocking the click.
     */
    private fun toggleClick(collapse : Boolean) {
        if(collapse){
            setCollapsed()
            isExpanded = false
            prefs.edit().putBoolean(Application.getInstance().getString(R.string.isExpanded),isExpanded).apply()
        } else {
            setExpanded()
            isExpanded = true
            prefs.edit().putBoolean(Application.getInstance().getString(R.string.isExpanded),isExpanded).apply()
        }

    }

    /**
     * The right arrow shows and the down arrow becomes INVISIBLE, which keeps its layout space, so
     * the header does not shift when the arrows swap. The body becomes GONE, which frees its
     * space, so the card shrinks to its header.
     */
    private fun setCollapsed(){
        settingsMsgCardIconArrowRight.visibility = View.VISIBLE
        settingsMsgCardIconArrowDown.visibility = View.INVISIBLE
        settingsMsgCardBody.visibility = View.GONE
    }

    /**
     * The exact reverse of setCollapsed: the down arrow shows, the right arrow keeps its space but
     * is hidden, and the body takes up space again.
     */
    private fun setExpanded(){
        settingsMsgCardIconArrowRight.visibility = View.INVISIBLE
        settingsMsgCardIconArrowDown.visibility = View.VISIBLE
        settingsMsgCardBody.visibility = View.VISIBLE
    }

    companion object {
        /**
         * A single shared list is passed as the last argument of every impression Action that
         * populateBasedOnSelectedDate sends, whatever the tranche.
         */
        private val SETTINGS_NOTIFICATIONS_CLICKSTREAM_WARNING_ACTION_ARRAYLIST : ArrayList<String> = arrayListOf("transition", "last dates", "warning", "app push notifications not moving", "impression")
    }
}
