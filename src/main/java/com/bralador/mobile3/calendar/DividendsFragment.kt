/*
 * Drives a dividend calendar screen made of a month calendar, a watchlist spinner, a condition
 * spinner and a sortable table. Each user choice shows the progress bar and asks the presenter to
 * load data. The presenter answers through the view callbacks: setDividendsData fills the table
 * and hides the spinner, while updateEventCounts and setConditionCount refresh the calendar badges
 * and condition labels. The adapters and the column factory are created in onViewCreated, so no
 * callback may reach this view before that has run. Pausing empties the table.
 */
package com.bralador.mobile3.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ProgressBar
import android.widget.Spinner
import com.bralador.components.CalendarView
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.tdacommon.table.AbstractOnTableClickListener
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.R
import com.bralador.mobile3.adapters.CalendarDividendAdapter
import com.bralador.mobile3.adapters.CalendarWatchlistAdapter
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.customColumns.calendar.DividendColumnFactory
import com.bralador.mobile3.dialog.ListDialogFragment
import com.bralador.mobile3.presenter.UtilHelper
import com.bralador.mobile3.presenter.calendar.CalendarDividendsContract
import com.bralador.mobile3.presenter.calendar.CalendarDividendsPresenter
import com.bralador.mobile3.widget.IcsSpinner
import com.bralador.xplat.core.DividendItem
import java.util.Calendar
import java.util.Date

/**
 * Implementing OnListDialogClick lets the symbol context dialog opened by handleRowClick send its
 * picks back to onItemClick here.
 */
class DividendsFragment : NewBaseContentFragment<CalendarDividendsPresenter>(), CalendarDividendsContract.View, ListDialogFragment.OnListDialogClick {

    /**
     * Accessing this before onViewCreated throws, because it is lateinit and only assigned there.
     */
    lateinit var adapter: CalendarDividendAdapter

    /**
     * Shared by the table adapter, by updateColumns for the column layout and by sortTable to find
     * the renderer of a sorted column.
     */
    lateinit var columnFactory: DividendColumnFactory

    private lateinit var watchlistAdapter: CalendarWatchlistAdapter

    private lateinit var conditionAdapter: ConditionDropDownAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.calendar_events, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be created before the adapter, which takes it as a constructor argument.
        columnFactory = DividendColumnFactory(requireContext())
        adapter = CalendarDividendAdapter(columnFactory)
        // A change of the visible range only reloads the per-day badges, while picking a day
        // reloads the table; a null selection passes a null date on to the presenter.
        requireView().findViewById<CalendarView>(R.id.calendar_view).onDateSelectedListener = (object : CalendarView.OnDateSelectionListener {
            override fun dateViewChanged(start: Calendar, end: Calendar) {
                presenter?.loadEventCountsForDateRange(start, end)
            }

            override fun dateSelected(calendar: Calendar?) {
                showProgressBar()
                presenter?.loadDividendsDataForSelectedDate(calendar?.time)
            }
        })
        requireView().findViewById<IcsSpinner>(R.id.wl_spinner).setOnItemClickListener(object : IcsSpinner.OnItemClickListener {
            override fun onItemClick(spinner: IcsSpinner, view: View, position: Int, id: Long) {
                showProgressBar()
                // The !! throws if the watchlist adapter has no item at the clicked position.
                presenter?.loadDividendsDataForSelectedWatchlist(watchlistAdapter.getItem(position)!!)
            }
        })

        conditionAdapter = ConditionDropDownAdapter()
        conditionAdapter.setItems(CalendarDividendsContract.dividend_conditions)
        requireView().findViewById<Spinner>(R.id.condition_spinner).adapter = conditionAdapter
        // The stored dividendsCondition is selected with animation off before the listener below
        // is attached.
        requireView().findViewById<Spinner>(R.id.condition_spinner).setSelection(conditionAdapter.getItemIndex(CalendarEventDelegate.dividendsCondition), false)
        requireView().findViewById<Spinner>(R.id.condition_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                showProgressBar()
                // Only the condition's value field reaches the presenter, not the ConditionModel
                // itself.
                presenter?.loadDividendsDataForSelectedCondition(conditionAdapter.getItem(position).value)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        requireView().findViewById<TableView>(R.id.table_view).setTableAdapter(adapter)
        requireView().findViewById<TableView>(R.id.table_view).setOnTableSortListener(object : TableView.OnTableSortListener {
            override fun onSortChanged(index: Int, direction: Int) {
                sortTable(index, direction)
            }
        })
        // Rows are marked fixed-height before the click listener is added; the row index from a
        // click is later looked up in the same adapter.
        requireView().findViewById<TableView>(R.id.table_view).setIsFixedHeight(true)
        requireView().findViewById<TableView>(R.id.table_view).setOnTableClickListener(object : AbstractOnTableClickListener() {
            override fun onRowClick(rowIndex: Int, columnIndex: Int) {
                handleRowClick(rowIndex)
            }
        })

        // Runs last, and through refreshWatchlist it needs the presenter and its delegate to exist
        // already.
        setWatchlistSpinnerAdapter()
    }

    override fun onPause() {
        super.onPause()
        // Besides emptying the adapter this hides the progress bar, so the table is visible but
        // empty when the screen returns.
        clearDividendsData()
    }

    private fun setWatchlistSpinnerAdapter() {
        watchlistAdapter = CalendarWatchlistAdapter()
        requireView().findViewById<IcsSpinner>(R.id.wl_spinner).setAdapter(watchlistAdapter)
        refreshWatchlist()
    }

    override fun refreshWatchlist() {
        // Throws if the presenter, its delegate or the watchlist array is null.
        watchlistAdapter.setData(presenter?.delegate?.watchlistArray!!)
    }

    override fun updateEventCounts(eventDateList: List<Date>) {
        requireView().findViewById<CalendarView>(R.id.calendar_view).eventCountProvider = (object : CalendarView.EventCountProvider {
            // Date equality compares exact milliseconds, so a day counts only list entries at the
            // very same instant as calendar.time; two such entries give a badge count of 2.
            override fun getEventCount(calendar: Calendar): Int = eventDateList.count { it == calendar.time }
        })
    }

    override fun setSelectedDate(selectedDate: Calendar) {
        // Setting the selection alone does not move the calendar, so showDate scrolls it to that
        // date.
        requireView().findViewById<CalendarView>(R.id.calendar_view).selectedDate = (selectedDate)
        requireView().findViewById<CalendarView>(R.id.calendar_view).showDate(selectedDate)
    }

    override fun setWatchlist(index: Int) {
        requireView().findViewById<IcsSpinner>(R.id.wl_spinner).setSelection(index)
    }

    override fun updateEventCountForWatchlist(count: Long?) {
        watchlistAdapter.updateEventCount(count)
    }

    /**
     * Always reports content, so the base fragment never treats this screen as empty.
     */
    override fun isContentEmpty(): Boolean {
        return false
    }

    override fun displayLoadingState() {
    }

    override fun displayErrorState() {
    }

    override fun getLoadingText(): String {
        return "Loading Dividends"
    }

    override fun getEmptyText(): String {
        return "Loading Dividends"
    }

    override fun onUnload() {
    }

    override fun initPresenter() {
        presenter = CalendarDividendsPresenter()
    }

    override fun updateViewMessageCount() {
    }

    override fun updateViewLoginState(state: Boolean) {
    }

    override fun setDividendsData(dividendsItemList: ArrayList<DividendItem>) {
        // Hides the progress bar first so the table becomes visible as the new rows arrive.
        hideProgressBar()
        adapter.setData(dividendsItemList)
    }

    override fun clearDividendsData() {
        hideProgressBar()
        adapter.clearData()
    }

    override fun updateColumns() {
        // Lays out the fixed dividend columns from the raw column definition under the
        // calendar_events key onto the table.
        columnFactory.updateColumns(FIXED_DIVIDENDS_COLUMN_NAMES, R.raw.columns_dividends, "calendar_events", requireView().findViewById<TableView>(R.id.table_view), true)
    }

    override fun onItemClick(listDialog: ListDialogFragment, parent: AdapterView<*>, view: View, position: Int, id: Long) {
        CalendarEventDelegate.handleMenuClick(requireContext(), listDialog, id)
    }

    override fun setConditionCount(conditionList: ArrayList<ConditionModel>) {
        // Replaces the whole item list, for example to refresh the per-condition counts.
        conditionAdapter.setItems(conditionList)
    }

    /**
     * Shows only the progress bar while data is still loading and hides the table.
     */
    override fun showProgressBar() {
        requireView().findViewById<ProgressBar>(R.id.events_loading).visibility = View.VISIBLE
        requireView().findViewById<TableView>(R.id.table_view).visibility = View.GONE
    }

    /**
     * Shows the table once data is finished loading and hides the progress bar.
     */
    override fun hideProgressBar() {
        requireView().findViewById<ProgressBar>(R.id.events_loading).visibility = View.GONE
        requireView().findViewById<TableView>(R.id.table_view).visibility = View.VISIBLE
    }

    override fun reportAnalyticsPageView(tag: String) {
        Tracker.track(ViewState(tag, VendorType.ANALYTICS))
    }

    override fun reportAnalyticsLinkClick(tag: String) {
        // Every link click is sent twice: once as a Tag event and once as a clickstream Action.
        Tracker.track(Tag(4, tag))
        Tracker.track(Action(tag, VendorType.CLICKSTREAM))
    }

    private fun sortTable(index: Int, direction: Int) {
        // The renderer may be null, since its column label is read with safe calls below.
        val cellRenderer = columnFactory.getCellRenderer(index)
        // direction 2 means descending order
        adapter.sort(cellRenderer, direction == 2)
        // With a column labelled Amount and direction 2 the tag reads
        // android:phone:calendar:events:dividends:Amount:sort followed by the direction string; a
        // null renderer puts the text null in place of the label.
        reportAnalyticsLinkClick("android:phone:calendar:events:dividends:${cellRenderer?.column?.label}:sort ${UtilHelper.getDirectionString(direction)}")
    }

    private fun handleRowClick(index: Int) {
        // Throws ClassCastException if the row holds anything other than a DividendItem.
        val item = adapter.getItem(index) as DividendItem
        val symbol = item.symbol
        val dialog = CalendarEventDelegate.createContextDialog(symbol)
        // Sets the target fragment so the dialog can deliver its list clicks to onItemClick in
        // this fragment.
        dialog.setTargetFragment(this, 0)
        // The !! throws if the fragment has no fragment manager, for example when it is detached.
        dialog.show(fragmentManager!!, "tagCalendarSymbol")
    }

    companion object {
        /**
         * Six comma-separated column keys, passed to the column factory as the fixed column set.
         */
        private const val FIXED_DIVIDENDS_COLUMN_NAMES = "type,div_amount,declared_date,ex_dividend_date,record_date,payment_date"
    }
}
