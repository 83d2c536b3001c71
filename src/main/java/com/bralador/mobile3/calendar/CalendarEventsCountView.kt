/*
 * Shows calendar event counts per category for the selected watchlist, plus two collapsible
 * sections for upcoming events and upcoming position events, as the view side of
 * CalendarEventCountsContract. Attaching to a window hands this view to the presenter and wires
 * all listeners, and detaching drops it again. onResume has to be called by the host; it restores
 * the spinner selection and login state and then asks the presenter to load. The presenter answers
 * through the show, hide and expand callbacks. Expanded state and the selected date are read and
 * written on CalendarEventDelegate rather than kept here.
 */
package com.bralador.mobile3.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.bralador.mobile.Base
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.util.Format
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.CalendarActivity
import com.bralador.mobile3.activities.CalendarLandingActivity
import com.bralador.mobile3.adapters.CalendarWatchlistAdapter
import com.bralador.mobile3.presenter.calendar.CalendarEventCountPresenter
import com.bralador.mobile3.presenter.calendar.CalendarEventCountsContract
import com.bralador.mobile3.presenter.calendar.CalendarUpcomingPositionDataAdapter
import com.bralador.xplat.core.XplatCoreLib

import kotlinx.android.synthetic.main.include_calendar_event_counts.view.*

import java.util.Date
import java.util.LinkedHashMap

class CalendarEventsCountView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), CalendarEventCountsContract.View {

    /**
     * Backs wl_spinner with the presenter delegate's watchlistArray, and also receives the total
     * event count through updateSymbolCount.
     */
    private var watchlistAdapter: CalendarWatchlistAdapter = CalendarWatchlistAdapter()
    /**
     * Nullable, but initialize, onResume and refreshWatchlistData dereference it with !!. It must
     * therefore be non-null whenever those run.
     */
    var presenter: CalendarEventCountPresenter? = CalendarEventCountPresenter()

    init {
        // Passing this as the parent lets the synthetic view properties used below resolve against
        // the inflated children.
        View.inflate(context, R.layout.include_calendar_event_counts, this)
    }

    /**
     * Runs on every attach, so listeners and spinner data are set up again each time the view
     * returns to a window.
     */
    fun initialize() {
        position_event_count.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        calendar_navigation_layout.setOnClickListener { presenter?.todaysNavigationClicked(0) }
        // Each row sends the presenter an index and a key. Conferences use 5 and economics use 6,
        // so the index does not follow the order of these rows.
        earning_layout.setOnClickListener { presenter?.navigationClicked(0, "earnings") }
        dividend_layout.setOnClickListener { presenter?.navigationClicked(1, "dividends") }
        ratings_layout.setOnClickListener { presenter?.navigationClicked(2, "ratings") }
        splits_layout.setOnClickListener { presenter?.navigationClicked(3, "splits") }
        ipos_layout.setOnClickListener { presenter?.navigationClicked(4, "ipos") }
        economics_layout.setOnClickListener { presenter?.navigationClicked(6, "economic") }
        conference_layout.setOnClickListener { presenter?.navigationClicked(5, "conferences") }
        upcoming_events.setOnClickListener { updateUpcomingEventsState() }
        upcoming_positions.setOnClickListener { updateUpcomingPositionEventsState() }
        // Data has to be loaded before setSelection below, so the saved position refers to a
        // filled adapter.
        watchlistAdapter.setData(presenter!!.delegate.watchlistArray)
        wl_spinner.setAdapter(watchlistAdapter)
        // The progress bar goes up before the request. showCountLayout, or the feature-off branch
        // of checkFeatureToggle, hides it again.
        wl_spinner.setOnItemClickListener { _, _, position, _ ->
            showProgressBar()
            presenter?.watchlistClicked(watchlistAdapter.getItem(position)!!)
        }
        wl_spinner.setSelection(presenter!!.delegate.getWatchlistPosition())
        // Runs last so the remote-config toggle has the final say on the visibility of the count
        // block.
        checkFeatureToggle()
    }

    /**
     * The presenter receives the view before initialize, because initialize reads
     * presenter.delegate for the spinner.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter?.attachView(this)
        initialize()
    }

    /**
     * After dropView the presenter should have no view to call back into while this one is off
     * screen.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter?.dropView()
    }
    /**
     * When the toggle is off, the progress bar is hidden as well, so it is not left spinning next
     * to the unavailable message.
     */
    private fun checkFeatureToggle(){
        if(MyFirebaseRemoteConfig.showCalendarEvents()){
            service_not_available.visibility= View.GONE
            event_count_layout.visibility=View.VISIBLE
        }
    else{
            service_not_available.visibility=View.VISIBLE
            hideProgressBar()
            event_count_layout.visibility=View.GONE
        }

    }

    /**
     * The order matters. updateViewLoginState collapses both upcoming sections when logged in, and
     * only then does loadData start a fresh load.
     */
    fun onResume() {
        wl_spinner.setSelection(presenter!!.delegate.getWatchlistPosition())
        updateViewLoginState(Base.getAccountManager().isLoggedIn)
        presenter?.loadData()
    }

    override fun refreshWatchlistData() {
        watchlistAdapter.setData(presenter!!.delegate.watchlistArray)
        wl_spinner.setSelection(presenter!!.delegate.getWatchlistPosition())
    }

    override fun showProgressBar() {
        count_progress_bar.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        count_progress_bar.visibility = View.GONE
    }

    /**
     * The count is not shown in a field of this view; it is forwarded to the spinner's adapter.
     */
    override fun updateSymbolCount(totalCount: Long) {
        watchlistAdapter.updateEventCount(totalCount)
    }

    /**
     * Label plus count in parentheses; with count 12 the text is the tab_earnings string followed
     * by " (12)". The other show*Count methods follow the same pattern.
     */
    override fun showEarningsCount(count: Long) {
        earning_layout.visibility = View.VISIBLE
        earnings_count.text = context.getString(R.string.tab_earnings) + " (" + count + ")"
    }

    override fun showDividendsCount(count: Long) {
        dividend_layout.visibility = View.VISIBLE
        dividends_count.text = context.getString(R.string.tab_dividends) + " (" + count + ")"
    }

    override fun showRatingsCount(count: Long) {
        ratings_layout.visibility = View.VISIBLE
        ratings_count.text = context.getString(R.string.ratings_change) + " (" + count + ")"
    }

    override fun showIposCount(count: Long) {
        ipos_layout.visibility = View.VISIBLE
        ipos_count.text = context.getString(R.string.equity_ipos) + " (" + count + ")"
    }

    override fun showSplitsCount(count: Long) {
        splits_layout.visibility = View.VISIBLE
        splits_count.text = context.getString(R.string.tab_splits) + " (" + count + ")"
    }

    override fun showConferenceCount(count: Long) {
        conference_layout.visibility = View.VISIBLE
        conference_count.text = context.getString(R.string.investor_conferences) + " (" + count + ")"
    }

    override fun showEconomicsCount(count: Long) {
        economics_layout.visibility = View.VISIBLE
        economics_count.text = context.getString(R.string.economic_events) + " (" + count + ")"
    }

    /**
     * Hides all seven category rows. showNoEventText relies on this so no stale counts stay next
     * to the no-events message.
     */
    private fun hideCountsLayout() {
        hideEarningLayout()
        hideDividendLayout()
        hideSplitsLayout()
        hideRatingsLayout()
        hideIposLayout()
        hideEconomicsLayout()
        hideConferenceLayout()
    }

    override fun hideDividendLayout() {
        dividend_layout.visibility = View.GONE
    }

    override fun hideRatingsLayout() {
        ratings_layout.visibility = View.GONE
    }

    override fun hideIposLayout() {
        ipos_layout.visibility = View.GONE
    }

    override fun hideSplitsLayout() {
        splits_layout.visibility = View.GONE
    }

    override fun hideConferenceLayout() {
        conference_layout.visibility = View.GONE
    }

    override fun hideEconomicsLayout() {
        economics_layout.visibility = View.GONE
    }

    override fun hideEarningLayout() {
        earning_layout.visibility = View.GONE
    }

    override fun hideNoEventText() {
        no_events.visibility = View.GONE
    }

    /**
     * Also hides service_not_available, undoing the feature-off state of checkFeatureToggle.
     */
    override fun showCountLayout() {
        hideProgressBar()
        event_count_layout.visibility = View.VISIBLE
        service_not_available.visibility=View.GONE

    }

    override fun showNoEventText() {
        // Builds the no_events string, a space, today's date formatted with Format.DF_DAY_DATE,
        // and a closing period.
        no_events.text = context?.getString(R.string.no_events) + " " + Format.DF_DAY_DATE.format(Date()) + '.'
        no_events.visibility = View.VISIBLE
        hideCountsLayout()
    }

    override fun displayErrorState() {
        // unimplemented.
    }

    /**
     * Showing the no-events state first clears the category rows, then the upcoming-events toggle
     * row appears beneath it.
     */
    override fun showUpcomingEventView() {
        showNoEventText()
        upcoming_events.visibility = View.VISIBLE
    }

    override fun hideUpcomingEvent() {
        upcoming_events.visibility = View.GONE
    }


    override fun hideUpcomingPositionEvent() {
        upcoming_positions.visibility = View.GONE
    }

    /**
     * Also hides event_count_layout, the same block that holds today's counts, so collapsing hides
     * those rows too.
     */
    private fun collapseUpcomingEvents() {
        toggle_icon.setImageResource(R.drawable.ic_chevron_circle_right)
        event_count_layout.visibility = View.GONE
        no_upcoming_events_text.visibility = View.GONE
        upcoming_events_date.visibility = View.GONE
    }

    /**
     * Shows the shared count block again under the date heading the presenter passes in.
     */
    override fun expandUpcomingEvents(date: String) {
        toggle_icon.setImageResource(R.drawable.ic_chevron_circle_down)
        event_count_layout.visibility = View.VISIBLE
        upcoming_events_date.visibility = View.VISIBLE
        upcoming_events_date.text = date
        no_upcoming_events_text.visibility = View.GONE
    }

    /**
     * The chevron still points down, because the section counts as open even though only the empty
     * message shows.
     */
    override fun showNoUpcomingEventsView() {
        toggle_icon.setImageResource(R.drawable.ic_chevron_circle_down)
        no_upcoming_events_text.visibility = View.VISIBLE
        event_count_layout.visibility = View.GONE
        upcoming_events_date.visibility = View.GONE
    }

    private fun updateUpcomingEventsState() {
        // The expanded flag lives on CalendarEventDelegate, not on this view, so it outlives the
        // view and is shared by every instance. Expanding only requests data. The presenter then
        // calls expandUpcomingEvents or showNoUpcomingEventsView.
        // A tap collapses the section only while it shows open; a collapsed one opens again.
        if (CalendarEventDelegate.isUpcomingEventsExpanded &&
                (upcoming_events_date.visibility == View.VISIBLE || no_upcoming_events_text.visibility == View.VISIBLE)) {
            CalendarEventDelegate.isUpcomingEventsExpanded = false
            collapseUpcomingEvents()
        } else {
            CalendarEventDelegate.isUpcomingEventsExpanded = true
            presenter?.loadCountsForNextQuarter()
        }
    }

    override fun showPositionsUpcomingEventView() {
        showNoEventText()
        upcoming_positions.visibility = View.VISIBLE
    }

    private fun collapsePositionsUpcomingEvents() {
        position_toggle_icon.setImageResource(R.drawable.ic_chevron_circle_right)
        no_upcoming_positions_text.visibility = View.GONE
        position_event_count.visibility = View.GONE
    }

    /**
     * A new adapter is built on every expand. A tap on an entry passes a time in milliseconds to
     * positionClicked.
     */
    override fun expandPositionsUpcomingEvents(map: LinkedHashMap<Date, String>) {
        position_toggle_icon.setImageResource(R.drawable.ic_chevron_circle_down)
        no_upcoming_positions_text.visibility = View.GONE
        position_event_count.visibility = View.VISIBLE
        val calendarUpcomingPositionDataAdapter = CalendarUpcomingPositionDataAdapter(map) { positionClicked(it) }
        position_event_count.adapter = calendarUpcomingPositionDataAdapter
    }

    override fun showNoUpcomingPositionsEventsView() {
        position_toggle_icon.setImageResource(R.drawable.ic_chevron_circle_down)
        no_upcoming_positions_text.visibility = View.VISIBLE
        position_event_count.visibility = View.GONE
    }

    /**
     * The shared selected date is set before tab 0 of CalendarActivity opens.
     */
    private fun positionClicked(time: Long) {
        CalendarEventDelegate.selectedDate = Date(time)
        navigationClicked(0)
    }

    /**
     * Same toggle logic as updateUpcomingEventsState. Here position_event_count or the empty text
     * being visible marks the section as open.
     */
    private fun updateUpcomingPositionEventsState() {
        if (CalendarEventDelegate.isUpcomingPositionEventsExpanded &&
                (position_event_count.visibility == View.VISIBLE || no_upcoming_positions_text.visibility == View.VISIBLE)) {
            CalendarEventDelegate.isUpcomingPositionEventsExpanded = false
            collapsePositionsUpcomingEvents()
        } else {
            CalendarEventDelegate.isUpcomingPositionEventsExpanded = true
            presenter?.loadPositionCountsForNextQuarter()
        }
    }

    override fun updateViewMessageCount() {
        // unimplemented.
    }

    /**
     * Collapsing does not reset the expanded flags on CalendarEventDelegate. If a flag is still
     * true after login, both markers are now hidden, so the next tap takes the expand branch and
     * reloads.
     */
    override fun updateViewLoginState(state: Boolean) {
        if (state) {
            count_layout.visibility = View.VISIBLE
            collapseUpcomingEvents()
            collapsePositionsUpcomingEvents()
        } else {
            count_layout.visibility = View.GONE
        }
    }

    /**
     * The tab index goes straight into CalendarActivity.createIntent. View.context is non-null, so
     * the let block always runs.
     */
    override fun navigationClicked(tab: Int) {
        context?.let {
            context.startActivity(CalendarActivity.createIntent(context, tab))
        }
    }

    override fun todaysNavigationClicked() {
        context?.let {
            context.startActivity(CalendarLandingActivity.createIntent(context))
        }
    }

    /**
     * getServiceUrl is asserted non-null, so a key without a URL throws here.
     */
    override fun getXplatUrl(key: String): String {
        return XplatCoreLib.getXplatCore().getServiceUrl(key)!!
    }

    override fun reportAnalyticsPageView(tag: String) {
        // unimplemented.
    }

    /**
     * Each link click is sent twice: once as a Tag with id 4 and once as a clickstream Action with
     * the same tag string.
     */
    override fun reportAnalyticsLinkClick(tag: String) {
        Tracker.track(Tag(4, tag))
        Tracker.track(Action(tag, VendorType.CLICKSTREAM))
    }

    override fun onDialogPositiveButtonClicked(dialogKey: String) {
        // unimplemented.
    }

    override fun onDialogNegativeButtonClicked(dialogKey: String) {
        // unimplemented.
    }

    override fun onDialogNeutralButtonClicked(dialogKey: String) {
        // unimplemented.
    }

    override fun onDialogDismissed(dialogKey: String) {
        // unimplemented.
    }

    override fun updateFloatingButtonVisibility() {
        // unimplemented.
    }

    override fun displayLoadingState() {
        // unimplemented.
    }

}
