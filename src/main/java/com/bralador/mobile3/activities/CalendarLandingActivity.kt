/*
 * Shows a calendar screen with a watchlist spinner and event counts per category (earnings,
 * dividends, ratings, splits, IPOs, economics, conferences) for the chosen date. The activity is a
 * passive view for CalendarLandingPresenter: onCreate wires the calendar, the spinner, the toggle
 * icons and the category rows to presenter calls, and the presenter answers through the contract
 * methods below, which only change visibility, icons and label text. A row click stores its filter
 * in static fields of CalendarEventDelegate and then tells the presenter. The detail screen is
 * CalendarActivity, opened with a category index. A remote-config flag and the login state decide
 * whether the count area and the scroll view are shown.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.bralador.components.CalendarView
import com.bralador.mobile.Base
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.CalendarWatchlistAdapter
import com.bralador.mobile3.base.PresenterActivity
import com.bralador.mobile3.calendar.CalendarEventDelegate
import com.bralador.mobile3.presenter.calendar.CalendarLandingContract
import com.bralador.mobile3.presenter.calendar.CalendarLandingPresenter
import com.bralador.mobile3.presenter.calendar.CalendarUpcomingPositionDataAdapter
import com.bralador.mobile3.widget.IcsSpinner

import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

/**
 * Implements CalendarLandingContract.View. Every method that reads presenter?.delegate!! requires
 * both the presenter and its delegate to be non-null at that point, otherwise it throws;
 * initPresenter is where the presenter gets created.
 */
class CalendarLandingActivity : PresenterActivity<CalendarLandingPresenter>(), CalendarLandingContract.View {

    companion object {
        /**
         * Builds a plain intent with no extras, so the screen's starting state comes only from the
         * presenter and the shared delegate.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, CalendarLandingActivity::class.java)
        }
    }

    /**
     * Single adapter instance that backs the watchlist spinner for the life of the activity;
     * setData replaces its rows and updateEventCount pushes the all-symbols total into it.
     */
    private var watchlistAdapter = CalendarWatchlistAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar_landing)

        appActionBar.setDisplayShadow(true)
        appActionBar.addDisplayFlags(1)

        // This horizontal list is for upcoming position events; it gets only a layout manager
        // here, and its adapter is attached later in showUpcomingPositionEvents.
        val recyclerView = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.position_event_count)
        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false)

        // Calendar callbacks go straight to the presenter. Picking a day asks for that day's
        // counts. Changing the visible range asks for counts over the new start and end.
        findViewById<CalendarView>(R.id.calendar_view).onDateSelectedListener = (
            object : CalendarView.OnDateSelectionListener {

                override fun dateSelected(calendarSelected: Calendar?) {
                    // A null selection is passed on as a null Date rather than being filtered out
                    // here.
                    presenter?.loadEventCountForSelectedDate(calendarSelected?.time)
                }

                override fun dateViewChanged(startCalendarRange: Calendar, endCalendarRange: Calendar) {
                    presenter?.loadEventCountsForDateRange(startCalendarRange, endCalendarRange)
                }
            }
        )

        // Gives the presenter the range the calendar shows at creation; later changes to the range
        // arrive only through dateViewChanged above.
        presenter?.calendarDateRange = findViewById<CalendarView>(R.id.calendar_view).getFullVisibleDateRange()

        // The spinner rows come from the delegate's watchlist array and must be set before the
        // adapter is attached and a position is selected below.
        watchlistAdapter.setData(presenter?.delegate!!.watchlistArray)
        findViewById<IcsSpinner>(R.id.wl_spinner).setAdapter(watchlistAdapter)
        findViewById<IcsSpinner>(R.id.wl_spinner).setOnItemClickListener(object : IcsSpinner.OnItemClickListener {
            override fun onItemClick(parent: IcsSpinner?, view: View?, position: Int, id: Long) {
                // The progress bar is shown before the presenter call so it is visible while the
                // new watchlist's counts load; showCountLayout and the no-events views hide it
                // again.
                showProgressBar()
                // getItem must return non-null for the clicked position or the !! throws.
                presenter?.watchlistClicked(watchlistAdapter.getItem(position)!!)
            }
        })
        // Restores the selection the delegate remembers, so the spinner matches shared state
        // rather than defaulting to the first row.
        findViewById<IcsSpinner>(R.id.wl_spinner).setSelection(presenter?.delegate!!.getWatchlistPosition())
        // Each toggle icon only forwards to the presenter, which decides whether to call the
        // matching expand or collapse method below.
        findViewById<ImageView>(R.id.earning_toggle_icon).setOnClickListener {
            presenter?.expandCollapseEarnings()
        }
        findViewById<ImageView>(R.id.dividends_toggle_icon).setOnClickListener {
            presenter?.expandCollapseDividend()
        }
        findViewById<ImageView>(R.id.ratings_toggle_icon).setOnClickListener {
            presenter?.expandCollapseRatings()
        }
        findViewById<ImageView>(R.id.conference_toggle_icon).setOnClickListener {
            presenter?.expandCollapseConference()
        }
        // Row listeners are attached before the feature check, so they exist even when the count
        // layout ends up hidden.
        setNavigationClickListeners()
        checkFeatureToggle()
    }

    /**
     * Each row writes its filter text into a static field of CalendarEventDelegate before calling
     * the presenter. The write is therefore in place before anything the presenter starts. The
     * first argument is the category index that later reaches navigationClicked(position): 0
     * earnings, 1 dividends, 2 ratings, 3 splits, 4 IPOs, 5 conferences, 6 economics. The second
     * argument is a separate lowercase key string.
     */
    private fun setNavigationClickListeners() {
        findViewById<LinearLayout>(R.id.earnings).setOnClickListener {
            CalendarEventDelegate.earningCondition = "All"
            presenter?.navigationClicked(0, "earnings:all")
        }
        findViewById<LinearLayout>(R.id.earning_beats).setOnClickListener {
            CalendarEventDelegate.earningCondition = "Beat"
            presenter?.navigationClicked(0, "earnings:beat")
        }
        findViewById<LinearLayout>(R.id.earning_missed).setOnClickListener {
            CalendarEventDelegate.earningCondition = "Missed"
            presenter?.navigationClicked(0, "earnings:missed")
        }
        findViewById<LinearLayout>(R.id.earning_met).setOnClickListener {
            CalendarEventDelegate.earningCondition = "Met"
            presenter?.navigationClicked(0, "earnings:met")
        }
        findViewById<LinearLayout>(R.id.earning_unreported).setOnClickListener {
            CalendarEventDelegate.earningCondition = "Unreported"
            presenter?.navigationClicked(0, "earnings:unreported")
        }
        findViewById<LinearLayout>(R.id.dividends).setOnClickListener {
            CalendarEventDelegate.dividendsCondition = "All"
            presenter?.navigationClicked(1, "dividends:all")
        }
        findViewById<LinearLayout>(R.id.dividends_greater_layout).setOnClickListener {
            CalendarEventDelegate.dividendsCondition = "Dividend yield > 3%"
            presenter?.navigationClicked(1, "dividends:dividend yield>3%")
        }
        findViewById<LinearLayout>(R.id.dividends_less_layout).setOnClickListener {
            CalendarEventDelegate.dividendsCondition = "Dividend yield ≤ 3%"
            presenter?.navigationClicked(1, "dividends:dividend yield<3%")
        }
        findViewById<LinearLayout>(R.id.ratings).setOnClickListener {
            CalendarEventDelegate.ratingsCondition = "All"
            presenter?.navigationClicked(2, "ratings:all")
        }
        findViewById<LinearLayout>(R.id.ratings_upgrades_layout).setOnClickListener {
            CalendarEventDelegate.ratingsCondition = "Upgrades"
            presenter?.navigationClicked(2, "ratings:upgrades")
        }
        findViewById<LinearLayout>(R.id.ratings_downgrade_layout).setOnClickListener {
            CalendarEventDelegate.ratingsCondition = "Downgrades"
            presenter?.navigationClicked(2, "ratings:downgrades")
        }
        findViewById<LinearLayout>(R.id.ratings_initiation_layout).setOnClickListener {
            CalendarEventDelegate.ratingsCondition = "Initiation of Coverage"
            presenter?.navigationClicked(2, "ratings:initiation of coverage")
        }
        // Splits, IPOs and economics set no condition field, so whatever value the delegate's
        // fields held before is left unchanged.
        findViewById<LinearLayout>(R.id.splits).setOnClickListener {
            presenter?.navigationClicked(3, "splits")
        }
        findViewById<LinearLayout>(R.id.ipos).setOnClickListener {
            presenter?.navigationClicked(4, "ipos")
        }
        findViewById<LinearLayout>(R.id.economics).setOnClickListener {
            presenter?.navigationClicked(6, "economic")
        }
        findViewById<LinearLayout>(R.id.conference).setOnClickListener {
            CalendarEventDelegate.conferenceCondition = "All"
            presenter?.navigationClicked(5, "conferences:all")
        }
        findViewById<LinearLayout>(R.id.conference_analyst).setOnClickListener {
            CalendarEventDelegate.conferenceCondition = "Analyst"
            presenter?.navigationClicked(5, "conferences:analyst")
        }
        findViewById<LinearLayout>(R.id.conference_business_update).setOnClickListener {
            CalendarEventDelegate.conferenceCondition = "Business Update"
            presenter?.navigationClicked(5, "conferences:business update")
        }
        findViewById<LinearLayout>(R.id.conference_company_travel).setOnClickListener {
            CalendarEventDelegate.conferenceCondition = "Company Travel"
            presenter?.navigationClicked(5, "conferences:company travel")
        }
        findViewById<LinearLayout>(R.id.conference_conference).setOnClickListener {
            CalendarEventDelegate.conferenceCondition = "Conference"
            presenter?.navigationClicked(5, "conferences:conference")
        }
        findViewById<LinearLayout>(R.id.conference_forum).setOnClickListener {
            CalendarEventDelegate.conferenceCondition = "Forum"
            presenter?.navigationClicked(5, "conferences:forum")
        }
        findViewById<LinearLayout>(R.id.conference_r_and_d).setOnClickListener {
            CalendarEventDelegate.conferenceCondition = "R&D"
            presenter?.navigationClicked(5, "conferences:r&d")
        }
        findViewById<LinearLayout>(R.id.conference_seminar).setOnClickListener {
            CalendarEventDelegate.conferenceCondition = "Seminar"
            presenter?.navigationClicked(5, "conferences:seminar")
        }
        findViewById<LinearLayout>(R.id.conference_summit).setOnClickListener {
            CalendarEventDelegate.conferenceCondition = "Summit"
            presenter?.navigationClicked(5, "conferences:summit")
        }
        findViewById<LinearLayout>(R.id.conference_trade_show).setOnClickListener {
            CalendarEventDelegate.conferenceCondition = "Trade"
            presenter?.navigationClicked(5, "conferences:trade")
        }
        findViewById<LinearLayout>(R.id.conference_workshop).setOnClickListener {
            CalendarEventDelegate.conferenceCondition = "Workshop"
            presenter?.navigationClicked(5, "conferences:workshop")
        }
    }

    /**
     * If the remote-config flag is off, a not-available message replaces the count layout. The
     * progress bar is hidden as well, since no count results will come to hide it.
     */
    private fun checkFeatureToggle() {
        // hide layout if reading is false
        if (MyFirebaseRemoteConfig.showCalendarEvents()) {
            findViewById<View>(R.id.service_not_available).visibility = View.GONE
            findViewById<View>(R.id.event_count_layout).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.service_not_available).visibility = View.VISIBLE
            hideProgressBar()
            findViewById<View>(R.id.event_count_layout).visibility = View.GONE
        }
    }

    /**
     * Runs on every return to the screen, so it re-reads login state and the delegate's watchlist
     * position. Changes made while the user was on another screen show up without recreating the
     * activity.
     */
    override fun onResume() {
        super.onResume()
        val accountManager = Base.getAccountManager()
        if (accountManager.isLoggedIn) {
            // Only the logged-in branch touches the spinner, because the delegate is not read when
            // logged out.
            findViewById<IcsSpinner>(R.id.wl_spinner).setSelection(presenter?.delegate!!.getWatchlistPosition())
            findViewById<NestedScrollView>(R.id.scroll_view).visibility = View.VISIBLE
        } else {
            findViewById<NestedScrollView>(R.id.scroll_view).visibility = View.GONE
        }
    }

    /**
     * The three menu files are inflated in this order into the same menu, after whatever the
     * superclass added.
     */
    override fun onCreateActionMenu(menu: Menu?, inflater: MenuInflater): Boolean {
        super.onCreateActionMenu(menu, inflater)
        inflater.inflate(R.menu.action_login_top, menu)
        inflater.inflate(R.menu.action_alert_top, menu)
        inflater.inflate(R.menu.action_trade, menu)
        return true
    }

    /**
     * Called by the presenter and by positionClicked. The index is forwarded unchanged to
     * CalendarActivity.createIntent.
     */
    override fun navigationClicked(position: Int) {
        startActivity(CalendarActivity.createIntent(this, position))
    }

    /**
     * Replaces the calendar's count provider each time. A day's count is how many entries in the
     * list equal calendar.time exactly. Date equality compares milliseconds, so a list holding the
     * same Date twice gives 2 for that day, while a Date one millisecond off gives 0.
     */
    override fun updateEventCountsOnCalendar(eventDateList: List<Date>) {
        findViewById<CalendarView>(R.id.calendar_view).eventCountProvider =
            object : CalendarView.EventCountProvider {
                override fun getEventCount(calendar: Calendar): Int {
                    return eventDateList.count { it == calendar.time }
                }
            }
    }

    /**
     * The all-symbols total is shown through the spinner adapter rather than in a view of this
     * screen; null is passed through as given.
     */
    override fun updateEventCountForAllSymbols(eventCount: Long?) {
        watchlistAdapter.updateEventCount(eventCount)
    }

    /**
     * Selects the spinner row by index; index must be within the adapter's current rows.
     */
    override fun setWatchlist(index: Int) {
        findViewById<IcsSpinner>(R.id.wl_spinner).setSelection(index)
    }

    /**
     * Marks the date as selected on the calendar first, then asks the calendar to show it.
     */
    override fun setSelectedDate(date: Calendar) {
        findViewById<CalendarView>(R.id.calendar_view).selectedDate = (date)
        findViewById<CalendarView>(R.id.calendar_view).showDate(date)
    }

    /**
     * Same data-then-selection order as onCreate; selecting before setData could point at a row of
     * the old list.
     */
    override fun refreshWatchlistData() {
        watchlistAdapter.setData(presenter?.delegate!!.watchlistArray)
        findViewById<IcsSpinner>(R.id.wl_spinner).setSelection(presenter?.delegate!!.getWatchlistPosition())
    }

    override fun showProgressBar() {
        findViewById<ProgressBar>(R.id.count_progress_bar).visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.count_progress_bar).visibility = View.GONE
    }

    /**
     * Switches to the counts state: progress hidden, counts shown, and both the no-events and
     * upcoming-events texts hidden.
     */
    override fun showCountLayout() {
        hideProgressBar()
        findViewById<LinearLayout>(R.id.event_count_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.no_events_text).visibility = View.GONE
        findViewById<TextView>(R.id.upcoming_events_text).visibility = View.GONE
    }

    /**
     * Collapsed sections use the right-pointing chevron and hide their sub-rows; expanded ones use
     * the down chevron. The presenter tracks which state applies.
     */
    override fun collapseEarnings() {
        findViewById<ImageView>(R.id.earning_toggle_icon).setImageResource(R.drawable.ic_chevron_circle_right)
        findViewById<LinearLayout>(R.id.earning_type_counts).visibility = View.GONE
    }

    override fun expandEarnings() {
        findViewById<ImageView>(R.id.earning_toggle_icon).setImageResource(R.drawable.ic_chevron_circle_down)
        findViewById<LinearLayout>(R.id.earning_type_counts).visibility = View.VISIBLE
    }

    /**
     * Category rows are shown and labelled together, as label + " (" + count + ")"; for example a
     * count of 12 gives "<earnings label> (12)".
     */
    override fun showEarningsCount(count: Long) {
        findViewById<LinearLayout>(R.id.earnings).visibility = View.VISIBLE
        findViewById<TextView>(R.id.earnings_count).text =
                resources.getString(R.string.tab_earnings) + " (" + count + ")"
    }

    override fun hideEarningLayout() {
        findViewById<LinearLayout>(R.id.earnings).visibility = View.GONE
    }

    /**
     * Sub-row labels are fixed English words rather than string resources; a count of 5 gives
     * "Beat (5)".
     */
    override fun showEarningsBeatCount(count: Long) {
        findViewById<LinearLayout>(R.id.earning_beats).visibility = View.VISIBLE
        findViewById<TextView>(R.id.earnings_beat_count).text =
                "Beat" + " (" + count + ")"
    }

    override fun hideEarningsBeatCount() {
        findViewById<LinearLayout>(R.id.earning_beats).visibility = View.GONE
    }

    override fun showEarningsMissedCount(count: Long) {
        findViewById<LinearLayout>(R.id.earning_missed).visibility = View.VISIBLE
        findViewById<TextView>(R.id.earnings_missed_count).text =
                "Missed" + " (" + count + ")"
    }

    override fun hideEarningsMissedCount() {
        findViewById<LinearLayout>(R.id.earning_missed).visibility = View.GONE
    }

    override fun showEarningsMetCount(count: Long) {
        findViewById<LinearLayout>(R.id.earning_met).visibility = View.VISIBLE
        findViewById<TextView>(R.id.earnings_met_count).text =
                "Met" + " (" + count + ")"
    }

    override fun hideEarningsMetCount() {
        findViewById<LinearLayout>(R.id.earning_met).visibility = View.GONE
    }

    override fun showEarningsUnreportedCount(count: Long) {
        findViewById<LinearLayout>(R.id.earning_unreported).visibility = View.VISIBLE
        findViewById<TextView>(R.id.earnings_unreported_count).text =
                "Unreported" + " (" + count + ")"
    }

    override fun hideEarningsUnreportedCount() {
        findViewById<LinearLayout>(R.id.earning_unreported).visibility = View.GONE
    }

    override fun collapseDividends() {
        findViewById<ImageView>(R.id.dividends_toggle_icon).setImageResource(R.drawable.ic_chevron_circle_right)
        findViewById<LinearLayout>(R.id.dividend_type_counts).visibility = View.GONE
    }

    override fun expandDividends() {
        findViewById<ImageView>(R.id.dividends_toggle_icon).setImageResource(R.drawable.ic_chevron_circle_down)
        findViewById<LinearLayout>(R.id.dividend_type_counts).visibility = View.VISIBLE
    }

    override fun showDividendsCount(count: Long) {
        findViewById<LinearLayout>(R.id.dividends).visibility = View.VISIBLE
        findViewById<TextView>(R.id.dividends_count).text =
                resources.getString(R.string.tab_dividends) + " (" + count + ")"
    }

    /**
     * The row text here is "Greater than 3%", while the filter stored when the row is clicked is
     * "Dividend yield > 3%"; the two strings are separate.
     */
    override fun showDividendsGreaterCount(count: Long) {
        findViewById<LinearLayout>(R.id.dividends_greater_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.dividends_greater_text).text =
                "Greater than 3%" + " (" + count + ")"
    }

    override fun hideDividendsGreater() {
        findViewById<LinearLayout>(R.id.dividends_greater_layout).visibility = View.GONE
    }

    /**
     * Displayed as "Less than or equal to 3%"; the click stores "Dividend yield ≤ 3%" as the
     * condition.
     */
    override fun showDividendsLessCount(count: Long) {
        findViewById<LinearLayout>(R.id.dividends_less_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.dividends_less_text).text =
                "Less than or equal to 3%" + " (" + count + ")"
    }

    override fun hideDividendsLess() {
        findViewById<LinearLayout>(R.id.dividends_less_layout).visibility = View.GONE
    }

    override fun hideDividendLayout() {
        findViewById<LinearLayout>(R.id.dividends).visibility = View.GONE
    }

    override fun expandRatings() {
        findViewById<ImageView>(R.id.ratings_toggle_icon).setImageResource(R.drawable.ic_chevron_circle_down)
        findViewById<LinearLayout>(R.id.ratings_type_counts).visibility = View.VISIBLE
    }

    override fun collapseRatings() {
        findViewById<ImageView>(R.id.ratings_toggle_icon).setImageResource(R.drawable.ic_chevron_circle_right)
        findViewById<LinearLayout>(R.id.ratings_type_counts).visibility = View.GONE
    }

    override fun showRatingsCount(count: Long) {
        findViewById<LinearLayout>(R.id.ratings).visibility = View.VISIBLE
        findViewById<TextView>(R.id.ratings_count).text =
                resources.getString(R.string.ratings_change) + " (" + count + ")"
    }

    override fun hideRatingsLayout() {
        findViewById<LinearLayout>(R.id.ratings).visibility = View.GONE
    }

    override fun showRatingsUpgradeCount(count: Long) {
        findViewById<LinearLayout>(R.id.ratings_upgrades_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.ratings_upgrade_count).text =
                "Upgrades" + " (" + count + ")"
    }

    override fun hideRatingsUpgrade() {
        findViewById<LinearLayout>(R.id.ratings_upgrades_layout).visibility = View.GONE
    }

    override fun showRatingsDowngradeCount(count: Long) {
        findViewById<LinearLayout>(R.id.ratings_downgrade_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.ratings_downgrade_text).text =
                "Downgrades" + " (" + count + ")"
    }

    override fun hideRatingsDowngrade() {
        findViewById<LinearLayout>(R.id.ratings_downgrade_layout).visibility = View.GONE
    }

    override fun showRatingsInitiationCount(count: Long) {
        findViewById<LinearLayout>(R.id.ratings_initiation_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.ratings_initiation_text).text =
                "Initiation of Coverage" + " (" + count + ")"
    }

    override fun hideRatingsInitiation() {
        findViewById<LinearLayout>(R.id.ratings_initiation_layout).visibility = View.GONE
    }

    override fun showSplitsCount(count: Long) {
        findViewById<LinearLayout>(R.id.splits).visibility = View.VISIBLE
        findViewById<TextView>(R.id.splits_count).text =
                resources.getString(R.string.tab_splits) + " (" + count + ")"
    }

    override fun hideSplitsLayout() {
        findViewById<LinearLayout>(R.id.splits).visibility = View.GONE
    }

    override fun showIposCount(count: Long) {
        findViewById<LinearLayout>(R.id.ipos).visibility = View.VISIBLE
        findViewById<TextView>(R.id.ipos_count).text =
                resources.getString(R.string.equity_ipos) + " (" + count + ")"
    }

    override fun hideIposLayout() {
        findViewById<LinearLayout>(R.id.ipos).visibility = View.GONE
    }

    override fun showEconomicsCount(count: Long) {
        findViewById<LinearLayout>(R.id.economics).visibility = View.VISIBLE
        findViewById<TextView>(R.id.economics_count).text =
                resources.getString(R.string.economic_events) + " (" + count + ")"
    }

    override fun hideEconomicsLayout() {
        findViewById<LinearLayout>(R.id.economics).visibility = View.GONE
    }

    override fun expandConference() {
        findViewById<ImageView>(R.id.conference_toggle_icon).setImageResource(R.drawable.ic_chevron_circle_down)
        findViewById<LinearLayout>(R.id.conference_type_counts).visibility = View.VISIBLE
    }

    override fun collapseConference() {
        findViewById<ImageView>(R.id.conference_toggle_icon).setImageResource(R.drawable.ic_chevron_circle_right)
        findViewById<LinearLayout>(R.id.conference_type_counts).visibility = View.GONE
    }

    override fun showConferenceCount(count: Long) {
        findViewById<LinearLayout>(R.id.conference).visibility = View.VISIBLE
        findViewById<TextView>(R.id.conference_count).text =
                resources.getString(R.string.investor_conferences) + " (" + count + ")"
    }

    override fun hideConferenceLayout() {
        findViewById<LinearLayout>(R.id.conference).visibility = View.GONE
    }

    override fun showConferenceAnalystCount(count: Long) {
        findViewById<LinearLayout>(R.id.conference_analyst).visibility = View.VISIBLE
        findViewById<TextView>(R.id.conference_analyst_count).text =
                "Analyst" + " (" + count + ")"
    }

    override fun hideConferenceAnalyst() {
        findViewById<LinearLayout>(R.id.conference_analyst).visibility = View.GONE
    }

    override fun showConferenceCompanyTravelCount(count: Long) {
        findViewById<LinearLayout>(R.id.conference_company_travel).visibility = View.VISIBLE
        findViewById<TextView>(R.id.conference_company_travel_count).text =
                "Company Travel" + " (" + count + ")"
    }

    override fun hideConferenceCompanyTravel() {
        findViewById<LinearLayout>(R.id.conference_company_travel).visibility = View.GONE
    }

    override fun showConferenceBusinessUpdateCount(count: Long) {
        findViewById<LinearLayout>(R.id.conference_business_update).visibility = View.VISIBLE
        findViewById<TextView>(R.id.conference_business_update_count).text =
                "Business Update" + " (" + count + ")"
    }

    override fun hideConferenceBusinessUpdate() {
        findViewById<LinearLayout>(R.id.conference_business_update).visibility = View.GONE
    }

    /**
     * Fills the "Conference" sub-type row of the conference section, not the section header, which
     * showConferenceCount handles.
     */
    override fun showConferenceTypeCount(count: Long) {
        findViewById<LinearLayout>(R.id.conference_conference).visibility = View.VISIBLE
        findViewById<TextView>(R.id.conference_conference_count).text =
                "Conference" + " (" + count + ")"
    }

    override fun hideConferenceType() {
        findViewById<LinearLayout>(R.id.conference_conference).visibility = View.GONE
    }

    override fun showConferenceForumCount(count: Long) {
        findViewById<LinearLayout>(R.id.conference_forum).visibility = View.VISIBLE
        findViewById<TextView>(R.id.conference_forum_count).text =
                "Forum" + " (" + count + ")"
    }

    override fun hideConferenceForum() {
        findViewById<LinearLayout>(R.id.conference_forum).visibility = View.GONE
    }

    override fun showConferenceRAndDCount(count: Long) {
        findViewById<LinearLayout>(R.id.conference_r_and_d).visibility = View.VISIBLE
        findViewById<TextView>(R.id.conference_r_and_d_count).text =
                "R&D" + " (" + count + ")"
    }

    override fun hideConferenceRAndD() {
        findViewById<LinearLayout>(R.id.conference_r_and_d).visibility = View.GONE
    }

    override fun showConferenceSeminarCount(count: Long) {
        findViewById<LinearLayout>(R.id.conference_seminar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.conference_seminar_count).text =
                "Seminar" + " (" + count + ")"
    }

    override fun hideConferenceSeminar() {
        findViewById<LinearLayout>(R.id.conference_seminar).visibility = View.GONE
    }

    override fun showConferenceSummitCount(count: Long) {
        findViewById<LinearLayout>(R.id.conference_summit).visibility = View.VISIBLE
        findViewById<TextView>(R.id.conference_summit_count).text =
                "Summit" + " (" + count + ")"
    }

    override fun hideConferenceSummit() {
        findViewById<LinearLayout>(R.id.conference_summit).visibility = View.GONE
    }

    /**
     * Sub-row label and stored condition are both "Trade" for this row.
     */
    override fun showConferenceTradeShowCount(count: Long) {
        findViewById<LinearLayout>(R.id.conference_trade_show).visibility = View.VISIBLE
        findViewById<TextView>(R.id.conference_trade_show_count).text =
                "Trade" + " (" + count + ")"
    }

    override fun hideConferenceTradeShow() {
        findViewById<LinearLayout>(R.id.conference_trade_show).visibility = View.GONE
    }

    override fun showConferenceWorkshopCount(count: Long) {
        findViewById<LinearLayout>(R.id.conference_workshop).visibility = View.VISIBLE
        findViewById<TextView>(R.id.conference_workshop_count).text =
                "Workshop" + " (" + count + ")"
    }

    override fun hideConferenceWorkshop() {
        findViewById<LinearLayout>(R.id.conference_workshop).visibility = View.GONE
    }

    /**
     * Shows the counts layout and the upcoming-events line while also making no_events_text
     * visible. The line is the resource text, a colon and the date with no space, e.g. "<upcoming
     * label>:Mar 3" for date "Mar 3".
     */
    override fun showUpcomingEvents(date: String) {
        findViewById<TextView>(R.id.no_events_text).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.event_count_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.upcoming_events_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.upcoming_events_text).text =
                resources.getString(R.string.upcoming_events) + ":" + date
    }

    /**
     * Hides only the two texts; the counts layout keeps its current visibility.
     */
    override fun hideUpcomingEvents() {
        findViewById<TextView>(R.id.no_events_text).visibility = View.GONE
        findViewById<TextView>(R.id.upcoming_events_text).visibility = View.GONE
    }

    /**
     * Differs from showNoEventsText only in also hiding the upcoming-events line; both hide the
     * progress bar and the counts layout.
     */
    override fun showNoUpcomingEventsView() {
        hideProgressBar()
        findViewById<TextView>(R.id.no_events_text).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.event_count_layout).visibility = View.GONE
        findViewById<TextView>(R.id.upcoming_events_text).visibility = View.GONE
    }

    /**
     * Leaves upcoming_events_text as it was, so an upcoming line shown earlier stays on screen.
     */
    override fun showNoEventsText() {
        hideProgressBar()
        findViewById<TextView>(R.id.no_events_text).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.event_count_layout).visibility = View.GONE
    }

    /**
     * Hides both the heading and the horizontal list, so no empty heading remains.
     */
    override fun hideUpcomingPositionsEventsView() {
        findViewById<TextView>(R.id.upcoming_position_text).visibility = View.GONE
        findViewById<RecyclerView>(R.id.position_event_count).visibility = View.GONE
    }

    /**
     * A new adapter is built on each call from the ordered map, so the list shows the map's
     * insertion order. Row clicks come back through positionClicked.
     */
    override fun showUpcomingPositionEvents(symbolEventCountMap: LinkedHashMap<Date, String>) {
        findViewById<TextView>(R.id.upcoming_position_text).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.position_event_count).visibility = View.VISIBLE

        // The adapter receives a function reference, so clicks call this activity's
        // positionClicked directly rather than a presenter method.
        val adapter = CalendarUpcomingPositionDataAdapter(symbolEventCountMap, ::positionClicked)
        findViewById<RecyclerView>(R.id.position_event_count).adapter = adapter
    }

    /**
     * Stores the clicked time as the shared selected date, then opens the earnings category (index
     * 0). This goes through the view's navigationClicked, so presenter.navigationClicked is not
     * called and no filter condition is written.
     */
    private fun positionClicked(dateTime: Long) {
        CalendarEventDelegate.selectedDate = Date(dateTime)
        navigationClicked(0)
    }

    /**
     * Creates a fresh presenter each time it is called; the delegate reads in onCreate and
     * onResume depend on it being set first.
     */
    override fun initPresenter() {
        presenter = CalendarLandingPresenter()
    }

    /**
     * Mirrors onResume: the scroll view is visible only while logged in. Unlike onResume it does
     * not reselect the watchlist.
     */
    override fun updateViewLoginState(isLoggedIn: Boolean) {
        super.updateViewLoginState(isLoggedIn)
        findViewById<NestedScrollView>(R.id.scroll_view).visibility =
                if (isLoggedIn) View.VISIBLE else View.GONE
    }

    /**
     * Page views go only to the analytics vendor.
     */
    override fun reportAnalyticsPageView(pageName: String) {
        Tracker.track(ViewState(pageName, VendorType.ANALYTICS))
    }

    /**
     * One link click is recorded twice: as a Tag built with the given parameter, and as a
     * clickstream Action with the same parameter.
     */
    override fun reportAnalyticsLinkClick(linkParam: String) {
        Tracker.track(Tag(4, linkParam))
        Tracker.track(Action(linkParam, VendorType.CLICKSTREAM))
    }

    /**
     * Both states are empty here, so these calls leave the screen unchanged; loading is shown only
     * through showProgressBar.
     */
    override fun displayLoadingState() {}

    override fun displayErrorState() {}
}
