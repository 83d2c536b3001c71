/*
 * Shows an account's positions as tabs in a ViewPager2 linked to a TabLayout. The custom and
 * standard tabs are always present, and the standard tab uses the combined fragment when
 * "isCombined" is set. When remote config enables xray, three more tabs follow (allocations,
 * sectors, types), which share one fragment class and differ only in an "ExtraXrayDataType"
 * argument. The starting tab comes from a deep-link "extraTab" argument, otherwise from saved
 * state, otherwise index 0. Each page change records the tab name in AccountSettings and sends an
 * analytics event.
 */
package com.bralador.mobile3.accounts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.KeyedTrackingEvent
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.TabInfo
import com.bralador.mobile3.adapters.ViewPager2TabAdapter
import com.bralador.mobile3.settings.AccountSettings

class PositionsTabsFragment : Fragment() {

    companion object {

        /**
         * These indices follow the order of the allTabs lists built in onViewCreated. Indices 2 to
         * 4 exist only when xray is enabled.
         */
        private const val TAB_INDEX_CUSTOM_VIEW = 0
        private const val TAB_INDEX_STANDARD_VIEW = 1
        private const val TAB_INDEX_ALLOCATIONS_VIEW = 2
        private const val TAB_INDEX_SECTORS_VIEW = 3
        private const val TAB_INDEX_TYPES_VIEW = 4

        private const val TAB_INDEX_DEFAULT = TAB_INDEX_CUSTOM_VIEW

        private const val BUNDLE_KEY_TAB_INDEX = "tabIndex"

        private val standardView = PositionsFragment::class.java
        private val combinedView = CombinedPositionsFragment::class.java
        private val customView = CustomPositionsFragment::class.java
        /**
         * allocationsView, sectorsView and typesView are the same class. Each tab's Bundle tells
         * them apart.
         */
        private val allocationsView = PositionsXrayFragment::class.java
        private val sectorsView = PositionsXrayFragment::class.java
        private val typesView = PositionsXrayFragment::class.java
    }

    /**
     * Set in onViewCreated. handleTabSelected checks isInitialized, so a page callback arriving
     * before this is set does nothing.
     */
    private lateinit var analyticsTagBaseGeneral: String

    /**
     * The selected page index. It is restored in onCreate, can be overridden by a deep link, and
     * is updated on every page selection.
     */
    private var tabIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A saved bundle lacking the key still yields 0 from getInt, which is the same as the
        // default.
        tabIndex = savedInstanceState?.getInt(BUNDLE_KEY_TAB_INDEX) ?: TAB_INDEX_DEFAULT
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_positions_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val extraTagSource = arguments?.getString("extraTagSource") ?: "unknown"
        // For example, an "extraTagSource" of "home" gives "general:home:pos:". Selecting sectors
        // then tags "general:home:pos:sectors".
        analyticsTagBaseGeneral = "general:$extraTagSource:pos:"

        // Each tab gets its own copy of the arguments; the xray tabs also get their data type
        val standardViewArgs = Bundle(arguments)
        val xrayAllocationsArgs = Bundle(arguments).apply {
            putString("ExtraXrayDataType", "allocations")
        }
        val xraySectorsArgs = Bundle(arguments).apply {
            putString("ExtraXrayDataType", "sectors")
        }
        val xrayAssetTypesArgs = Bundle(arguments).apply {
            putString("ExtraXrayDataType", "types")
        }

        // Chooses CombinedPositionsFragment instead of PositionsFragment for the standard tab.
        val isCombined = standardViewArgs.getBoolean("isCombined", false)

        val allTabs = if (MyFirebaseRemoteConfig.xray()!!.enabled) {
            listOf(
                    TabInfo(R.string.tab_positions_custom, customView, standardViewArgs),
                    TabInfo(R.string.tab_positions_standard, if (isCombined) combinedView else standardView, standardViewArgs),
                    TabInfo(R.string.tab_positions_allocations, allocationsView, xrayAllocationsArgs),
                    TabInfo(R.string.tab_positions_sectors, sectorsView, xraySectorsArgs),
                    TabInfo(R.string.tab_positions_types, typesView, xrayAssetTypesArgs))
        } else {
            listOf(
                    TabInfo(R.string.tab_positions_custom, customView, standardViewArgs),
                    TabInfo(R.string.tab_positions_standard, if (isCombined) combinedView else standardView, standardViewArgs))
        }

        val tabs = requireView().findViewById<TabLayout>(R.id.fragment_positions_tab_tabs)
        // All tabs share the bar width instead of scrolling.
        tabs.tabMode = TabLayout.MODE_FIXED

        val pagerAdapter = ViewPager2TabAdapter(this, allTabs)

        val pager = requireView().findViewById<ViewPager2>(R.id.fragment_positions_tab_viewpager)
        pager.adapter = pagerAdapter
        // Swiping is turned off, so only tab taps or setCurrentItem change the page.
        pager.isUserInputEnabled = false

        // Ensure that the ViewPager2 sets
        // the appropriate child fragment (from
        // the tab adapter)
        getDeeplinkTab(pager)

        // Setup a callback to listen to page
        // changes via the ViewPager2
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Fires for programmatic and tapped page changes alike and passes the position on to
            // the tab handling.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                handleTabSelected(position)
            }
        })

        // Labels each tab from the allTabs entry at the same position, so the tab order matches
        // the pager pages.
        TabLayoutMediator(
                requireView().findViewById(R.id.fragment_positions_tab_tabs),
                pager,
                TabLayoutMediator.TabConfigurationStrategy { tab: TabLayout.Tab, position: Int ->
                    tab.setText(allTabs[position].tabTextStringId)
                }
        ).attach()
    }

    private fun getDeeplinkTab(pager: ViewPager2) {
        // For example, "allocations" sets tabIndex to 2. The argument is then removed, so a later
        // view recreation selects the saved or last-selected tab instead of repeating the deep
        // link.
        arguments?.getString("extraTab")?.let {
            tabIndex = convertExtraTabSegment(it)

            arguments!!.remove("extraTab")
        }

        // Select the requested or saved tab
        pager.setCurrentItem(tabIndex, false)
    }

    private fun convertExtraTabSegment(segment: String): Int {
        // Maps a deep-link segment to a tab index. "sectors" gives 3, and "custom" or any
        // unrecognized text gives 0.
        return when (segment) {
            "standard" -> TAB_INDEX_STANDARD_VIEW
            "allocations" -> TAB_INDEX_ALLOCATIONS_VIEW
            "sectors" -> TAB_INDEX_SECTORS_VIEW
            "types" -> TAB_INDEX_TYPES_VIEW
            // "custom" and other
            else -> TAB_INDEX_CUSTOM_VIEW // Default
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Read back in onCreate, so the same tab is reselected after recreation.
        outState.putInt(BUNDLE_KEY_TAB_INDEX, tabIndex)
    }

    private fun handleTabSelected(position: Int) {
        if (this::analyticsTagBaseGeneral.isInitialized) {
            tabIndex = position

            // Record the currently selected
            // tab id to account settings
            val types = when (tabIndex) {
                TAB_INDEX_CUSTOM_VIEW -> "custom"
                TAB_INDEX_ALLOCATIONS_VIEW -> "allocations"
                TAB_INDEX_SECTORS_VIEW -> "sectors"
                TAB_INDEX_TYPES_VIEW -> "types"
                TAB_INDEX_STANDARD_VIEW -> "standard"
                else -> ""
            }
            // Stores the tab name in account settings.
            AccountSettings.setPositionsTabId(types)

            val analyticsTag = "$analyticsTagBaseGeneral$types"
            // The analytics tag is the base tag with the tab name appended.
            Tracker.trackOncePerAppRestart(KeyedTrackingEvent(analyticsTag, ViewState(analyticsTag, VendorType.CLICKSTREAM)))
        }
    }
}
