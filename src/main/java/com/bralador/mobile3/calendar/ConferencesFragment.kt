/*
 * Shows the conferences for a chosen date in a sortable table under a calendar, with a spinner
 * that filters by condition. Picking a date shows the progress bar and asks the presenter for that
 * date's conferences. Changing the visible range asks it for event counts. The presenter answers
 * through setConferencesData, clearConferencesData and updateEventCounts. Both data calls hide the
 * progress bar again. columnFactory and the adapter must be built in onViewCreated before
 * sortTable or updateColumns run, since both are lateinit.
 */
package com.bralador.mobile3.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.bralador.components.CalendarView
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.CalendarConferenceAdapter
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.customColumns.calendar.ConferenceColumnFactory
import com.bralador.mobile3.presenter.UtilHelper
import com.bralador.mobile3.presenter.calendar.ConferencesContract
import com.bralador.mobile3.presenter.calendar.ConferencesPresenter
import com.bralador.xplat.core.ConferenceItem
import kotlinx.android.synthetic.main.calendar_events.*
import java.util.Calendar
import java.util.Date

class ConferencesFragment : NewBaseContentFragment<ConferencesPresenter>(), ConferencesContract.View {

    lateinit var adapter: CalendarConferenceAdapter
    private lateinit var conditionAdapter: ConditionDropDownAdapter
    lateinit var columnFactory: ConferenceColumnFactory

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.calendar_events, container, false)

    // Setup
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The factory is created first because the adapter takes it, and sortTable and
        // updateColumns read it later; context!! throws if the fragment is not attached.
        columnFactory = ConferenceColumnFactory(context!!)
        adapter = CalendarConferenceAdapter(columnFactory)
        calendar_view.onDateSelectedListener = (object : CalendarView.OnDateSelectionListener {
            override fun dateSelected(calendar: Calendar?) {
                // The table stays hidden behind the progress bar until setConferencesData or
                // clearConferencesData calls hideProgressBar.
                showProgressBar()
                presenter?.loadConferencesDataForSelectedDate(calendar!!.time)
            }

            override fun dateViewChanged(start: Calendar, end: Calendar) {
                // start and end bound the calendar's visible range; the counts come back through
                // updateEventCounts.
                presenter?.loadEventCountsForDate(start, end)
            }
        })

        table_view.tableAdapter = adapter
        table_view.setOnTableSortListener(object : TableView.OnTableSortListener {
            override fun onSortChanged(index: Int, direction: Int) {
                sortTable(index, direction)
            }
        })

        table_view.setIsFixedHeight(true)

        // Set up condition spinner/filter
        conditionAdapter = ConditionDropDownAdapter()
        conditionAdapter.setItems(ConferencesContract.conference_conditions)
        condition_spinner.adapter = conditionAdapter
        // The selection is restored from the condition held in CalendarEventDelegate, and false
        // turns off the selection animation.
        condition_spinner.setSelection(conditionAdapter.getItemIndex(CalendarEventDelegate.conferenceCondition), false)
        condition_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
                // The spinner position is mapped to its item's value, and the presenter filters by
                // that value.
                presenter?.loadConferenceDataForSelectedCondition(conditionAdapter.getItem(position).value)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Hide watchlist spinner
        wl_spinner.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        // Leaving the fragment empties the table and hides the progress bar, so the presenter must
        // supply data again.
        clearConferencesData()
    }

    // Contract
    override fun setSelectedDate(selectedDate: Calendar) {
        // Setting selectedDate marks the day, and showDate moves the calendar view so that day is
        // visible.
        calendar_view.selectedDate = (selectedDate)
        calendar_view.showDate(selectedDate)
    }

    override fun updateEventCounts(eventDateList: List<Date>) {
        calendar_view.eventCountProvider = (object : CalendarView.EventCountProvider {
            override fun getEventCount(calendar: Calendar): Int {
                // Date equality compares exact milliseconds, so only list entries with the same
                // instant as calendar.time are counted. For example, two entries equal to it and
                // one a millisecond later give 2.
                return eventDateList.count {
                    it == calendar.time
                }
            }
        })
    }

    override fun setConditionCount(conditionList: ArrayList<ConditionModel>) {
        // This replaces the spinner's items with the list the presenter sends, which may change
        // the item at each position.
        conditionAdapter.setItems(conditionList)
    }

    override fun initPresenter() {
        setPresenter(ConferencesPresenter())
    }

    override fun setConferencesData(conferencesItemList: ArrayList<ConferenceItem>) {
        hideProgressBar()
        adapter?.setData(conferencesItemList)
    }

    override fun clearConferencesData() {
        hideProgressBar()
        adapter?.clearData()
    }

    override fun updateColumns() {
        // The comma-separated keys name the columns to show; they are passed with the raw column
        // resource and the table that receives them.
        columnFactory.updateColumns("type,div_amount,declared_date,ex_dividend_date,record_date,payment_date",
                R.raw.columns_conference, "calendar_events", table_view, true)
    }

    override fun showProgressBar() {
        events_loading.visibility = View.VISIBLE
        table_view.visibility = View.GONE
    }

    override fun hideProgressBar() {
        events_loading.visibility = View.GONE
        table_view.visibility = View.VISIBLE
    }

    override fun reportAnalyticsPageView(tag: String) {
        Tracker.track(ViewState(tag, VendorType.ANALYTICS))
    }

    override fun reportAnalyticsLinkClick(tag: String) {
        // A link click is reported as two events, a Tag and a clickstream Action, sharing the same
        // tag string.
        Tracker.track(Tag(4, tag))
        Tracker.track(Action(tag, VendorType.CLICKSTREAM))
    }

    private fun sortTable(index: Int, direction: Int) {
        val cellRenderer = columnFactory.getCellRenderer(index)
        // Only direction 2 passes true to sort; any other value passes false.
        adapter?.sort(cellRenderer, direction == 2)

        // If the renderer or its column is null, string concatenation inserts the text "null" in
        // place of the label.
        reportAnalyticsLinkClick("android:phone:calendar:events:conferences:" + cellRenderer?.column?.label + ":sort " + UtilHelper.getDirectionString(direction))
    }

    /**
     * The error, loading, unload, login and message-count callbacks do nothing here; loading is
     * shown through showProgressBar instead.
     */
    override fun displayErrorState() {
    }

    override fun displayLoadingState() {
    }

    override fun getEmptyText(): String = "Loading Conferences"

    override fun getLoadingText(): String = "Loading Conferences"

    /**
     * Always false, so the base class never treats this content as empty.
     */
    override fun isContentEmpty(): Boolean = false

    override fun onUnload() {
    }

    override fun updateViewLoginState(state: Boolean) {
    }

    override fun updateViewMessageCount() {
    }
}
