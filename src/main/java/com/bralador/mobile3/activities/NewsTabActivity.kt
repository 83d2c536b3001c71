/*
 * Hosts the articles and videos news tabs in a ViewPager2 whose swiping is turned off, so pages
 * change only through the action bar's tab layout, which TabLayoutMediator links to the pager.
 * Each page selection runs handleTabSelected. That method raises the action bar card for the
 * articles tab, flattens it for the other tab, and reports a view event that names the tab. The
 * TABS list order must match the TAB_ID constants, because positions are compared with those
 * constants directly.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.TabInfo
import com.bralador.mobile3.adapters.ViewPager2TabAdapter
import com.bralador.mobile3.research.NewsHomeFragment
import com.bralador.mobile3.video.ThomsonReutersVideoFragment

/**
 * Top level activity for parent news tabs.
 */
class NewsTabActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_viewpager2)
        appActionBar.addDisplayFlags(65)
        appActionBar.setDisplayShadow(false)
        setupTabs()
    }

    override fun onCreateActionMenu(menu: Menu, inflater: MenuInflater): Boolean {
        // Five menu resources are merged into one action menu, and returning true has it shown.
        super.onCreateActionMenu(menu, inflater)
        inflater.inflate(R.menu.action_trade, menu)
        inflater.inflate(R.menu.action_login_top, menu)
        inflater.inflate(R.menu.action_search, menu)
        inflater.inflate(R.menu.action_more, menu)
        inflater.inflate(R.menu.menu_overflow, menu)
        return true
    }

    private fun setupTabs() {
        appActionBar.updateTabMode()
        // Adapter positions come straight from the TABS list, so position 0 is articles and
        // position 1 is videos.
        findViewById<ViewPager2>(R.id.layout_viewpager2_viewpager).adapter = ViewPager2TabAdapter(this, TABS)
        // With swiping disabled, tab taps in the action bar are the only way to change pages.
        findViewById<ViewPager2>(R.id.layout_viewpager2_viewpager).isUserInputEnabled = false
        findViewById<ViewPager2>(R.id.layout_viewpager2_viewpager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                handleTabSelected(position)
            }
        })
        // The mediator labels each tab from the TabInfo at the same position. attach is called
        // after the adapter is set, because the mediator needs an adapter to build its tabs.
        TabLayoutMediator(appActionBar.tabLayout, findViewById<ViewPager2>(R.id.layout_viewpager2_viewpager),
                TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                    tab.setText(TABS[position].tabTextStringId)
                }).attach()
    }

    private fun handleTabSelected(index: Int) {
        // For example, position 0 gets the elevation_4 dimension, while position 1, or any other
        // value, gets 0f.
        appActionBar.cardView?.elevation = if (index == TAB_ID_ARTICLES) resources.getDimension(R.dimen.elevation_4) else ZERO_ELEVATION
        // The name is taken from localized string resources, so the tracked text follows the
        // current locale. An unknown index yields an empty name and the event "android:news:tab:".
        val tabName: String = when (index) {
            TAB_ID_ARTICLES -> getString(R.string.label_articles)
            TAB_ID_VIDEOS -> getString(R.string.videos_label)
            else -> ""
        }
        Tracker.track(ViewState("android:news:tab:${tabName}", VendorType.ALL))
    }

    companion object {
        private const val TAB_ID_ARTICLES = 0
        private const val TAB_ID_VIDEOS = 1
        private const val ZERO_ELEVATION = 0f

        /**
         * Order matters: entry 0 must be articles and entry 1 videos to match TAB_ID_ARTICLES and
         * TAB_ID_VIDEOS in handleTabSelected.
         */
        internal val TABS = listOf(
                TabInfo(R.string.label_articles, NewsHomeFragment::class.java, null),
                TabInfo(R.string.videos_label, ThomsonReutersVideoFragment::class.java, null))

        /**
         * The intent carries no extras; the tabs and their fragments are fixed by TABS.
         */
        fun createIntent(context: Context): Intent = Intent(context, NewsTabActivity::class.java)
    }
}
