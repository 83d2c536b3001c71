/*
 * Supplies ViewPager pages from a list of TabInfo, creating each fragment by class name with its
 * arguments and titling each tab from a string resource. The constructor adds the tab-selection
 * listener and binds the TabLayout to the pager, so tabs are built from this adapter's count and
 * titles. Pages that leave the pager are removed from the FragmentManager, not just detached.
 */
package com.bralador.mobile3.adapters

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

class MaterialTabsAdapter(
        private val fm: FragmentManager,
        private val mTabLayout: TabLayout,
        private val viewPager: ViewPager,
        private var tabList: List<TabInfo>,
        listener: TabLayout.OnTabSelectedListener) : FragmentPagerAdapter(fm, 0) {

    init {
        mTabLayout.addOnTabSelectedListener(listener)
        mTabLayout.setupWithViewPager(viewPager)
    }

    override fun getCount(): Int {
        return tabList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mTabLayout.context.getString(tabList[position].tabTextStringId)
    }

    override fun getItem(position: Int): Fragment {
        val info = tabList[position]
        // clazz must be non-null, or the !! throws a NullPointerException.
        return Fragment.instantiate(mTabLayout.context, info.clazz!!.name, info.args)
    }

    // Looks up the fragment by the tag FragmentPagerAdapter assigns to its pages
    fun getFragment(position: Int): Fragment? {
        return fm.findFragmentByTag("android:switcher:" + viewPager.id + ":" + position)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Because the fragment is removed immediately, getItem creates a new instance when the
        // page returns, and until then getFragment finds nothing for that position.
        fm.beginTransaction().remove(`object` as Fragment).commitNowAllowingStateLoss()
    }
}
