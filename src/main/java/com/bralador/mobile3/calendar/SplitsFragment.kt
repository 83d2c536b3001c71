/*
 * Displays a calendar above a table of SplitsItem rows, with a watchlist spinner that scopes what
 * is loaded. onViewCreated wires the views. Choosing a date or a watchlist entry shows the
 * progress bar and asks SplitsPresenter to load data. The presenter answers through the
 * SplitsContract.View methods: setSplitsData or clearSplitsData fills or empties the table and
 * hides the bar, and updateEventCounts, setSelectedDate and setWatchlist drive the calendar and
 * spinner. Tapping a row opens a context dialog whose menu choice comes back to onItemClick here.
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
import com.bralador.mobile.tdacommon.table.AbstractOnTableClickListener
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.CalendarSplitsAdapter
import com.bralador.mobile3.adapters.CalendarWatchlistAdapter
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.customColumns.calendar.SplitsColumnFactory
import com.bralador.mobile3.dialog.ListDialogFragment
import com.bralador.mobile3.presenter.UtilHelper
import com.bralador.mobile3.presenter.calendar.SplitsContract
import com.bralador.mobile3.presenter.calendar.SplitsPresenter
import com.bralador.mobile3.widget.IcsSpinner
import com.bralador.xplat.core.SplitsItem
import kotlinx.android.synthetic.main.calendar_events.*

import java.util.Calendar
import java.util.Date

class SplitsFragment : NewBaseContentFragment<SplitsPresenter>(), SplitsContract.View, ListDialogFragment.OnListDialogClick {

    /**
     * Created in onViewCreated, so setSplitsData, clearSplitsData and sortTable must not run
     * before it, or the lateinit access throws.
     */
    lateinit var adapter: CalendarSplitsAdapter
    lateinit var columnFactory: SplitsColumnFactory
    /**
     * Built in setWatchlistSpinnerAdapter; the spinner click handler reads its items by position.
     */
    private lateinit var watchlistAdapter: CalendarWatchlistAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.calendar_events, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The factory is built before the adapter, which takes it. context!! throws if the
        // fragment is not attached.
        columnFactory = SplitsColumnFactory(context!!)
        adapter = CalendarSplitsAdapter(columnFactory)


        calendar_view.onDateSelectedListener = (object : CalendarView.OnDateSelectionListener {
            override fun dateSelected(calendar: Calendar?) {
                    // The bar stays up until setSplitsData or clearSplitsData hides it. A null
                    // calendar passes a null date to the presenter.
                    showProgressBar()
                    presenter?.loadSplitsDataForSelectedDate(calendar?.time)
            }

            override fun dateViewChanged(start: Calendar, end: Calendar) {
                // Runs when the visible range changes, so counts are requested only for the dates
                // shown.
                presenter?.loadEventCountsForDate(start, end)
            }
        })

        table_view.tableAdapter = adapter
        table_view.setOnTableSortListener(object : TableView.OnTableSortListener {
            override fun onSortChanged(sortColumn: Int, direction: Int) {
                sortTable(sortColumn, direction)
            }
        })
        table_view.setIsFixedHeight(true)
        table_view.setOnTableClickListener(object : AbstractOnTableClickListener() {
            override fun onRowClick(row: Int, visibleCol: Int) {
                handleRowClick(row)
            }
        })
        // Each choice starts a new load. getItem(position)!! throws if the adapter has no item at
        // that position.
        wl_spinner.setOnItemClickListener(object : IcsSpinner.OnItemClickListener  {
            override fun onItemClick(parent: IcsSpinner, view: View, position: Int, id: Long) {
                showProgressBar()
                presenter?.loadSplitsDataForSelectedWatchlist(watchlistAdapter.getItem(position)!!)
            }
        })
        // refreshWatchlist dereferences presenter?.delegate?.watchlistArray with !!, so the
        // presenter and its delegate must exist at this point.
        setWatchlistSpinnerAdapter()
        condition_spinner.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        // Pausing empties the table and hides the bar, so a resumed screen stays empty until
        // another load arrives.
        clearSplitsData()
    }

    private fun setWatchlistSpinnerAdapter() {
        watchlistAdapter = CalendarWatchlistAdapter()
        wl_spinner.setAdapter(watchlistAdapter)
        refreshWatchlist()
    }

    override fun setWatchlist(index: Int) {
        wl_spinner.setSelection(index)
    }

    override fun refreshWatchlist() {
        val watchlistArray = presenter?.delegate?.watchlistArray
        // Replaces the spinner's data with the delegate's current array; a null array throws here.
        watchlistAdapter.setData(watchlistArray!!)
    }

    override fun updateEventCounts(eventDateList: List<Date>) {
        // Each call installs a new provider, and the calendar reads counts only from the latest
        // list.
        calendar_view.eventCountProvider = object : CalendarView.EventCountProvider {
            override fun getEventCount(calendar: Calendar): Int {
                // A day's count is the number of list entries whose Date exactly equals
                // calendar.time, down to the millisecond. With two entries equal to the cell's
                // time and one a second later, the count is 2.
                return eventDateList.filter { it == calendar.time }.count()

            }
        }
    }

    override fun setSelectedDate(selectedDate: Calendar) {
        // The selection is assigned before showDate, so it is already set when the calendar moves
        // to that date.
        calendar_view.selectedDate = selectedDate
        calendar_view.showDate(selectedDate)
    }

    override fun updateEventCountForWatchlist(count: Long?) {
        watchlistAdapter.updateEventCount(count)
    }

    override fun initPresenter() {
        presenter = SplitsPresenter()
    }

    override fun onUnload() {
    }

    override fun updateViewMessageCount() {
    }

    override fun updateViewLoginState(isLoggedIn: Boolean) {
    }

    override fun setSplitsData(splitsItemList: ArrayList<SplitsItem>) {
          hideProgressBar()
          // The bar is hidden first, so the table is visible when the new rows arrive.
          adapter.setData(splitsItemList)
    }

    override fun clearSplitsData() {
        hideProgressBar()
        adapter.clearData()
    }

    override fun getEmptyText(): String {
        return "Loading Splits"
    }

    /**
     * Always false.
     */
    override fun isContentEmpty() = false

    override fun getLoadingText(): String {
        return "Loading Splits"
    }

    override fun displayErrorState() {
    }

    override fun displayLoadingState() {
    }

    override fun updateColumns() {
        columnFactory.updateColumns("type,div_amount,declared_date,ex_dividend_date,record_date,payment_date", R.raw.columns_splits, "calendar_events", table_view, true)
    }

    override fun showProgressBar() {
        // The loading indicator and the table are toggled as a pair, so at most one of them is
        // visible.
        events_loading.visibility = View.VISIBLE
        table_view.visibility = View.GONE
    }

    override fun hideProgressBar() {
        events_loading.visibility = View.GONE
        table_view.visibility = View.VISIBLE
    }

    override fun onItemClick(listDialog: ListDialogFragment, parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // This receives the menu choice from the dialog that handleRowClick opens with this
        // fragment as its target.
        CalendarEventDelegate.handleMenuClick(context!!, listDialog, id)
    }

    override fun reportAnalyticsPageView(tag: String) {
        Tracker.track(ViewState(tag, VendorType.ANALYTICS))
    }

    override fun reportAnalyticsLinkClick(tag: String) {
        // Each link click is sent twice: once as a Tag with code 4 and once as a clickstream
        // Action.
        Tracker.track(Tag(4, tag))
        Tracker.track(Action(tag, VendorType.CLICKSTREAM))
    }

    private fun sortTable(sortColumn: Int, direction: Int) {
        val cellRenderer = columnFactory.getCellRenderer(sortColumn)

        // direction 2 sorts descending
        adapter.sort(cellRenderer, direction == 2)
        // If no renderer exists for the column, the safe calls make the label part of the tag the
        // text "null".
        reportAnalyticsLinkClick("android:phone:calendar:events:splits:" + cellRenderer?.column?.label + ":sort " +
                UtilHelper.getDirectionString(direction))
    }


    private fun handleRowClick(index: Int) {
        // The cast throws ClassCastException if the row's item is not a SplitsItem.
        val data = adapter.getItem(index) as SplitsItem
        val symbol = data.symbol
        val dialog = CalendarEventDelegate.createContextDialog(symbol)
        // This fragment is the dialog's target, and its onItemClick hands the chosen id to
        // CalendarEventDelegate.handleMenuClick.
        dialog.setTargetFragment(this, 0)
        // fragmentManager!! throws if the fragment is detached when the row is tapped.
        val fm = fragmentManager!!
        dialog.show(fm, "tagCalendarSymbol")
    }


}
