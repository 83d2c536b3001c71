/*
 * Shows an earnings calendar screen made of a calendar, a watchlist spinner, a condition spinner
 * and a sortable table of earning items. Each control shows the progress bar and asks the
 * presenter to load data. The presenter answers through the contract's view methods, which fill
 * the adapters and hide the bar again. A row click opens a symbol context dialog, whose menu picks
 * return through onItemClick. The adapters are built in onViewCreated and must exist before any
 * presenter callback uses them.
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
import com.bralador.mobile3.adapters.CalendarEarningsAdapter
import com.bralador.mobile3.adapters.CalendarWatchlistAdapter
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.customColumns.calendar.EarningColumnFactory
import com.bralador.mobile3.dialog.ListDialogFragment
import com.bralador.mobile3.presenter.UtilHelper
import com.bralador.mobile3.presenter.calendar.CalendarEarningsContract
import com.bralador.mobile3.presenter.calendar.CalendarEarningsPresenter
import com.bralador.mobile3.widget.IcsSpinner
import com.bralador.xplat.core.EarningItem
import kotlinx.android.synthetic.main.calendar_events.view.*
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class EarningsFragment : NewBaseContentFragment<CalendarEarningsPresenter>(), CalendarEarningsContract.View,
    ListDialogFragment.OnListDialogClick {

    /**
     * Built in onViewCreated from the context and shared by the table adapter, sortTable and
     * updateColumns, so all three see the same column set.
     */
    lateinit var columnFactory: EarningColumnFactory

    /**
     * Both adapters are assigned in onViewCreated, so a presenter callback that arrives before
     * then throws an uninitialized-property exception.
     */
    private lateinit var conditionAdapter: ConditionDropDownAdapter
    private lateinit var watchlistAdapter: CalendarWatchlistAdapter

    lateinit var adapter: CalendarEarningsAdapter

    override fun initPresenter() {
        presenter = CalendarEarningsPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.calendar_events, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // context!! throws if the fragment is not attached at this point.
        columnFactory = EarningColumnFactory(context!!)
        adapter = CalendarEarningsAdapter(columnFactory)

        requireView().calendar_view.onDateSelectedListener = (object : CalendarView.OnDateSelectionListener {
            override fun dateSelected(calendar: Calendar?) {
                showProgressBar()
                // The listener's calendar is nullable, but a null here throws at calendar!!.
                presenter?.loadEarningsDataForSelectedDate(calendar!!.time)
            }

            override fun dateViewChanged(start: Calendar, end: Calendar) {
                // Paging the calendar only refreshes the per-day counts and shows no progress bar.
                presenter?.loadEventCountsForDateRange(start, end)
            }
        })

        requireView().wl_spinner.setOnItemClickListener(object : IcsSpinner.OnItemClickListener {
            override fun onItemClick(parent: IcsSpinner?, view: View?, position: Int, id: Long) {
                showProgressBar()
                // The !! throws if the adapter has no item at the clicked position.
                presenter?.loadEarningDataForSelectedWatchlist(watchlistAdapter.getItem(position)!!)
            }
        })

        conditionAdapter = ConditionDropDownAdapter()
        conditionAdapter.setItems(CalendarEarningsContract.earning_conditions)
        requireView().condition_spinner.adapter = conditionAdapter
        // Restores the condition kept in CalendarEventDelegate.earningCondition by looking up its
        // index in the adapter, with no animation.
        requireView().condition_spinner.setSelection(
            conditionAdapter.getItemIndex(CalendarEventDelegate.earningCondition),
            false
        )

        requireView().condition_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                showProgressBar()
                // The presenter gets the condition's value, not the spinner position.
                presenter?.loadEarningDataForSelectedCondition(conditionAdapter.getItem(position).value)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        requireView().table_view.setTableAdapter(adapter)

        requireView().table_view.setOnTableSortListener(object : TableView.OnTableSortListener {
            override fun onSortChanged(columnIndex: Int, sortDirection: Int) {
                sortTable(columnIndex, sortDirection)
            }
        })
        requireView().table_view.setIsFixedHeight(true)
        requireView().table_view.setOnTableClickListener(object : AbstractOnTableClickListener() {
            override fun onRowClick(row: Int, column: Int) {
                handleRowClick(row)
            }
        })

        // Called last because it creates watchlistAdapter, which setWatchlist,
        // updateEventCountForWatchlist and refreshWatchlist all use.
        setWatchlistSpinnerAdapter()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen empties the table and hides the bar, so the table stays empty until
        // the presenter loads data again.
        clearEarningsData()
    }

     private fun setWatchlistSpinnerAdapter() {
        watchlistAdapter = CalendarWatchlistAdapter()
        requireView().wl_spinner.setAdapter(watchlistAdapter)
        refreshWatchlist()
    }

    override fun setWatchlist(watchlistIndex: Int) {
        requireView().wl_spinner.setSelection(watchlistIndex)
    }

    override fun setSelectedDate(selectedDate: Calendar) {
        requireView().calendar_view.selectedDate = (selectedDate)
        requireView().calendar_view.showDate(selectedDate)
        showProgressBar()
    }

    override fun updateEventCountForWatchlist(eventCount: Long?) {
        watchlistAdapter.updateEventCount(eventCount)
    }

    override fun refreshWatchlist() {
        // Throws if the presenter, its delegate or the watchlist array is null.
        watchlistAdapter.setData(presenter?.delegate?.watchlistArray!!)
    }

    override fun updateEventCounts(eventDateList: List<Date>) {
        requireView().calendar_view.eventCountProvider = (object : CalendarView.EventCountProvider {
            override fun getEventCount(calendar: Calendar): Int {
                // Matches on exact Date equality, so a stored date with a different time of day
                // than calendar.time is not counted; two stored dates equal to it give 2.
                return eventDateList.count { it == calendar.time }
            }
        })
    }

    override fun setConditionCount(conditionList: ArrayList<ConditionModel>) {
        // Replaces the condition list, including what was set in onViewCreated, with the
        // presenter's list carrying counts.
        conditionAdapter.setItems(conditionList)
    }

    /**
     * Delivering data is what ends the loading state begun by the controls' listeners.
     */
    override fun setEarningsData(earningsItemList: ArrayList<EarningItem>) {
        adapter.setData(earningsItemList)
        hideProgressBar()
    }

    override fun clearEarningsData() {
        hideProgressBar()
        adapter.clearData()
    }

    override fun updateColumns() {
        // Passes a comma-separated list of column keys, the raw earnings columns resource, a name
        // and the table to the factory, which applies the columns to table_view.
        columnFactory.updateColumns(
            "confirmed,period,mkt_time,non_gaap_est,non_gaap_actual,gaap_actual",
            R.raw.columns_earnings,
            "calendar_events",
            requireView().table_view,
            true
        )
    }

    override fun onItemClick(listDialog: ListDialogFragment, parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The clicked item's id decides which menu action CalendarEventDelegate runs for the
        // dialog.
        CalendarEventDelegate.handleMenuClick(context!!, listDialog, id)
    }

    /**
     * The empty text is the same loading message, and isContentEmpty always returns false.
     */
    override fun getEmptyText(): String =
        "Loading Earnings"

    override fun getLoadingText(): String =
        "Loading Earnings"

    override fun isContentEmpty(): Boolean = false

    /**
     * These base-class hooks are left empty, so error and loading states are shown only through
     * the progress bar methods.
     */
    override fun updateViewMessageCount() {
        /* no-op */
    }

    override fun updateViewLoginState(isLoggedIn: Boolean) {
        /* no-op */
    }

    override fun displayErrorState() {
        /* no-op */
    }

    override fun displayLoadingState() {
        /* no-op */
    }

    override fun onUnload() {
        /* no-op */
    }

    /**
     * The bar and the table swap visibility, and GONE removes the table from the layout while
     * loading.
     */
    override fun showProgressBar() {
        requireView().events_loading.visibility = View.VISIBLE
        requireView().table_view.visibility = View.GONE
    }

    override fun hideProgressBar() {
        requireView().events_loading.visibility = View.GONE
        requireView().table_view.visibility = View.VISIBLE
    }

    override fun reportAnalyticsPageView(pageName: String) {
       Tracker.track(ViewState(pageName, VendorType.ANALYTICS))
    }

    override fun reportAnalyticsLinkClick(linkName: String) {
        // Each link click is sent twice, once as a tag with id 4 and once as a clickstream action.
        Tracker.track(Tag(4, linkName))
        Tracker.track(Action(linkName, VendorType.CLICKSTREAM))
    }

    private fun handleRowClick(row: Int) {
        // The cast throws ClassCastException if the adapter returns anything other than an
        // EarningItem.
        val earning = adapter.getItem(row) as EarningItem
        val symbol = earning.symbol

        val fragment = CalendarEventDelegate.createContextDialog(symbol)
        // Sets this fragment as the dialog's target, and the fragment implements OnListDialogClick
        // to receive the menu clicks.
        fragment.setTargetFragment(this, 0)
        fragment.show(fragmentManager!!, "tagCalendarSymbol")
    }

    private fun sortTable(columnIndex: Int, sortDirection: Int) {
        // The renderer may be null, and then the analytics label below reads "null".
        val cellRenderer = columnFactory.getCellRenderer(columnIndex)
        // direction 2 means descending
        adapter.sort(cellRenderer, sortDirection == 2)
        // For a column labelled EPS sorted with direction 2, the link name ends with ":EPS:sort "
        // followed by UtilHelper's string for direction 2.
        reportAnalyticsLinkClick("android:phone:calendar:events:earnings:${cellRenderer?.column?.label}:sort ${UtilHelper.getDirectionString(sortDirection)}")
    }

}
