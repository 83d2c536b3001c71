/*
 * Shows a month calendar above a sortable table of economics items for the chosen day. Picking a
 * date shows the loading view and asks the presenter for that day's items, which come back through
 * setEconomicsData. Moving the calendar's visible range asks for event dates, which come back
 * through updateEventCounts and mark the days. The column factory and adapter are created in
 * onViewCreated and must exist before any presenter callback or sort. Sorting reorders the adapter
 * and reports an analytics click.
 */
package com.bralador.mobile3.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralador.components.CalendarView
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.CalendarEconomicsAdapter
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.customColumns.calendar.EconomicsColumnFactory
import com.bralador.mobile3.presenter.UtilHelper
import com.bralador.mobile3.presenter.calendar.EconomicsContract
import com.bralador.mobile3.presenter.calendar.EconomicsPresenter
import com.bralador.xplat.core.EconomicsItem
import kotlinx.android.synthetic.main.calendar_events.*
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class EconomicsFragment : NewBaseContentFragment<EconomicsPresenter>(), EconomicsContract.View {
    lateinit var columnFactory: EconomicsColumnFactory
    lateinit var adapter: CalendarEconomicsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.calendar_events, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // context!! throws if the fragment is not attached; the same factory is shared by the
        // adapter and sortTable, so both read the same columns.
        columnFactory = EconomicsColumnFactory(context!!)
        adapter = CalendarEconomicsAdapter(columnFactory)

        calendar_view.onDateSelectedListener = (object : CalendarView.OnDateSelectionListener {
            override fun dateSelected(calendar: Calendar?) {
                showProgressBar()
                presenter?.loadEconomicsDataForSelectedDate(calendar!!.time)
            }

            // Runs when the calendar's visible range changes, so marks are fetched for the whole
            // shown span rather than one day.
            override fun dateViewChanged(start: Calendar, end: Calendar) {
                presenter?.loadEventCountsForDate(start, end)
            }
        })

        table_view.setTableAdapter(adapter)
        table_view.setOnTableSortListener(object : TableView.OnTableSortListener {
            override fun onSortChanged(columnIndex: Int, direction: Int) {
                sortTable(columnIndex, direction)
            }
        })
        table_view.setIsFixedHeight(true)
        // The spinner row in the shared layout is hidden here.
        spinner_layout.visibility = View.GONE
        spinner_line.visibility = View.GONE
   }

    override fun onPause() {
        super.onPause()
        // Clearing also calls hideProgressBar, so after a pause the table shows empty until a date
        // is loaded again.
        clearEconomicsData()
    }

    override fun getEmptyText(): String {
        return "Loading Economics"
    }

    override fun getLoadingText(): String {
        return "Loading Economics"
    }

    override fun updateEventCounts(eventDateList: List<Date>) {
        calendar_view.eventCountProvider = (object : CalendarView.EventCountProvider {
            override fun getEventCount(calendar: Calendar): Int {
                // Uses exact Date equality, so only entries equal to the cell's time to the
                // millisecond count; two list entries equal to that instant give a count of 2.
                return eventDateList.count { it == calendar.time }
            }
        })
    }

    override fun setSelectedDate(selectedDate: Calendar) {
        calendar_view.selectedDate = (selectedDate)
        calendar_view.showDate(selectedDate)
    }

    /**
     * Always reports content as present, whatever the adapter holds.
     */
    override fun isContentEmpty(): Boolean {
        return false
    }

    override fun displayErrorState() {
    }

    override fun displayLoadingState() {
    }

    override fun updateViewLoginState(state: Boolean) {
    }

    override fun onUnload() {
    }

    override fun updateViewMessageCount() {
    }

    override fun initPresenter() {
        presenter = EconomicsPresenter()
    }

    override fun setEconomicsData(economicsItemList: ArrayList<EconomicsItem>) {
        hideProgressBar()
        adapter.setData(economicsItemList)
    }

    override fun clearEconomicsData() {
        hideProgressBar()
        adapter.clearData()
    }

    /**
     * showProgressBar and hideProgressBar are exact inverses, so the spinner and the table are
     * never shown together.
     */
    override fun showProgressBar() {
        events_loading.visibility = View.VISIBLE
        table_view.visibility = View.GONE
    }

    override fun hideProgressBar() {
        events_loading.visibility = View.GONE
        table_view.visibility = View.VISIBLE
    }

    override fun updateColumns() {
        // Comma-separated column keys are passed as the mode, together with the raw column
        // definitions and the layout name.
        val mode = "type,div_amount,declared_date,ex_dividend_date,record_date,payment_date"
        columnFactory.updateColumns(mode, R.raw.columns_economics, "calendar_events", table_view, true)
    }

    override fun reportAnalyticsPageView(tag: String) {
        Tracker.track(ViewState(tag, VendorType.ANALYTICS))
    }

    override fun reportAnalyticsLinkClick(tag: String) {
        // Each click is tracked twice: once as a Tag and once as a clickstream Action.
        Tracker.track(Tag(4, tag))
        Tracker.track(Action(tag, VendorType.CLICKSTREAM))
    }

    private fun sortTable(columnIndex: Int, direction: Int) {
        // The renderer may be null; it is passed to the adapter as is, and the label below is then
        // null.
        val sortRenderer = columnFactory.getCellRenderer(columnIndex)
        // direction 2 sorts descending
        adapter.sort(sortRenderer, direction == 2)

        val columnLabel = sortRenderer?.column?.label
         // With label "Date", the tag starts "android:phone:calendar:events:economic:Date:sort "
         // followed by the direction text; a null label is concatenated as "null".
         val pageSectionTag = "android:phone:calendar:events:economic:" +
                columnLabel +
                ":sort " + UtilHelper.getDirectionString(direction)

        reportAnalyticsLinkClick(pageSectionTag)
    }

}
