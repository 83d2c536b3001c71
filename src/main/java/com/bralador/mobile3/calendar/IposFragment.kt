/*
 * Shows IPO items in a table, either for a date picked on a calendar or for a watchlist picked in
 * a spinner. It forwards those picks to IposPresenter and gets results back through the
 * IposContract.View callbacks. onViewCreated builds the column factory and table adapter, wires
 * the calendar, table and spinner listeners, then fills the watchlist spinner from the presenter's
 * delegate. Each load request shows the progress bar and hides the table, and setIposData or
 * clearIposData swaps them back. Row clicks open a context dialog whose menu choices return
 * through onItemClick.
 */
package com.bralador.mobile3.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ProgressBar
import android.widget.Spinner
import androidx.core.view.isVisible
import com.bralador.components.CalendarView
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.tdacommon.table.AbstractOnTableClickListener
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.CalendarIposAdapter
import com.bralador.mobile3.adapters.CalendarWatchlistAdapter
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.customColumns.calendar.IposColumnFactory
import com.bralador.mobile3.dialog.ListDialogFragment
import com.bralador.mobile3.presenter.UtilHelper
import com.bralador.mobile3.presenter.calendar.IposContract
import com.bralador.mobile3.presenter.calendar.IposPresenter
import com.bralador.mobile3.widget.IcsSpinner
import com.bralador.xplat.core.IposItem
import java.util.Calendar
import java.util.Date

class IposFragment : NewBaseContentFragment<IposPresenter>(), IposContract.View, ListDialogFragment.OnListDialogClick {

    /**
     * Created in onViewCreated together with adapter; touching either before that throws because
     * they are lateinit.
     */
    lateinit var columnFactory: IposColumnFactory
    /**
     * Assigned only in setWatchlistSpinnerAdapter, which runs at the end of onViewCreated.
     */
    private lateinit var watchlistAdapter: CalendarWatchlistAdapter
    lateinit var adapter: CalendarIposAdapter

    override fun getLoadingText(): String
        = "Loading Ipos"

    override fun getEmptyText(): String
        = "Loading Ipos"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.calendar_events, container, false)
    }

    override fun displayLoadingState() {

    }

    override fun displayErrorState() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        columnFactory = IposColumnFactory(requireContext())
        adapter = CalendarIposAdapter(columnFactory)

        // Picking a date starts a load for that date, while moving the visible range asks for
        // event counts between startDate and endDate, which come back through updateEventCounts.
        requireView().findViewById<CalendarView>(R.id.calendar_view).onDateSelectedListener = (object : CalendarView.OnDateSelectionListener {
                override fun dateSelected(selectedDate: Calendar?) {
                    showProgressBar()
                    // A null selectedDate is passed on to the presenter as a null Date.
                    presenter?.loadIposDataForSelectedDate(selectedDate?.time)
                }

                override fun dateViewChanged(startDate: Calendar, endDate: Calendar) {
                    presenter?.loadEventCountsForDate(startDate, endDate)

                }
            })

            requireView().findViewById<TableView>(R.id.table_view).tableAdapter = adapter
            // The sort listener passes the column index and direction code straight to sortTable.
            requireView().findViewById<TableView>(R.id.table_view).setOnTableSortListener(object : TableView.OnTableSortListener {
                override fun onSortChanged(index: Int, direction: Int) {
                    sortTable(index, direction)
                }
            })

            requireView().findViewById<TableView>(R.id.table_view).setIsFixedHeight(true)
            requireView().findViewById<TableView>(R.id.table_view).setOnTableClickListener(object : AbstractOnTableClickListener() {
                // The column index is ignored, so a click anywhere in a row acts on the whole row.
                override fun onRowClick(rowIndex: Int, columnIndex: Int) {
                    handleRowClick(rowIndex)
                }
            })


            requireView().findViewById<IcsSpinner>(R.id.wl_spinner).setOnItemClickListener(object : IcsSpinner.OnItemClickListener {
                override fun onItemClick(parent: IcsSpinner, view: View, position: Int, id: Long) {
                    showProgressBar()
                    // The !! throws if the adapter has no item at the clicked position.
                    presenter?.loadIposDataForSelectedWatchlist(watchlistAdapter.getItem(position)!!)
                }
            })
            // Runs after the spinner listener is set, so the spinner's adapter and data are filled
            // last.
            setWatchlistSpinnerAdapter()

        requireView().findViewById<Spinner>(R.id.condition_spinner).visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        // Empties the table on pause, so returning to the fragment shows no rows until a new load
        // finishes.
        clearIposData()
    }

    private fun setWatchlistSpinnerAdapter() {
        watchlistAdapter = CalendarWatchlistAdapter()
        requireView().findViewById<IcsSpinner>(R.id.wl_spinner).setAdapter(watchlistAdapter)
        refreshWatchlist()
    }

    override fun refreshWatchlist() {
        // The !! throws unless the presenter, its delegate and the watchlist array are all
        // non-null.
        watchlistAdapter.setData(presenter?.delegate?.watchlistArray!!)

    }

    override fun setWatchlist(index: Int) {
        requireView().findViewById<IcsSpinner>(R.id.wl_spinner).setSelection(index)
    }

    override fun updateEventCounts(eventDateList: List<Date>) {
        // number of events falling exactly on the requested calendar time
        requireView().findViewById<CalendarView>(R.id.calendar_view).eventCountProvider = CalendarView.EventCountProvider {
            var count = 0
            for (currDate in eventDateList) {
                // Date equality compares milliseconds, so an event at midnight does not match a
                // query for 00:00:01 on the same day.
                if (currDate == it.time) {
                    // The pre-increment is checked right away, so wrapping past Int.MAX_VALUE into
                    // a negative value throws instead of returning a wrong count.
                    if(++count < 0) throw ArithmeticException("Count overflow has happened.")
                }
            }
            count
        }
    }

    override fun setSelectedDate(selectedDate: Calendar) {
        requireView().findViewById<CalendarView>(R.id.calendar_view).selectedDate = selectedDate
        // The selection is set first, then the calendar is moved to show that date.
        requireView().findViewById<CalendarView>(R.id.calendar_view).showDate(selectedDate)
    }

    override fun updateEventCountForWatchlist(count: Long?) {
        watchlistAdapter.updateEventCount(count)
    }

    override fun initPresenter() {
        setPresenter(IposPresenter())
    }

    override fun setIposData(iposItemList: ArrayList<IposItem>) {
        // The progress bar is hidden before the new rows are set, which makes the table visible
        // again.
        hideProgressBar()
        adapter.setData(iposItemList)
    }

    override fun clearIposData() {
        hideProgressBar()
        adapter.clearData()
    }

    override fun updateColumns() {
        // Rebuilds the table's columns from the comma-separated key list and the
        // R.raw.columns_ipos resource.
        columnFactory.updateColumns("type,div_amount,declared_date,ex_dividend_date,record_date,payment_date",R.raw.columns_ipos, "calendar_events", requireView().findViewById(R.id.table_view), true)
    }

    override fun updateViewMessageCount() {

    }

    override fun showProgressBar() {
        // The progress bar and the table are always toggled in opposite directions, so only one of
        // them is shown at a time.
        requireView().findViewById<ProgressBar>(R.id.events_loading).isVisible = true
        requireView().findViewById<TableView>(R.id.table_view).isVisible = false
    }

    override fun hideProgressBar() {
        requireView().findViewById<ProgressBar>(R.id.events_loading).isVisible = false
        requireView().findViewById<TableView>(R.id.table_view).isVisible = true
    }

    override fun updateViewLoginState(isLoggedIn: Boolean) {

    }

    override fun onUnload() {

    }

    override fun isContentEmpty(): Boolean {
        // Always reports content, whatever the adapter holds.
        return false
    }

    override fun onItemClick(listDialogFragment: ListDialogFragment, parent: AdapterView<*>, view: View, position: Int, id: Long) {
        CalendarEventDelegate.handleMenuClick(requireContext(), listDialogFragment, id)
    }

    override fun reportAnalyticsPageView(name: String) {
        Tracker.track(ViewState(name, VendorType.ANALYTICS))
    }

    override fun reportAnalyticsLinkClick(name: String) {
        // A single link click produces two tracking events: a Tag and a clickstream Action with
        // the same name.
        Tracker.track(Tag(4, name))
        Tracker.track(Action(name, VendorType.CLICKSTREAM))
    }

    private fun sortTable(index: Int, direction: Int) {
        val renderer = columnFactory.getCellRenderer(index)
        // A direction code of 2 becomes true and any other value false. For example, index 0
        // labelled Symbol with direction 2 tracks "…ipos:Symbol:sort " plus the direction string.
        // A null renderer puts the text null in place of the label.
        adapter.sort(renderer, direction == 2)
        reportAnalyticsLinkClick("android:phone:calendar:events:ipos:${renderer?.column?.label}:sort ${UtilHelper.getDirectionString(direction)}")
    }

    private fun handleRowClick(rowIndex: Int) {
        // The cast throws if the row's item is not an IposItem.
        val report = adapter.getItem(rowIndex) as IposItem
        report.let {

            CalendarEventDelegate.createContextDialog(it.symbol).apply {
                // Setting the target fragment lets the dialog call back into this fragment, which
                // implements OnListDialogClick.
                setTargetFragment(this@IposFragment, 0)
                // The !! throws if the fragment is not attached to a fragment manager.
                show(fragmentManager!!, "tagCalendarSymbol")
            }
        }

    }
}
