/*
 * Shows two video pages in a ViewPager2 with swiping turned off, so the page changes only through
 * tab clicks or code. Tab titles come from the shared tabs list. A page-change callback sends
 * every selection to handleTabSelected, which sets the card's elevation and tracks a view event
 * named after the tab's tag. An optional tag in the arguments picks the starting page.
 */
package com.bralador.mobile3.education

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.TabInfo
import com.bralador.mobile3.adapters.ViewPager2TabAdapter
import kotlinx.android.synthetic.main.fragment_education.*

private const val TAB_TAG_EDUCATIONAL_VIDEO = "educationalVideo"
/**
 * These tags have two uses: they are the values accepted under TAB_EXTRA, and they form the suffix
 * of the tracked event name.
 */
private const val TAB_TAG_HOW_TO_VIDEO = "howToVideo"

/**
 * Argument key read in onViewCreated; a missing or unrecognised value leaves the pager on its
 * first page.
 */
private const val TAB_EXTRA = "extraTab"

private const val ZERO_ELEVATION = 0f
/**
 * These indexes must match the order of entries in tabs, since both the mediator and
 * handleTabSelected index by position.
 */
private const val TAB_INDEX_VIDEO = 0
private const val TAB_INDEX_HOW_TO_VIDEO = 1

class EducationFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            = inflater.inflate(R.layout.fragment_education, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabAdapter = ViewPager2TabAdapter(this, tabs)
        fragment_education_viewpager.adapter = tabAdapter
        fragment_education_viewpager.isUserInputEnabled = false
        // The callback is registered before setCurrentTabByTag runs, so a jump driven by a tag
        // also reaches handleTabSelected.
        fragment_education_viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                handleTabSelected(position)
            }
        })

        // The mediator looks up each tab's title by position in tabs, and attach needs the adapter
        // to be set first.
        TabLayoutMediator(fragment_education_tabs, fragment_education_viewpager) { tab, position ->
            tab.setText(tabs[position].tabTextStringId)
        }.attach()

        // With no arguments, or no string under TAB_EXTRA, nothing is selected here.
        arguments?.let {
            it.getString(TAB_EXTRA)?.let {
                setCurrentTabByTag(it)
            }
        }
    }

    private fun setCurrentTabByTag(tag: String) {
        when (tag) {
            TAB_TAG_HOW_TO_VIDEO -> fragment_education_viewpager?.currentItem = TAB_INDEX_HOW_TO_VIDEO
            TAB_TAG_EDUCATIONAL_VIDEO -> fragment_education_viewpager?.currentItem = TAB_INDEX_VIDEO
        }
    }

    /**
     * Raises the card's elevation while the How to Videos tab is selected and flattens it otherwise,
     * then tracks the view of the selected tab.
     */
    private fun handleTabSelected(position: Int) {
        // If the card view is null, the elevation step is skipped but tracking still happens.
        fragment_education_cardview?.let { cardView ->
            cardView.elevation = when (position) {
                TAB_INDEX_VIDEO -> ZERO_ELEVATION
                TAB_INDEX_HOW_TO_VIDEO -> resources.getDimension(R.dimen.elevation_4)
                else -> ZERO_ELEVATION
            }
        }

        // An unexpected position gives an empty tag, so the event name ends at "tab:". Position 1
        // gives "android:education:tab:howToVideo".
        val tabValue = when (position) {
            TAB_INDEX_VIDEO -> TAB_TAG_EDUCATIONAL_VIDEO
            TAB_INDEX_HOW_TO_VIDEO -> TAB_TAG_HOW_TO_VIDEO
            else -> ""
        }

        Tracker.track(ViewState("android:education:tab:" + tabValue, VendorType.ALL))
    }

    companion object {
        /**
         * The order of this list fixes the tab indexes above. Each TabInfo pairs a title resource
         * with the class of its page fragment.
         */
        internal val tabs = listOf(
                TabInfo(R.string.header_education_video, EducationVideoFragment::class.java, null),
                TabInfo(R.string.header_how_to_video, HowToVideoFragment::class.java, null)
        )
    }
}
