/*
 * Shows dashboard messages as horizontal pages in a ViewPager2, with a dot indicator, a count
 * label, an expand/collapse toggle and analytics reporting. The presenter supplies the message
 * modules and the count, and setViewPagerAdapter builds the adapter from them and restores the
 * last page. The expanded flag lives in the presenter: it is written by setExpandCollapseState and
 * read back on resume and on toggle clicks. Each page change resizes the pager to the measured
 * height of the selected page.
 */
package com.bralador.mobile3.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.KeyedTrackingEvent
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.tdacommon.analytics.vendor.Clickstream
import com.bralador.mobile.tdacommon.analytics.vendor.Localytics
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.MessagesModuleViewPager2Adapter
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.presenter.dashboard.MessagesContract
import com.bralador.mobile3.presenter.dashboard.MessagesPresenter
import com.bralador.mobile3.widget.SizeableTextView
import com.bralador.xplat.core.ClickstreamTrackingEvents

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

class MessagesFragment : NewBaseContentFragment<MessagesPresenter>(), MessagesContract.View {

    /**
     * Index of the last selected page, set by the page-change callback. setViewPagerAdapter reuses
     * it when the adapter is rebuilt.
     */
    var currentPage = 0

    private var viewPagerAdapter: MessagesModuleViewPager2Adapter? = null
    var viewPager: ViewPager2? = null
    /**
     * Set after the first toggleViewVisibility call and never cleared, so the limit applies to
     * each fragment instance.
     */
    private var showStateTag = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_dashboard_messages, container, false)

    override fun onResume() {
        super.onResume()
        // Re-applies the stored state to the views only, without writing it back to the presenter
        // the way setExpandCollapseState does.
        presenter?.let { updateExpandCollapseState(it.getExpanded()) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SizeableTextView>(R.id.messages_title_label).text = getString(R.string.messages_module_title)
        requireView().findViewById<View>(R.id.messages_expand_collapse).setOnClickListener {
            // Passes the inverted current state to the presenter; the views are not changed in
            // this listener.
            presenter?.let { it.onExpandCollapseClicked(!it.getExpanded()) }
        }
        viewPager = requireView().findViewById(R.id.view_pager)

        // Registered once for each created view, and only after viewPager has been assigned.
        setupViewPagerDynamicHeightOnPageChange()
    }

    /*
    * On every page change, resize the view pager to the measured height of the selected page,
    * so a short page isn't shown with the height of a taller one.*/

    private fun setupViewPagerDynamicHeightOnPageChange() {
        viewPager?.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    currentPage = position

                    // ViewPager2's first child is its internal RecyclerView
                    val linearLayoutManager = (viewPager?.getChildAt(0) as RecyclerView).layoutManager
                    // Returns null when the page has not been laid out yet; in that case no resize
                    // happens for this selection.
                    val currentView = linearLayoutManager?.findViewByPosition(position)

                    if (currentView != null) {
                        // Posting defers the measurement until after the current layout pass, when
                        // the page width is known.
                        currentView.post {
                            val wMeasureSpec = View.MeasureSpec.makeMeasureSpec(currentView.width, View.MeasureSpec.EXACTLY)
                            // With the width fixed, for example 1080 exact, and the height
                            // unspecified, measuredHeight becomes the page's natural content
                            // height.
                            val hMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                            currentView.measure(wMeasureSpec, hMeasureSpec)

                            //If the pager already has the page's height, then we shouldn't do anything
                            if (viewPager?.layoutParams?.height == currentView.measuredHeight) return@post

                            //Update view height
                            viewPager?.layoutParams = (viewPager?.layoutParams as ViewGroup.LayoutParams).also { params ->
                                params.height = currentView.measuredHeight
                            }
                            // requestLayout makes the new height take effect in the next layout
                            // pass.
                            viewPager?.requestLayout()
                            viewPager?.invalidate()
                        }
                    }
                }
            }
        )
    }

    override fun getEmptyText(): String {
        return getString(R.string.empty)
    }

    override fun getLoadingText(): String {
        return getString(R.string.loading_dashboard)
    }

    override fun isContentEmpty(): Boolean {
        // Reports the content as non-empty whatever the message count is.
        return false
    }

    override fun initPresenter() {
        // Without arguments, for example when the fragment is not made by
        // createFixedAccountInstance, the presenter gets "Unknown".
        val source = arguments?.getString(BUNDLE_KEY_SOURCE) ?: "Unknown"
        presenter = MessagesPresenter(source)
    }

    override fun setExpandCollapseState(isExpanded: Boolean) {
        updateExpandCollapseState(isExpanded)
        // Storing the state in the presenter lets onResume restore it.
        presenter?.putExpanded(isExpanded)
    }

    /**
     * GONE removes the toggle view from layout entirely, and the label switches between the close
     * text and the view-all text to match.
     */
    private fun updateExpandCollapseState(isExpanded: Boolean) {
        if (isExpanded) {
            requireView().findViewById<LinearLayout>(R.id.messages_toggle_view).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.messages_view_all_label).text = getString(R.string.dialog_close)
        } else {
            requireView().findViewById<LinearLayout>(R.id.messages_toggle_view).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.messages_view_all_label).text = getString(R.string.messages_view_all_title)
        }
    }

    override fun displayErrorState() {
        // no-op
    }

    override fun updateViewLoginState(state: Boolean) {
        // no-op
    }

    override fun updateViewMessageCount() {
        // no-op
    }

    override fun displayLoadingState() {
        // no-op
    }

    override fun removeAllModules() {
        // no-op
    }

    override fun onUnload() {
        // no-op
    }

    override fun addAllDashboardModules() {
        // no-op
    }

    private fun addIndicatorToViewPager() {
        val scrollingIndicator = requireView().findViewById<ScrollingPagerIndicator>(R.id.tabDots)
        viewPager?.let { scrollingIndicator.attachToPager(it) }
        // The number of visible dots is fixed at 11 whatever the page count is.
        scrollingIndicator.setVisibleDotCount(11)
    }

    override fun setViewPagerAdapter() {
        // Falls back to 0 pages when there is no presenter.
        val numOfPages = presenter?.messagesCount ?: 0

        viewPager?.offscreenPageLimit = 3
        // The adapter becomes null when the presenter or its module list is null, which clears the
        // pager's adapter.
        viewPagerAdapter = presenter?.getMessageModulesList()?.let { MessagesModuleViewPager2Adapter(it) }
        viewPager?.adapter = viewPagerAdapter

        addIndicatorToViewPager()
        // If currentPage is 4 and the new count is 3, then 4 > 2 and the pager resets to page 0.
        // With a count of 0 the bound is -1, so any page resets to 0.
        if (currentPage > numOfPages - 1) {
            setViewPagerCurrentItem(0)
        } else {
            setViewPagerCurrentItem(currentPage)
        }
        requireView().findViewById<TextView>(R.id.messages_count).text = numOfPages.toString()
    }

    override fun toggleViewVisibility(showMessageModule: Boolean) {
        // view is null before creation, so nothing is hidden then; when set, the whole fragment
        // view is shown or hidden.
        view?.visibility = if (showMessageModule) View.VISIBLE else View.GONE

        // The module state tag is sent only once
        if (!showStateTag) {
            presenter?.let {
                // The tag is built from the current expanded state.
                sendAnalyticsTagWithEvent(it.getModuleStateTag(it.getExpanded()))
            }
            showStateTag = true
        }
    }

    override fun setViewPagerCurrentItem(position: Int) {
        viewPager?.let {
            // setCurrentItem runs immediately only when the pager is attached; otherwise it waits
            // for the attach event. The false argument jumps to the page without smooth scrolling.
            if (ViewCompat.isAttachedToWindow(it)) {
                viewPager?.setCurrentItem(position, false)
            } else {
                it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        // The listener removes itself first, so later re-attachments do not jump
                        // back to this stale position.
                        it.removeOnAttachStateChangeListener(this)
                        viewPager?.setCurrentItem(position, false)
                    }

                    override fun onViewDetachedFromWindow(v: View) {}
                })
            }
        }
    }

    override fun sendAnalyticsTag(tag: String) {
        // A tag "x" becomes "general:mobile dash:mes:x" and is sent as an action to the ANALYTICS
        // vendor.
        Tracker.track(Action("general:mobile dash:mes:$tag", VendorType.ANALYTICS))
    }

    override fun sendAnalyticsTagOncePerSession(tag: String) {
        // The tag serves both as the event key and as the view-state name, so repeats are
        // deduplicated by the tag string itself.
        Tracker.trackOncePerAppRestart(KeyedTrackingEvent(tag, ViewState(tag, VendorType.CLICKSTREAM)))
    }

    /**
     * The same "personalization:mobile dash:mes:" string goes to two vendors: a Clickstream
     * personalization event and an OMNITURE action.
     */
    override fun sendAnalyticsTagWithEvent(tag: String) {
        Tracker.track(
            Clickstream.event(
                ClickstreamTrackingEvents.PERSONALIZATION,
                "personalization:mobile dash:mes:$tag"
            )
        )

        Tracker.track(Action("personalization:mobile dash:mes:$tag", VendorType.OMNITURE))
    }

    override fun sendMarginCallLocalyticsTag(attributesMap: Map<String, String>) {
        // The event name is fixed and carries the caller's attribute map, with an empty string as
        // the final argument.
        Tracker.track(Action("Margin Call Message", VendorType.LOCALYTICS, attributesMap, ""))
    }

    override fun sendMarginCallLocalyticsProfileAttribute(value: String) {
        // Sets the "Margin Call" custom profile attribute to the given value.
        Tracker.track(Localytics.customProfileAttribute("Margin Call", value))
    }

    companion object {
        const val FRAGMENT_TAG = "MessagesFragment"
        private const val BUNDLE_KEY_SOURCE = "source"
        const val MAX_PAGINATION_DOTS = 10

        /**
         * Stores the source's displayable name under the key that initPresenter reads.
         */
        fun createFixedAccountInstance(source: MessagesContract.Source) = MessagesFragment().apply {
            arguments = Bundle().apply {
                putString(BUNDLE_KEY_SOURCE, source.displayableName)
            }
        }
    }
}
