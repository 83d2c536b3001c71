/*
 * Shows one of several research views chosen by an integer mode passed in the launching intent.
 * init reads the mode on create and again on each new intent, sets the title, and for indices or
 * sectors adds a single list fragment to the container. Movers mode instead swaps in a tabbed
 * layout whose ViewPager holds four MoversListFragment pages. mMode, set by init, is later read by
 * the tab builder and the tab listener, which sends a view-state event for each tab chosen.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.bralador.mobile.Base
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.MaterialTabsAdapter
import com.bralador.mobile3.adapters.TabInfo
import com.bralador.mobile3.research.IndicesListFragment
import com.bralador.mobile3.research.MoversListFragment
import com.bralador.mobile3.research.SectorsListFragment

class ResearchActivity : BaseActivity(), TabLayout.OnTabSelectedListener {
    private var mTabsAdapter: MaterialTabsAdapter? = null
    private var mViewPager: ViewPager? = null
    /**
     * Mode from the latest init; 0 also means the extra was absent.
     */
    private var mMode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_research)

        init(intent, savedInstanceState)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        init(intent, null)
    }

    private fun init(intent: Intent, savedInstanceState: Bundle?) {
        // defaultTab is only used in movers mode, as the first page shown.
        val defaultTab = intent.getIntExtra(EXTRA_TAB, 0)
        mMode = intent.getIntExtra(EXTRA_MODE, 0)

        var titleResId = 0
        // Mode 0 closes the screen at once; any other value not listed leaves titleResId at 0, so
        // the title is kept and no fragment is added.
        when (mMode) {
            0 -> {
                finish()
                return
            }
            MODE_INDICES -> titleResId = R.string.research_indices
            MODE_MOVERS -> titleResId = R.string.research_movers
            MODE_SECTORS -> titleResId = R.string.research_sectors
        }

        if (titleResId != 0) {
            setTitle(titleResId)
        }

        when {
            // onNewIntent passes null, so this block runs on first creation and on each new
            // intent; after a restore the fragment manager brings the old fragment back, and
            // adding here would duplicate it.
            savedInstanceState == null -> {
                val transaction = supportFragmentManager.beginTransaction()

                val fragment: Fragment? =
                    when (mMode) {
                        MODE_INDICES -> {
                            IndicesListFragment()
                        }
                        MODE_SECTORS -> {
                            SectorsListFragment()
                        }
                        else -> {
                            null
                        }
                    }

                fragment?.also { fragment ->
                    when {
                        // When a list is already shown, such as a new intent switching indices to
                        // sectors, the new list replaces it on the back stack, so Back returns to
                        // the earlier list.
                        supportFragmentManager.findFragmentById(R.id.research_fragment_container) != null -> {
                            transaction.replace(R.id.research_fragment_container, fragment)
                                .addToBackStack(null)
                        }
                        else -> {
                            transaction.add(R.id.research_fragment_container, fragment)
                        }
                    }
                }

                // Movers mode builds no fragment, leaving the transaction empty, so nothing is
                // committed.
                if (!transaction.isEmpty) {
                    transaction.commit()
                }
            }
        }

        appActionBar.addDisplayFlags(1)
        // Runs after the fragment step and the title, and replaces the whole content view, so the
        // research container layout is gone in movers mode.
        if (mMode == MODE_MOVERS) {
            openScreenWithTabs(R.layout.activity_movers, "android:phone:research:movers", defaultTab)
        }
    }

    private fun openScreenWithTabs(layoutId: Int, screenId: String, tabIndexToOpen: Int) {
        // Add the tabs
        setContentView(layoutId)

        mViewPager = findViewById(R.id.viewpager)
        appActionBar.addDisplayFlags(64)
        appActionBar.updateTabMode()
        mTabsAdapter = MaterialTabsAdapter(
            supportFragmentManager, appActionBar.tabLayout, mViewPager!!,
            generateTabs(mMode),
            this
        ) // setup the tab selected listener

        // With NUM_TABS (4) pages kept on each side, all four movers pages stay loaded while tabs
        // are switched.
        mViewPager!!.offscreenPageLimit = NUM_TABS
        mViewPager!!.adapter = mTabsAdapter
        mViewPager!!.currentItem = tabIndexToOpen
        // Only the opening screen is tracked here; later tab changes are tracked through
        // onTabSelected.
        Tracker.track(ViewState(screenId, VendorType.ALL))
    }

    /**
     * List order must match the position constants used in handleTabSelected: index 0 is tracked
     * as "movers:nyse", index 1 as "movers:nasdaq", and so on; other modes get no tabs.
     */
    private fun generateTabs(mode: Int): List<TabInfo> {
        return when (mode) {
            MODE_MOVERS -> listOf(
                TabInfo(R.string.tab_mover_nyse, MoversListFragment::class.java, MoversListFragment.createArguments(NYSE)),
                TabInfo(R.string.tab_mover_nasdaq, MoversListFragment::class.java, MoversListFragment.createArguments(NASDAQ)),
                TabInfo(R.string.tab_mover_otcbb, MoversListFragment::class.java, MoversListFragment.createArguments(3)),
                TabInfo(R.string.tab_mover_options, MoversListFragment::class.java, MoversListFragment.createArguments(2))
            )
            else -> emptyList()
        }
    }

    /**
     * Menus are inflated in this order, with the price alert item only when the entitlement allows
     * it and the base class items between search and the more/overflow items.
     */
    override fun onCreateActionMenu(menu: Menu, inflater: MenuInflater): Boolean {
        val em = Base.getEntitlementsManager()
        if (em.canUsePriceAlerts()) {
            inflater.inflate(R.menu.action_alert_top, menu)
        }
        inflater.inflate(R.menu.action_trade, menu)
        inflater.inflate(R.menu.action_login_top, menu)
        inflater.inflate(R.menu.action_search, menu)

        super.onCreateActionMenu(menu, inflater)

        inflater.inflate(R.menu.action_more, menu)
        inflater.inflate(R.menu.menu_overflow, menu)
        return true
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the menu on each resume, so the price alert entitlement check runs again when
        // the screen returns.
        invalidateOptionsMenu()
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        handleTabSelected(tab!!.position, mMode)
    }

    private fun handleTabSelected(position: Int, mode: Int) {
        // Outside movers mode or for an unknown position screenId stays empty and the tracked id
        // is "android:phone:research:"; position 1 in movers mode gives
        // "android:phone:research:movers:nasdaq".
        var screenId = ""
        if (mode == MODE_MOVERS) {
            screenId = when (position) {
                NYSE -> "movers:nyse"
                NASDAQ -> "movers:nasdaq"
                OTCBB -> "movers:otcbb"
                OPTIONS -> "movers:options"
                else -> ""
            }
        }
        Tracker.track(ViewState("android:phone:research:$screenId", VendorType.ALL))
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}
    override fun onTabReselected(tab: TabLayout.Tab?) {}

    companion object {
        private val TAG = ResearchActivity::class.java.simpleName
        private val TAG_DATEPICKER = "tagDatePicker"

        /**
         * The extra keys are private, so callers build launch intents through createIntent or
         * createIntentWithTab.
         */
        private val EXTRA_MODE = "extraMode"
        private val EXTRA_TAB = "extraTab"
        /**
         * Nonzero modes that init recognises; 0 is kept for a missing extra, which finishes the
         * activity.
         */
        const val MODE_INDICES = 1
        const val MODE_MOVERS = 3
        const val MODE_SECTORS = 4

        /**
         * Tab positions in the movers ViewPager, matching the order of generateTabs.
         */
        private val NYSE = 0
        private val NASDAQ = 1
        private val OTCBB = 2
        private val OPTIONS = 3
        const val NUM_TABS = 4

        /**
         * No tab extra is set, so movers mode opens on position 0.
         */
        fun createIntent(context: Context, mode: Int): Intent {
            return Intent(context, ResearchActivity::class.java).putExtra(EXTRA_MODE, mode)
        }

        fun createIntentWithTab(context: Context, mode: Int, tab: Int): Intent {
            return Intent(context, ResearchActivity::class.java)
                .putExtra(EXTRA_MODE, mode)
                .putExtra(EXTRA_TAB, tab)
        }
    }
}
