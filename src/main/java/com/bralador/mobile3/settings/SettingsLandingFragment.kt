/*
 * Hosts the settings screen as a tab strip over a ViewPager2 whose pages are all SettingsFragment
 * instances, each given a different preference XML. generateTabList decides the pages: General and
 * Permissions always, Trade when the entitlements manager allows trading, and Debug only on test
 * builds. The same list feeds the adapter, the tab titles and the analytics mapping, so positions
 * must line up across all three. One screen view is tracked when the view is created, and another
 * with a per-tab suffix each time a page is selected.
 */
package com.bralador.mobile3.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.bralador.mobile.Base
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.util.Util
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.TabInfo
import com.bralador.mobile3.adapters.ViewPager2TabAdapter
import com.bralador.mobile3.base.PresenterActivity

class SettingsLandingFragment : Fragment(),
        TabLayout.OnTabSelectedListener {

    companion object {
        val TAG = SettingsLandingFragment::class.java.simpleName

        const val DEBUG_OVERRIDE = false
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_settings_landing, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tabList = generateTabList()
        val viewPagerAdapter = ViewPager2TabAdapter(this, tabList)

        requireView().findViewById<ViewPager2>(R.id.fragment_settings_viewpager).let { viewPager ->
            viewPager.adapter = viewPagerAdapter  // this call will take the list of TabInfo objects and make fragments for them
            // Swiping is turned off, so pages change only through the tabs.
            viewPager.isUserInputEnabled = false
            // Page selection, not the tab listener, is what drives the per-tab analytics here.
            viewPager.registerOnPageChangeCallback(
                object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)

                        // Use position to trigger correct data layer push--
                        handleTabSelected(position)
                    }
                }
            )
        }

        // Links tabs to pages by position and labels each tab from the matching TabInfo; attach
        // has to come after the adapter is set.
        TabLayoutMediator(
            requireView().findViewById(R.id.fragment_settings_tabs),
            requireView().findViewById(R.id.fragment_settings_viewpager)
        ) { tab, position ->
            tab.setText(tabList[position].tabTextStringId)
        }.attach()

        Tracker.track(ViewState("android:phone:settings", VendorType.ALL))
    }

    /**
     * Turns off the action bar shadow only when the host is a PresenterActivity; other hosts are
     * left unchanged.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? PresenterActivity<*>)?.appActionBar?.setDisplayShadow(false)
    }

    /**
     * The order here is the page order. For example, without trading on a non-test build the list
     * is General, Permissions, so position 1 is Permissions.
     */
    private fun generateTabList(): List<TabInfo> =
            mutableListOf<TabInfo>().apply {
                // General / Always Visible
                add(
                    TabInfo(
                        tabTextStringId = R.string.tab_general,
                        clazz = SettingsFragment::class.java,
                        args = SettingsFragment.createArgs(R.xml.settings_general)
                    )
                )

                if (shouldDisplayTradeTab()) {
                    add(
                        TabInfo(
                            tabTextStringId = R.string.tab_trade,
                            clazz = SettingsFragment::class.java,
                            args = SettingsFragment.createArgs(R.xml.settings_trade)
                        )
                    )
                }

                // Permissions / Always Visible
                add(
                    TabInfo(
                        tabTextStringId = R.string.tab_permissions,
                        clazz = SettingsFragment::class.java,
                        args = SettingsFragment.createArgs(R.xml.settings_permissions)
                    )
                )

                // Debug / Test builds only
                if (shouldDisplayDebugTab()) {
                    add(
                        TabInfo(
                            tabTextStringId = R.string.tab_debug,
                            clazz = SettingsFragment::class.java,
                            args = SettingsFragment.createArgs(R.xml.settings_debug)
                        )
                    )
                }
            }

    /**
     * Uses the same position-to-name mapping as page changes.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        handleTabSelected(tab.position)
    }

    private fun shouldDisplayTradeTab(): Boolean =
            Base.getEntitlementsManager().canTrade()

    private fun shouldDisplayDebugTab(): Boolean =
            Util.TEST_BUILD

    /**
     * Rebuilds the tab list and reads the entry at this position, so the name matches the pager
     * only while trade entitlement and build type stay the same as when the adapter was made.
     */
    private fun handleTabSelected(position: Int) {
        // An unknown string id falls back to an empty suffix, which tracks
        // "android:phone:settings:".
        val quadstate = when (generateTabList()[position].tabTextStringId) {
            R.string.tab_general -> "general"
            R.string.tab_trade -> "trade"
            R.string.tab_permissions -> "permissions"
            R.string.tab_debug -> "debug"
            else -> ""
        }

        Tracker.track(ViewState("android:phone:settings:$quadstate", VendorType.ALL))
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        // no-op here
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // no-op here
    }
}
