/*
 * Shows seven calendar event pages in a ViewPager2 whose tabs sit in the app action bar's tab
 * layout. onCreate inflates the layout and builds the pager and its tabs through setupTabs. It
 * then selects the page named by the optional "extraCurrentTab" extra that createIntent adds,
 * falling back to tabPosition's default when the extra is absent. A page-change callback copies
 * each selected index into tabPosition. onResume finishes the activity whenever the account
 * manager reports no logged-in user.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.bralador.mobile.Base
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.TabInfo
import com.bralador.mobile3.adapters.ViewPager2TabAdapter
import com.bralador.mobile3.calendar.ConferencesFragment
import com.bralador.mobile3.calendar.DividendsFragment
import com.bralador.mobile3.calendar.EarningsFragment
import com.bralador.mobile3.calendar.EconomicsFragment
import com.bralador.mobile3.calendar.IposFragment
import com.bralador.mobile3.calendar.RatingsChangeFragment
import com.bralador.mobile3.calendar.SplitsFragment

class CalendarActivity : BaseActivity() {

    private var tabPosition = TAB_ID_EARNINGS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_calendar)

        // raw display flag bits of the app's own action bar
        appActionBar.addDisplayFlags(65)
        appActionBar.setDisplayShadow(false)

        setupTabs()

        // Read after setupTabs so the index refers to an adapter already built from TABS; an
        // absent extra leaves the default TAB_ID_EARNINGS (0).
        tabPosition = intent.getIntExtra("extraCurrentTab", tabPosition)
        // Once the extra is removed, a later onCreate that sees this same intent no longer finds
        // it and opens the earnings tab.
        intent.removeExtra("extraCurrentTab")
        findViewById<ViewPager2>(R.id.calendar_events_tabs).currentItem = tabPosition
        onLoginStateChanged(Base.getAccountManager().isLoggedIn)
    }

    override fun onCreateActionMenu(menu: Menu, inflater: MenuInflater): Boolean {
        super.onCreateActionMenu(menu, inflater)

        inflater.inflate(R.menu.action_login_top, menu)
        inflater.inflate(R.menu.action_alert_top, menu)
        inflater.inflate(R.menu.action_trade, menu)

        return true
    }

    override fun onResume() {
        super.onResume()

        // close activity if user is logged out
        if (!Base.getAccountManager().isLoggedIn) {
            finish()
        }
    }

    private fun setupTabs() {
        appActionBar.updateTabMode()

        val tabAdapter = ViewPager2TabAdapter(
            this,
            TABS
        )
        findViewById<ViewPager2>(R.id.calendar_events_tabs).adapter = tabAdapter;
        // Swiping is off, so pages change only through the tabs or through currentItem.
        findViewById<ViewPager2>(R.id.calendar_events_tabs).isUserInputEnabled = false
        // Keeps tabPosition equal to the index of the page being shown.
        findViewById<ViewPager2>(R.id.calendar_events_tabs).registerOnPageChangeCallback( object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                handleTabSelected(position)
            }
        })
        // Attached after the adapter is set, because TabLayoutMediator needs the pager's adapter;
        // each tab is labelled from the TABS entry at its position.
        TabLayoutMediator(appActionBar.tabLayout, findViewById<ViewPager2>(R.id.calendar_events_tabs)) { tab, position ->
            tab.setText(
                TABS[position].tabTextStringId)
        }.attach()
    }

    private fun handleTabSelected(index: Int) {
        tabPosition = index
    }

    companion object {
        /**
         * These ids are indices into TABS, so the order of the constants and of the list must stay
         * aligned.
         */
        const val TAB_ID_EARNINGS = 0
        const val TAB_ID_DIVIDENDS = 1
        const val TAB_ID_RATINGS_CHANGE = 2
        const val TAB_ID_SPLITS = 3
        const val TAB_ID_IPOS = 4
        const val TAB_ID_CONFERENCE = 5
        const val TAB_ID_ECONOMICS = 6

        val TABS = listOf(
            TabInfo(R.string.tab_earnings, EarningsFragment::class.java, null),
            TabInfo(R.string.tab_dividends, DividendsFragment::class.java, null),
            TabInfo(R.string.tab_ratings_change, RatingsChangeFragment::class.java, null),
            TabInfo(R.string.tab_splits, SplitsFragment::class.java, null),
            TabInfo(R.string.tab_ipos, IposFragment::class.java, null),
            TabInfo(R.string.tab_conferences, ConferencesFragment::class.java, null),
            TabInfo(R.string.tab_economics, EconomicsFragment::class.java, null)
        )

        /**
         * Creates an [Intent] that can be used to start [CalendarActivity].
         *
         * @return [Intent] that can be used to start [CalendarActivity].
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, CalendarActivity::class.java)
        }

        /**
         * For example, passing TAB_ID_IPOS stores 4, and onCreate then opens IposFragment, the
         * fifth TABS entry.
         */
        fun createIntent(context: Context, tab: Int): Intent {
            return createIntent(context).putExtra("extraCurrentTab", tab)
        }
    }

}
