/*
 * Base for a status sub-tab screen with Active, Triggered and Canceled pages in a ViewPager2 with
 * swiping disabled, linked to a fixed TabLayout. Subclasses supply an analytics tag and the
 * fragment class for each page; each page gets arguments holding that tag under "alert_tab" and
 * its status under "status". Selecting a page stores its lowercased title and, only while the
 * fragment is visible and resumed, tracks an action combining the subclass tag and that title. On
 * resume, an "extraTab" intent extra selects a page once and is then removed.
 */
package com.bralador.mobile3.alerts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.TabInfo
import com.bralador.mobile3.adapters.ViewPager2TabAdapter
import java.util.Locale

abstract class BaseAlertTabFragment : Fragment() {

    /**
     * Filled from the subclass in onCreate, which runs before onViewCreated builds the page
     * bundles and before any analytics call reads it.
     */
    private lateinit var alertTabTag: String
    private lateinit var selectedTabName: String

    //Analytics
    private lateinit var analyticsTag: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        alertTabTag = getAlertTabTag()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_alert_sub_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TabLayout>(R.id.fragment_alert_sub_tab_tabs)
            .setBackgroundColor(
                ContextCompat.getColor(
                    requireView().findViewById<TabLayout>(R.id.fragment_alert_sub_tab_tabs).context,
                    R.color.secondaryTabBarBackground
                )
            )

        // One bundle per page, so pages share the tab tag and differ only in status.
        val bundleActive = Bundle()
        val bundleTriggered = Bundle()
        val bundleCanceled = Bundle()
        bundleActive.putString("alert_tab", alertTabTag)
        bundleActive.putString("status", "Active")
        bundleTriggered.putString("alert_tab", alertTabTag)
        bundleTriggered.putString("status", "Triggered")
        bundleCanceled.putString("alert_tab", alertTabTag)
        bundleCanceled.putString("status", "Canceled")

        // Order must match the index constants; getTabClass gets the title id so a subclass can
        // pick a different class per status.
        val tabsList = listOf(
            TabInfo(R.string.alert_active, getTabClass(R.string.alert_active), bundleActive),
            TabInfo(
                R.string.alert_triggered,
                getTabClass(R.string.alert_triggered),
                bundleTriggered
            ),
            TabInfo(R.string.alert_canceled, getTabClass(R.string.alert_canceled), bundleCanceled)
        )

        requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.fragment_alert_sub_tab_tabs).tabMode =
            TabLayout.MODE_FIXED
        val pagerAdapter = ViewPager2TabAdapter(this, tabsList)
        requireView().findViewById<ViewPager2>(R.id.fragment_alert_sub_tab_viewpager).adapter =
            pagerAdapter
        requireView().findViewById<ViewPager2>(R.id.fragment_alert_sub_tab_viewpager).apply {
            // With swiping disabled, pages change only through tab taps or setTab.
            isUserInputEnabled = false
        }
        requireView().findViewById<ViewPager2>(R.id.fragment_alert_sub_tab_viewpager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    handleTabSelected(position)
                }
            })
        // Each tab is labelled from the tabsList entry at the same position.
        TabLayoutMediator(
            requireView().findViewById(R.id.fragment_alert_sub_tab_tabs),
            requireView().findViewById(R.id.fragment_alert_sub_tab_viewpager)
        ) { tab, position ->
            tab.setText(tabsList[position].tabTextStringId)
        }.attach()
    }

    override fun onResume() {
        super.onResume()

        if (activity != null && activity!!.intent.hasExtra("extraTab")) {
            val statusTabToOpen = activity!!.intent.getStringExtra("extraTab")
            // Removing the extra keeps later resumes from reselecting the tab.
            activity!!.intent.removeExtra("extraTab")
            setTab(statusTabToOpen)
        }
    }

    private fun setTab(tabName: String?) {
        if (tabName != null) {
            selectedTabName = tabName
            // Matches the title against the localized strings; anything unmatched, such as a stale
            // or misspelled name, opens the Active tab.
            val tabIndex = when (tabName) {
                getString(R.string.alert_triggered) -> TRIGGERED_TAB_INDEX
                getString(R.string.alert_canceled) -> CANCELED_TAB_INDEX
                else -> ACTIVE_TAB_INDEX
            }
            requireView().findViewById<TabLayout>(R.id.fragment_alert_sub_tab_tabs)
                .getTabAt(tabIndex)?.select()
            // Commits the child fragment for the selected page right away, not on the next frame.
            childFragmentManager.executePendingTransactions()
        }
    }

    private fun handleTabSelected(position: Int) {
        // The tag is the tab title lowercased with the default locale, e.g. a title "Triggered"
        // under tag "pv" gives the action "android:alert:pv:tab:triggered".
        analyticsTag = when (position) {
            ACTIVE_TAB_INDEX -> {
                selectedTabName = getString(R.string.alert_active)
                getString(R.string.alert_active).lowercase(Locale.getDefault())
            }
            TRIGGERED_TAB_INDEX -> {
                selectedTabName = getString(R.string.alert_triggered)
                getString(R.string.alert_triggered).lowercase(Locale.getDefault())
            }
            CANCELED_TAB_INDEX -> {
                selectedTabName = getString(R.string.alert_canceled)
                getString(R.string.alert_canceled).lowercase(Locale.getDefault())
            }
            else -> ""
        }
        // Selections made while the fragment is not resumed or not flagged visible update state
        // but send no analytics; setTab runs after super.onResume, so its selections pass the
        // isResumed check.
        if (userVisibleHint && isResumed) {
            writeAnalytics()
        }
    }

    private fun writeAnalytics() {
        Tracker.track(Action("android:alert:$alertTabTag:tab:$analyticsTag", VendorType.ANALYTICS))
    }

    /**
     * Returned value goes into every page bundle and into the analytics action path.
     */
    abstract fun getAlertTabTag(): String

    /**
     * Called once per status title id while the page list is built.
     */
    abstract fun getTabClass(tabTitleId: Int): Class<out Fragment?>

    companion object {
        private const val ACTIVE_TAB_INDEX = 0
        private const val TRIGGERED_TAB_INDEX = 1
        private const val CANCELED_TAB_INDEX = 2

        const val EXTRA_ALERT_STATUS = "extraAlertStatus"
    }
}
