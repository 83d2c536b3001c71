/*
 * Hosts the top-level alert type tabs as a fixed TabLayout linked to a ViewPager2 with swiping
 * disabled, with pages built from TABS. Each page selection updates tabIndex and selectedTabName,
 * reports the tab name to the hosting activity through AlertActions, and tracks an analytics
 * action. On resume, an intent extra can preselect a tab; the extra is then removed so it is
 * applied only once. The host must implement AlertActions, checked in onAttach, and must be an
 * AlertActivity when onResume runs. tabIndex goes into the saved instance state and is read back
 * in onCreate.
 */
package com.bralador.mobile3.alerts

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.AlertActivity
import com.bralador.mobile3.adapters.TabInfo
import com.bralador.mobile3.adapters.ViewPager2TabAdapter

class AlertTypesTabFragment : Fragment() {

    /**
     * Set in onAttach and dereferenced with !! in handleTabSelected, so page callbacks rely on the
     * fragment being attached.
     */
    private var alertActionsListener: AlertActions? = null
    /**
     * Assigned by setTab or handleTabSelected; a position outside the three known indices leaves
     * the previous value in place.
     */
    private lateinit var selectedTabName: String
    private var tabIndex = 0

    //Analytics
    private lateinit var analyticsTag: String

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing at attach time surfaces a host that does not implement AlertActions before any
        // tab callback can use the listener.
        this.alertActionsListener = if (context is AlertActions) {
            context
        } else {
            throw IllegalArgumentException("Activity must implement AlertActions")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this flag, onCreateOptionsMenu would not be called and the add-alert menu would
        // not be inflated.
        setHasOptionsMenu(true)
        savedInstanceState?.let {
            tabIndex = it.getInt(BUNDLE_KEY_TAB_INDEX)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_alert_tabs, container, false).apply {
            // Flattens the card and shows the divider, so this layout differs from its default
            // look.
            findViewById<CardView>(R.id.fragment_alert_tab_cardview).cardElevation = 0F
            findViewById<View>(R.id.div).visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.fragment_alert_tab_tabs).tabMode =
            TabLayout.MODE_FIXED
        val pagerAdapter = ViewPager2TabAdapter(this, TABS)
        requireView().findViewById<ViewPager2>(R.id.fragment_alert_tab_viewpager).adapter =
            pagerAdapter
        requireView().findViewById<ViewPager2>(R.id.fragment_alert_tab_viewpager).apply {
            // With swiping disabled, pages change only through tab taps or setTab.
            isUserInputEnabled = false
        }
        requireView().findViewById<ViewPager2>(R.id.fragment_alert_tab_viewpager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    handleTabSelected(position)
                }
            })
        // Each tab takes its label from the string resource of the TABS entry at the same
        // position.
        TabLayoutMediator(
            requireView().findViewById(R.id.fragment_alert_tab_tabs),
            requireView().findViewById(R.id.fragment_alert_tab_viewpager)
        ) { tab, position ->
            tab.setText(TABS[position].tabTextStringId)
        }.attach()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_alert_add_top, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onResume() {
        super.onResume()

        // The explicit cast throws NullPointerException when the fragment is detached and
        // ClassCastException when the host is not an AlertActivity.
        val appActionBar = (activity ?: throw
        NullPointerException("null cannot be cast to non-null type com.bralador.mobile3.activities.AlertActivity")
                ) as AlertActivity
        appActionBar.getAppActionBar().addDisplayFlags(32)

        if (activity != null && activity!!.intent.hasExtra(EXTRA_TYPE_TAB)) {
            val typeTabToOpen = activity!!.intent.getStringExtra(EXTRA_TYPE_TAB)
            // Removing the extra stops later resumes of the same activity from forcing the tab
            // back.
            activity!!.intent.removeExtra(EXTRA_TYPE_TAB)
            setTab(typeTabToOpen)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(BUNDLE_KEY_TAB_INDEX, tabIndex)
    }

    /**
     * Maps a tab title string to an index and unknown names fall back to price and volume;
     * getTabAt returns null for an index with no tab, so the safe call skips selection, e.g. index
     * 2 with the two entries now in TABS.
     */
    private fun setTab(tabName: String?) {
        if (tabName != null) {
            selectedTabName = tabName
            val tabIndex = when (tabName) {
                getString(R.string.news_and_events_alerts) -> NEWS_AND_EVENTS_TAB_INDEX
                getString(R.string.account_alerts) -> ACCOUNT_TAB_INDEX
                else -> PRICE_AND_VOLUME_TAB_INDEX
            }
            requireView().findViewById<TabLayout>(R.id.fragment_alert_tab_tabs)?.getTabAt(tabIndex)
                ?.select()
            // Runs pending child fragment transactions right away, so the fragment for the
            // selected page is committed before this method returns.
            childFragmentManager.executePendingTransactions()
        }
    }

    private fun handleTabSelected(position: Int) {
        tabIndex = position
        // Maps the page to an analytics tag, e.g. position 1 gives "news & events" and the tracked
        // action "android:phone:alerts:news & events".
        analyticsTag = when (position) {
            PRICE_AND_VOLUME_TAB_INDEX -> {
                selectedTabName = getString(R.string.price_and_volume_alerts)
                "pv"
            }
            NEWS_AND_EVENTS_TAB_INDEX -> {
                selectedTabName = getString(R.string.news_and_events_alerts)
                "news & events"
            }
            ACCOUNT_TAB_INDEX -> {
                selectedTabName = getString(R.string.account_alerts)
                "account"
            }
            else -> ""
        }
        // The host is told on every selection, including ones triggered by setTab.
        alertActionsListener!!.onAlertTypeTabChanged(selectedTabName)
        writeAnalytics()
    }

    private fun writeAnalytics() {
        Tracker.track(Action("android:phone:alerts:$analyticsTag", VendorType.ANALYTICS))
    }

    companion object {
        private const val PRICE_AND_VOLUME_TAB_INDEX = 0
        private const val NEWS_AND_EVENTS_TAB_INDEX = 1
        private const val ACCOUNT_TAB_INDEX = 2
        private const val BUNDLE_KEY_TAB_INDEX = "tabIndex"

        /**
         * List order fixes the page positions that the index constants and the mediator rely on.
         */
        internal val TABS = listOf(
            TabInfo(R.string.price_and_volume_alerts, AlertTabFragment::class.java, null),
            TabInfo(R.string.news_and_events_alerts, NewsAlertTabFragment::class.java, null)
        )

        const val EXTRA_ALERT_TYPE = "extraAlertType"
        const val EXTRA_TYPE_TAB = "extraTypeTab"
    }
}
