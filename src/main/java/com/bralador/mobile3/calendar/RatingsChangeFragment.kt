/*
 * Shows ratings-change items for a calendar date in a table, filtered by a condition spinner and a
 * watchlist spinner. Each of these controls calls the presenter, and the presenter sends results
 * back through the view-contract overrides that fill the table, the calendar counts and both
 * spinners. onViewCreated builds the column factory and table adapter, wires the listeners and
 * then sets up the watchlist adapter. The later methods dereference `view!!` and the lateinit
 * fields, so they rely on that setup having run. Choosing a date, condition or watchlist shows the
 * progress bar and hides the table until setRatingsData or clearRatingsData swaps them back.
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
import com.bralador.mobile3.adapters.CalendarRatingsAdapter
import com.bralador.mobile3.adapters.CalendarWatchlistAdapter
import com.bralador.mobile3.base.NewBaseContentFragment
import com.bralador.mobile3.customColumns.calendar.RatingsColumnFactory
import com.bralador.mobile3.dialog.ListDialogFragment
import com.bralador.mobile3.presenter.UtilHelper
import com.bralador.mobile3.presenter.calendar.RatingsChangeContract
import com.bralador.mobile3.presenter.calendar.RatingsChangePresenter
import com.bralador.mobile3.widget.IcsSpinner
import com.bralador.xplat.core.CalendarRatingsItem
import java.util.Calendar
import java.util.Date

/**
 * Acts as the presenter's view and also receives item clicks from the symbol context dialog it
 * opens on row taps.
 */
class RatingsChangeFragment : NewBaseContentFragment<RatingsChangePresenter>(), RatingsChangeContract.View, ListDialogFragment.OnListDialogClick {

    /**
     * Starts with RatingsChangeContract.ratings_conditions, and setConditionCount replaces those
     * items later.
     */
    private lateinit var conditionAdapter: ConditionDropDownAdapter
    private lateinit var watchlistAdapter: CalendarWatchlistAdapter
    /**
     * Created in onViewCreated; updateColumns and sortTable read it, so they fail if called before
     * the view exists.
     */
    lateinit  var columnFactory: RatingsColumnFactory
    lateinit var adapter: CalendarRatingsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.calendar_events, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the fragment is not attached to a context.
        val context = context!!
        columnFactory = RatingsColumnFactory(context)
        adapter = CalendarRatingsAdapter(columnFactory)

        // Choosing a date sends `calendar?.time` to the presenter, which is null when the calendar
        // argument is null. Changing the visible range only requests event counts and leaves the
        // progress bar alone.
        view!!.findViewById<CalendarView>(R.id.calendar_view).onDateSelectedListener = (object : CalendarView.OnDateSelectionListener {
            override fun dateSelected(calendar: Calendar?) {
                showProgressBar()
                presenter?.loadRatingsDataForSelectedDate(calendar?.time)
            }

            override fun dateViewChanged(start: Calendar, end: Calendar) {
                presenter?.loadEventCountsForDate(start, end)
            }
        })

        view!!.findViewById<TableView>(R.id.table_view).setTableAdapter(adapter)
        // Sorting is done client-side by sortTable, which also reports the sort for analytics.
        view!!.findViewById<TableView>(R.id.table_view).setOnTableSortListener(object : TableView.OnTableSortListener {
            override fun onSortChanged(index: Int, direction: Int) {
                sortTable(index, direction)
            }
        })
        view!!.findViewById<TableView>(R.id.table_view).setIsFixedHeight(true)
        // The column index is ignored, so a tap anywhere in a row opens the same symbol dialog.
        view!!.findViewById<TableView>(R.id.table_view).setOnTableClickListener(object : AbstractOnTableClickListener() {
            override fun onRowClick(rowIndex: Int, columnIndex: Int) {
                handleRowClick(rowIndex)
            }
        })

        conditionAdapter = ConditionDropDownAdapter()
        conditionAdapter.setItems(RatingsChangeContract.ratings_conditions)

        view!!.findViewById<Spinner>(R.id.condition_spinner).adapter = conditionAdapter
        // Restores the condition kept on CalendarEventDelegate by looking up its index in the
        // adapter. The `false` argument turns off the selection animation.
        view!!.findViewById<Spinner>(R.id.condition_spinner).setSelection(conditionAdapter.getItemIndex(CalendarEventDelegate.ratingsCondition), false)
        view!!.findViewById<Spinner>(R.id.condition_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                showProgressBar()
                presenter?.loadRatingsDataForSelectedCondition(conditionAdapter.getItem(position).value)
            }
        }

        view!!.findViewById<IcsSpinner>(R.id.wl_spinner).setOnItemClickListener(object : IcsSpinner.OnItemClickListener {
            override fun onItemClick(spinner: IcsSpinner?, view: View?, position: Int, id: Long) {
                showProgressBar()
                // The `!!` throws if the watchlist adapter has no item at the clicked position.
                presenter?.loadRatingsDataForSelectedWatchlist(watchlistAdapter.getItem(position)!!)
            }
        })

        // refreshWatchlist dereferences `presenter?.delegate?.watchlistArray!!`, so this throws if
        // the presenter, its delegate or the array is null at this point.
        setWatchlistSpinnerAdapter()
    }

    override fun onPause() {
        super.onPause()
        // Empties the table on every pause, and hideProgressBar leaves the table visible but
        // blank.
        clearRatingsData()
    }

    private fun setWatchlistSpinnerAdapter() {
        watchlistAdapter = CalendarWatchlistAdapter()
        view!!.findViewById<IcsSpinner>(R.id.wl_spinner).setAdapter(watchlistAdapter)
        refreshWatchlist()
    }

    override fun getEmptyText(): String {
        return "Loading Ratings Change"
    }

    override fun getLoadingText(): String {
        return "Loading Ratings Change"
    }

    override fun refreshWatchlist() {
        // The single `!!` covers the whole safe-call chain, so a null presenter throws here as
        // well.
        watchlistAdapter.setData(presenter?.delegate?.watchlistArray!!)
    }

    override fun setWatchlist(index: Int) {
        view!!.findViewById<IcsSpinner>(R.id.wl_spinner).setSelection(index)
    }

    override fun updateEventCounts(eventDateList: List<Date>) {
        view!!.findViewById<CalendarView>(R.id.calendar_view).eventCountProvider = (object: CalendarView.EventCountProvider {
            override fun getEventCount(calendar: Calendar): Int {
                // Uses exact Date equality, so the times must match to the millisecond. For
                // example, a listed date at 09:30 adds nothing to a cell whose calendar is at
                // midnight of that day.
                return eventDateList.count { it == calendar.time }
            }
        })
    }

    override fun setSelectedDate(selectedDate: Calendar) {
        view!!.findViewById<CalendarView>(R.id.calendar_view).selectedDate = selectedDate
        // Sets the selected date first, then asks the calendar to show that date.
        view!!.findViewById<CalendarView>(R.id.calendar_view).showDate(selectedDate)
    }

    override fun updateEventCountForWatchlist(count: Long?) {
        watchlistAdapter.updateEventCount(count)
    }

    override fun setConditionCount(conditionList: ArrayList<ConditionModel>) {
        conditionAdapter.setItems(conditionList)
    }

    override fun setRatingsData(ratingsItemList: ArrayList<CalendarRatingsItem>) {
        hideProgressBar()
        if (adapter != null) {
            adapter!!.setData(ratingsItemList)
        }
    }

    override fun clearRatingsData() {
        hideProgressBar()
        if (adapter != null) {
            adapter!!.clearData()
        }
    }

    override fun updateColumns() {
        val tableView = view!!.findViewById<TableView>(R.id.table_view)
        // Rebuilds the table columns from this comma-separated key list, the raw column-definition
        // resource and the "calendar_events" name, applying them to the given table view.
        columnFactory.updateColumns("type,div_amount,declared_date,ex_dividend_date,record_date,payment_date",
                R.raw.columns_ratings, "calendar_events", tableView, true)
    }

    override fun initPresenter() {
        presenter = RatingsChangePresenter()
    }

    override fun showProgressBar() {
        // The progress bar and the table are always toggled in opposite directions, so only one of
        // them is visible at a time.
        view!!.findViewById<ProgressBar>(R.id.events_loading).visibility = View.VISIBLE
        view!!.findViewById<TableView>(R.id.table_view).visibility = View.GONE
    }

    override fun hideProgressBar() {
        view!!.findViewById<ProgressBar>(R.id.events_loading).visibility = View.GONE
        view!!.findViewById<TableView>(R.id.table_view).visibility = View.VISIBLE
    }

    override fun reportAnalyticsPageView(tag: String) {
        Tracker.track(ViewState(tag, VendorType.ANALYTICS))
    }

    override fun reportAnalyticsLinkClick(tag: String) {
        // A single link click sends two events: a Tag carrying 4 and a clickstream Action.
        Tracker.track(Tag(4, tag))
        Tracker.track(Action(tag, VendorType.CLICKSTREAM))
    }

    private fun sortTable(index: Int, direction: Int) {
        val cellRenderer = columnFactory.getCellRenderer(index)
        // Only a direction of 2 passes true as sort's second argument, so, for example, a
        // direction of 1 passes false.
        adapter?.sort(cellRenderer, direction == 2)

        // When the renderer or its column is null, the string template inserts "null" in place of
        // the label.
        reportAnalyticsLinkClick("android:phone:calendar:events:ratings:${cellRenderer?.column?.label}:sort ${UtilHelper.getDirectionString(direction)}")
    }

    private fun handleRowClick(index: Int) {
        // The cast to a non-null type throws if getItem returns null or something other than a
        // CalendarRatingsItem.
        val item = adapter?.getItem(index) as CalendarRatingsItem

        val dialog = CalendarEventDelegate.createContextDialog(item.symbol)
        // The dialog targets this fragment, and this fragment implements
        // ListDialogFragment.OnListDialogClick, whose onItemClick passes the chosen shortcut id to
        // CalendarEventDelegate.
        dialog.setTargetFragment(this, 0)
        dialog.show(this.fragmentManager!!, "tagCalendarSymbol")
    }

    override fun onItemClick(listDialog: ListDialogFragment, parent: AdapterView<*>, view: View, position: Int, shortcutId: Long) {
        CalendarEventDelegate.handleMenuClick(context!!, listDialog, shortcutId)
    }

    /**
     * Always reports content as present, whether or not the table has rows.
     */
    override fun isContentEmpty(): Boolean {
        return false
    }
    /**
     * These contract callbacks are intentionally left as no-ops for this screen.
     */
    override fun updateViewMessageCount() {}
    override fun displayErrorState() {}
    override fun updateViewLoginState(loggedIn: Boolean) {}
    override fun displayLoadingState() {}
    override fun onUnload() {}
}
