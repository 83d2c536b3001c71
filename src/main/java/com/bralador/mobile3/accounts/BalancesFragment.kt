/*
 * Shows an account's balances as a three-page pager (summary, details, history) with tab titles,
 * hosts a messages child fragment, and manages a collapsible message card above the history data.
 * onViewCreated drives everything: when a user is logged in it runs routeToNewCmsLogic, which
 * fills or hides the card from remote CMS content for the active tranche and restores its expanded
 * state from shared preferences. It then builds the pager, and page selection and visibility
 * changes feed sendAnalytics. tabPosition is shared by the pager callback and setUserVisibleHint,
 * so both report the same page; isExpanded is kept in step with its stored preference.
 */
package com.bralador.mobile3.accounts

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.AccountDetailActivity
import com.bralador.mobile3.adapters.TabInfo
import com.bralador.mobile3.adapters.ViewPager2TabAdapter
import com.bralador.mobile3.app.Application
import com.bralador.mobile3.dashboard.MessagesFragment
import com.bralador.mobile3.presenter.dashboard.MessagesContract
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer
import com.bralador.mobile3.schwabTransitionHub.DebugTrancheOverride
import com.bralador.mobile3.schwabTransitionHub.TransitionHubDateUtil
import com.bralador.xplat.core.ClickstreamTrackingEvents

import java.time.ZoneId

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.fragment_balance.*

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

class BalancesFragment : Fragment() {
    /**
     * Index of the current pager page, starting at the summary page; it also survives view
     * recreation on the same fragment instance.
     */
    private var tabPosition = 0

    /**
     * Initialized only inside routeToNewCmsLogic, which also registers the only click listener
     * that leads to toggleClick, so prefs is always set before any write.
     */
    private lateinit var prefs: SharedPreferences

    /**
     * In-memory copy of the stored expanded flag; it is read when the toggle is clicked, so it
     * must be updated together with the preference.
     */
    private var isExpanded: Boolean = true

    /**
     * Delegates.notNull throws if this is read before initAllTransitionHubCmsDependencies has run;
     * routeToNewCmsLogic assigns it immediately before reading it.
     */
    private var debugTrancheData: DebugTrancheOverride.DebugTrancheData by Delegates.notNull()

    /**
     * Fetched once when the fragment object is constructed and used for the selected-account and
     * margin checks.
     */
    private var accountManager: AccountManager

    init {
        accountManager = Base.getAccountManager()
    }

    companion object {
        /**
         * Attribute list sent with every clickstream action fired when the balance history warning
         * card is shown.
         */
        private val BALANCE_CLICKSTREAM_WARNING_ATTRIBUTES_ARRAYLIST: ArrayList<String> = arrayListOf(
            "transition", "last dates",
            "warning", "balance history chart not moving", "impression"
        )

        /**
         * Page indexes match the order of the tabs list built in onViewCreated; the history page
         * is index 2 and has no constant.
         */
        private const val SUMMARY_TAB = 0
        private const val DETAILS_TAB = 1
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_balance, container, false)
    }

    /**
     * Must run before debugTrancheData is read, otherwise the notNull delegate throws.
     */
    private fun initAllTransitionHubCmsDependencies() {
        debugTrancheData = DebugTrancheOverride.returnDebugTranche()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The card is set up only for logged-in users; otherwise it is hidden and its toggle never
        // gets a listener.
        if (Base.getAccountManager().isLoggedIn) {
            routeToNewCmsLogic()
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.balance_history_msg_card_layout).visibility = View.GONE
        }

        // Requires the fragment to be created with an arguments bundle (the !! throws otherwise);
        // a missing isCombined key reads as false.
        val isCombined = arguments!!.getBoolean("isCombined")

        // The messages child fragment is added only when an account is selected, so the container
        // stays empty otherwise.
        if (accountManager.selectedAccount != null) {
            val fragment = MessagesFragment.createFixedAccountInstance(MessagesContract.Source.Balances)
            showMessagesUI(fragment)
        }

        // Each page gets its own copy of the isCombined flag rather than the whole arguments
        // bundle.
        val args = Bundle().apply {
            putBoolean("isCombined", isCombined)
        }

        // Requires the host to be AccountDetailActivity; the cast throws for any other activity.
        // The initial view is reported as summary only when that activity's selected tab index is
        // the summary index.
        if (((activity as AccountDetailActivity).mSelectedTabIndex == SUMMARY_TAB)) {
            sendAnalytics(true, false, isCombined)
        }

        val tabs = listOf<TabInfo>(
            TabInfo(R.string.balance_summary, BalanceSummaryFragment::class.java, args),
            TabInfo(R.string.balance_details, BalanceDetailsFragment::class.java, args),
            TabInfo(R.string.balance_history, BalanceHistoryFragment::class.java, args))

        // Page order here defines the indexes used by SUMMARY_TAB, DETAILS_TAB and the history
        // fallback in sendAnalytics.
        val adapter = ViewPager2TabAdapter(this, tabs)
        fragment_balance_viewpager.adapter = adapter
        // Swiping is disabled, so pages change only through the tab strip or code.
        fragment_balance_viewpager.isUserInputEnabled = false

        // A one-time deep-link segment: "details" maps to page 1 and any other value to page 0. It
        // is removed after use so a later view creation on the same arguments keeps the last
        // tabPosition instead of jumping again.
        arguments?.getString("extraTab")?.let {
            tabPosition = convertExtraTabSegment(it)
            arguments!!.remove("extraTab")
        }

        // The start page is set before the callback is registered, so this initial jump is not
        // passed to handleTabSelected.
        fragment_balance_viewpager.currentItem = tabPosition

        fragment_balance_viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                handleTabSelected(position)
            }
        })

        // The two flags are autoRefresh (tabs rebuild when the adapter changes) and smoothScroll
        // off (tab taps jump straight to the page); each tab title comes from the matching
        // TabInfo.
        TabLayoutMediator(fragment_balance_tabs, fragment_balance_viewpager, true, false,
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                tab.setText(tabs[position].tabTextStringId)
            }).attach()
    }

    /**
     * The card is filled only when all four conditions hold (active tranche, balance history
     * toggle on in the CMS object, a date from threeFridayBeforeCd1Millis, and the remote config
     * switch); if any fails, the card is hidden. The expand state, toggle listener and dark colors
     * below are applied in both cases.
     */
    private fun routeToNewCmsLogic() {
        when {
            // The toggle check compares with == true, so a missing granularFeatureToggle counts as
            // off.
            DebugTrancheOverride.isActiveTranche()
                    && CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.balanceHistoryEnabled == true
                    && TransitionHubDateUtil.threeFridayBeforeCd1Millis() != null
                    && MyFirebaseRemoteConfig.enabledLastDatesMessages() -> {
                // Loads the tranche data first because the next statement reads debugTrancheData.
                initAllTransitionHubCmsDependencies()
                // The selected date is converted to epoch milliseconds in the device's default
                // time zone.
                populateBasedOnSelectedDate(
                    debugTrancheData.selectedDate.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                    debugTrancheData.selectedTranche)
            }
            else -> requireView().findViewById<ConstraintLayout>(R.id.balance_history_msg_card_layout).visibility = View.GONE
        }

        // If user has not interacted with app, isExpanded will be set to default true
        prefs = Application.getInstance().getSharedPreferences(Application.getInstance().getString(R.string.balance_history_msg_card_sp), Context.MODE_PRIVATE)
        // With no stored value the card starts expanded.
        isExpanded = prefs.getBoolean(Application.getInstance().getString(R.string.isExpanded), true)
        // The card's view state is set to match the stored flag before the listener is attached,
        // so the first click flips from a consistent state.
        if (isExpanded) {
            setExpanded()
        } else {
            setCollapsed()
        }

        // The lambda reads the isExpanded field on each click, so it always passes the current
        // value rather than the value at registration.
        requireView().findViewById<ImageView>(R.id.balance_history_msg_card_toggle).setOnClickListener {
            toggleClick(isExpanded)
        }

        // Dark theme colors for the message card
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            // Only the night-mode branch recolors the card; in day mode the layout's own colors
            // stay.
            Configuration.UI_MODE_NIGHT_YES -> {
                requireView().findViewById<ConstraintLayout>(R.id.balance_history_msg_card_layout).backgroundColor = Color.parseColor("#4C2106")
                requireView().findViewById<TextView>(R.id.balance_history_msg_card_header).textColor = Color.parseColor("#FFFFFF")
                requireView().findViewById<TextView>(R.id.balance_history_msg_card_body).textColor = Color.parseColor("#FFFFFF")
            }
            else -> Unit
        }
    }

    /**
     * Each tranche label "T0" to "T9" follows the same steps and differs only in which tranche
     * node of the CMS JSON it reads.
     */
    private fun populateBasedOnSelectedDate(msgCardDate: Long, selectedTranche: String?) {
        when (selectedTranche) {
            "T0" -> {
                // Even for a matching tranche, the card is hidden unless toShowBalanceHistory
                // returns true.
                if (TransitionHubDateUtil.toShowBalanceHistory()) {
                    // The impression is tracked only when the card is actually filled, once per
                    // call.
                    Tracker.track(Action("Balances", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name, BALANCE_CLICKSTREAM_WARNING_ATTRIBUTES_ARRAYLIST))
                    // The safe-call chain yields null if any level of the CMS tree is missing, and
                    // that null is passed on to relDateFormat for both header and body.
                    val activeTransitionHubGrabFilteredValues =
                        CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0?._features?._messages?._balanceHistory?.warningChangesFilteredValue()
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_header).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._messageHeader)
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_body).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._message)
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.balance_history_msg_card_layout).visibility = View.GONE
                }
            }
            "T1" -> {
                // Same flow as T0, reading the T1 node.
                if (TransitionHubDateUtil.toShowBalanceHistory()) {
                    Tracker.track(Action("Balances", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name, BALANCE_CLICKSTREAM_WARNING_ATTRIBUTES_ARRAYLIST))
                    val activeTransitionHubGrabFilteredValues =
                        CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1?._features?._messages?._balanceHistory?.warningChangesFilteredValue()
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_header).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._messageHeader)
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_body).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._message)
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.balance_history_msg_card_layout).visibility = View.GONE
                }
            }
            "T2" -> {
                // Same flow as T0, reading the T2 node.
                if (TransitionHubDateUtil.toShowBalanceHistory()) {
                    Tracker.track(Action("Balances", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name, BALANCE_CLICKSTREAM_WARNING_ATTRIBUTES_ARRAYLIST))
                    val activeTransitionHubGrabFilteredValues =
                        CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2?._features?._messages?._balanceHistory?.warningChangesFilteredValue()
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_header).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._messageHeader)
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_body).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._message)
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.balance_history_msg_card_layout).visibility = View.GONE
                }
            }
            "T3" -> {
                // Same flow as T0, reading the T3 node.
                if (TransitionHubDateUtil.toShowBalanceHistory()) {
                    Tracker.track(Action("Balances", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name, BALANCE_CLICKSTREAM_WARNING_ATTRIBUTES_ARRAYLIST))
                    val activeTransitionHubGrabFilteredValues =
                        CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3?._features?._messages?._balanceHistory?.warningChangesFilteredValue()
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_header).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._messageHeader)
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_body).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._message)
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.balance_history_msg_card_layout).visibility = View.GONE
                }
            }
            "T4" -> {
                // Same flow as T0, reading the T4 node.
                if (TransitionHubDateUtil.toShowBalanceHistory()) {
                    Tracker.track(Action("Balances", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name, BALANCE_CLICKSTREAM_WARNING_ATTRIBUTES_ARRAYLIST))
                    val activeTransitionHubGrabFilteredValues =
                        CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4?._features?._messages?._balanceHistory?.warningChangesFilteredValue()
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_header).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._messageHeader)
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_body).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._message)
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.balance_history_msg_card_layout).visibility = View.GONE
                }
            }
            "T5" -> {
                // Same flow as T0, reading the T5 node.
                if (TransitionHubDateUtil.toShowBalanceHistory()) {
                    Tracker.track(Action("Balances", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name, BALANCE_CLICKSTREAM_WARNING_ATTRIBUTES_ARRAYLIST))
                    val activeTransitionHubGrabFilteredValues =
                        CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5?._features?._messages?._balanceHistory?.warningChangesFilteredValue()
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_header).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._messageHeader)
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_body).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._message)
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.balance_history_msg_card_layout).visibility = View.GONE
                }
            }
            "T6" -> {
                // Same flow as T0, reading the T6 node.
                if (TransitionHubDateUtil.toShowBalanceHistory()) {
                    Tracker.track(Action("Balances", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name, BALANCE_CLICKSTREAM_WARNING_ATTRIBUTES_ARRAYLIST))
                    val activeTransitionHubGrabFilteredValues =
                        CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6?._features?._messages?._balanceHistory?.warningChangesFilteredValue()
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_header).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._messageHeader)
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_body).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._message)
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.balance_history_msg_card_layout).visibility = View.GONE
                }
            }
            "T7" -> {
                // Same flow as T0, reading the T7 node.
                if (TransitionHubDateUtil.toShowBalanceHistory()) {
                    Tracker.track(Action("Balances", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name, BALANCE_CLICKSTREAM_WARNING_ATTRIBUTES_ARRAYLIST))
                    val activeTransitionHubGrabFilteredValues =
                        CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7?._features?._messages?._balanceHistory?.warningChangesFilteredValue()
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_header).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._messageHeader)
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_body).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._message)
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.balance_history_msg_card_layout).visibility = View.GONE
                }
            }
            "T8" -> {
                // Same flow as T0, reading the T8 node.
                if (TransitionHubDateUtil.toShowBalanceHistory()) {
                    Tracker.track(Action("Balances", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name, BALANCE_CLICKSTREAM_WARNING_ATTRIBUTES_ARRAYLIST))
                    val activeTransitionHubGrabFilteredValues =
                        CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8?._features?._messages?._balanceHistory?.warningChangesFilteredValue()
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_header).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._messageHeader)
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_body).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._message)
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.balance_history_msg_card_layout).visibility = View.GONE
                }
            }
            "T9" -> {
                // Same flow as T0, reading the T9 node.
                if (TransitionHubDateUtil.toShowBalanceHistory()) {
                    Tracker.track(Action("Balances", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name, BALANCE_CLICKSTREAM_WARNING_ATTRIBUTES_ARRAYLIST))
                    val activeTransitionHubGrabFilteredValues =
                        CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9?._features?._messages?._balanceHistory?.warningChangesFilteredValue()
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_header).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._messageHeader)
                    requireView().findViewById<TextView>(R.id.balance_history_msg_card_body).text =
                        TransitionHubDateUtil.relDateFormat(activeTransitionHubGrabFilteredValues?._message)
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.balance_history_msg_card_layout).visibility = View.GONE
                }
            }
            else -> {
                // Covers a null tranche and any label outside T0 to T9, so an unknown tranche
                // never leaves stale card text visible.
                requireView().findViewById<ConstraintLayout>(R.id.balance_history_msg_card_layout).visibility = View.GONE
            }
        }
    }

    /**
     * The parameter shadows the field, so the qualified name is needed for writes. Example: a
     * stored false starts the card collapsed; one click expands it and persists true through an
     * asynchronous apply.
     */
    private fun toggleClick(isExpanded: Boolean) {
        if (isExpanded) {
            setCollapsed()
            this@BalancesFragment.isExpanded = false
            prefs.edit().putBoolean(Application.getInstance().getString(R.string.isExpanded),
                    this@BalancesFragment.isExpanded).apply()
        } else {
            setExpanded()
            this@BalancesFragment.isExpanded = true
            prefs.edit().putBoolean(Application.getInstance().getString(R.string.isExpanded),
                    this@BalancesFragment.isExpanded).apply()
        }
    }

    /**
     * The down arrow becomes INVISIBLE, keeping its space so the header does not shift, while the
     * body becomes GONE so the card shrinks.
     */
    private fun setCollapsed() {
        requireView().findViewById<ImageView>(R.id.balance_history_msg_card_icon_arrow_right).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.balance_history_msg_card_icon_arrow_down).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.balance_history_msg_card_body).visibility = View.GONE
    }

    /**
     * Exact inverse of setCollapsed; the two must set the same three views to stay symmetric.
     */
    private fun setExpanded() {
        requireView().findViewById<ImageView>(R.id.balance_history_msg_card_icon_arrow_right).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.balance_history_msg_card_icon_arrow_down).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.balance_history_msg_card_body).visibility = View.VISIBLE
    }

    /**
     * Only "details" is recognised; any other segment falls back to the summary page rather than
     * failing.
     */
    private fun convertExtraTabSegment(segment: String): Int {
        return when (segment) {
            "details" -> DETAILS_TAB
            else -> SUMMARY_TAB
        }
    }

    /**
     * Uses replace with a fixed tag, so a later view creation swaps out any existing messages
     * fragment in the container instead of stacking another one.
     */
    private fun showMessagesUI(fragment: MessagesFragment) {
        childFragmentManager.beginTransaction()
            .replace(R.id.layout_balance_calls_container, fragment, "MessagesFragment")
            .commit()
    }

    /**
     * isCombined takes precedence over margin. Example: not combined, margin account, details page
     * gives "android:phone:accounts:balances:margin:details"; with both page flags false the page
     * is reported as history.
     */
    private fun sendAnalytics(isSummary: Boolean, isDetails: Boolean, isCombined: Boolean) {
        val segment = when {
            isCombined -> "combined:"
            accountManager.isSelectedAccountMargin -> "margin:"
            else -> ""
        }

        val pageId = when {
            isSummary -> "android:phone:accounts:balances:" + segment + "summary"
            isDetails -> "android:phone:accounts:balances:" + segment + "details"
            else -> "android:phone:accounts:balances:" + segment + "history"
        }
        Tracker.track(ViewState(pageId, VendorType.ALL))
    }

    /**
     * Reports the page in tabPosition only when the fragment is resumed, which skips hint changes
     * that arrive before the fragment is running.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
            val isSummary = tabPosition == SUMMARY_TAB
            val isDetails = tabPosition == DETAILS_TAB
            sendAnalytics(isSummary, isDetails, arguments!!.getBoolean("isCombined"))
        }
    }

    /**
     * tabPosition is updated on every selection so a later visibility change reports the right
     * page, but analytics fire only while the fragment is visible and resumed.
     */
    private fun handleTabSelected(position: Int) {
        tabPosition = position
        if (isVisible && isResumed) {
            val isSummary = tabPosition == SUMMARY_TAB
            val isDetails = tabPosition == DETAILS_TAB
            sendAnalytics(isSummary, isDetails, arguments!!.getBoolean("isCombined"))
        }
    }
}
