/*
 * Supplies ViewPager2 pages from a list of TabInfo entries, one page per entry. Each page is built
 * by instantiating the entry's fragment class by name through the context's class loader, and the
 * entry's args are attached to it. The Fragment constructor reads fragment.context, so that
 * fragment must already be attached.
 */
package com.bralador.mobile3.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentFactory
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPager2TabAdapter : FragmentStateAdapter {

    private val tabList: List<TabInfo>
    private val context: Context

    constructor(activity: FragmentActivity, tabList: List<TabInfo>) : super(activity){
        this.tabList = tabList
        this.context = activity
    }

    constructor(fragment: Fragment, tabList: List<TabInfo>) : super(fragment){
        this.tabList = tabList
        this.context = fragment.context!!
    }

    override fun getItemCount(): Int {
        return tabList.size
    }

    override fun createFragment(position: Int): Fragment {
        val fragmentFactory = FragmentFactory()
        val classLoader = context.classLoader
        val fragment = fragmentFactory.instantiate(classLoader, tabList[position].clazz!!.name)
        fragment.arguments = tabList[position].args
        return fragment
    }

}
