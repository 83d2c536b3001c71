/*
 * Builds a paging calendar from an inflated layout: a control header, a row of one-letter weekday
 * names and a RecyclerView that snaps one page at a time. One DateRangeProvider holds the selected
 * and visible dates and is shared by the controls and by whichever adapter is active, so all of
 * them read and change the same state. Changing viewMode detaches the current adapter and attaches
 * a weekly or monthly one to the same list and snap helper. Provider events are passed on to
 * OnDateSelectionListener, and the toggle controls, when used, switch the mode through a
 * ToggleListener.
 */
package com.bralador.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bralador.components.calendar.AbsCalendarControls
import com.bralador.components.calendar.CalendarLayoutManager
import com.bralador.components.calendar.CalendarSelectControls
import com.bralador.components.calendar.CalendarToggleControls
import com.bralador.components.calendar.DateRangeProvider
import com.bralador.components.calendar.adapters.AbsCalendarAdapter
import com.bralador.components.calendar.adapters.MonthlyCalendarAdapter
import com.bralador.components.calendar.adapters.WeeklyCalendarAdapter
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

/**
 * Custom calendar view. With Month and Week views.
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        FrameLayout(context, attrs, defStyle) {

    /**
     * Order matters: applyCustomAttributes uses the XML integer as an index into values(), so 0 is
     * WEEK and 1 is MONTH.
     */
    enum class ViewMode { WEEK, MONTH }
    /**
     * Compared by ordinal with the raw controlType integer in initControls, so 0 means SELECT and
     * 1 means TOGGLE.
     */
    enum class ControlType { SELECT, TOGGLE }

    /**
     * dateSelected receives null when the provider reports no selection, and otherwise a copy of
     * the date; dateViewChanged receives the start and end from the active adapter's
     * getVisibleDateRange.
     */
    interface OnDateSelectionListener {
        fun dateSelected(date: Calendar?)
        fun dateViewChanged(start: Calendar, end: Calendar)
    }

    fun interface EventCountProvider {
        fun getEventCount(calendar: Calendar): Int
    }

    /**
     * Kept here as well as on the adapter so onViewModeChanged can hand the same provider to each
     * new adapter after a mode switch.
     */
    var eventCountProvider: EventCountProvider? = null
        set(value) {
            field = value
            calendarAdapter.eventCountProvider = value
        }

    /**
     * Every assignment, even of the current value, calls onViewModeChanged, which swaps in a
     * freshly built adapter.
     */
    var viewMode: ViewMode = ViewMode.MONTH
        set(value) {
            field = value
            onViewModeChanged()
        }

    var onDateSelectedListener: OnDateSelectionListener? = null

    /**
     * Read from XML and used only when a MonthlyCalendarAdapter is built.
     */
    private var extendedMonth: Boolean = false
    /**
     * Raw attribute integer; any value other than the two ControlType ordinals falls back to
     * select controls.
     */
    private var controlType: Int = 0

    private lateinit var calendarControls: AbsCalendarControls
    private lateinit var calendarAdapter: AbsCalendarAdapter<*>
    private lateinit var recyclerView: RecyclerView

    /**
     * Shared by the controls and every adapter, so it outlives mode switches and keeps selected
     * and visible dates across them.
     */
    private var dateRangeProvider: DateRangeProvider = DateRangeProvider()
    /**
     * Attached once in initCalendar and passed to each adapter rather than being recreated per
     * mode.
     */
    private val pagerSnapHelper: PagerSnapHelper = PagerSnapHelper()

    /**
     * Attributes are read before inflation, so the viewMode setter runs while recyclerView is
     * still uninitialised and onViewModeChanged returns early; the explicit call at the end builds
     * the first adapter once controls and list exist.
     */
    init {
        applyCustomAttributes(context, attrs)
        LayoutInflater.from(context).inflate(R.layout.calendar_view, this, true)

        initControls()
        initWeekdays()
        initCalendar()
        onViewModeChanged()

        // Added last, so no listener callbacks go to an adapter that has not been built yet.
        dateRangeProvider.addDateRangeListener(createDateRangeListener())
    }

    private fun applyCustomAttributes(context: Context, attrs: AttributeSet?) {
        val ta = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.CalendarView,
                0, 0)
        try {
            val viewModeIndex = ta.getInteger(R.styleable.CalendarView_calendar_view, ViewMode.MONTH.ordinal)
            // An index outside 0..1 has no matching ViewMode and makes values() throw.
            viewMode = ViewMode.values()[viewModeIndex]
            extendedMonth = ta.getBoolean(R.styleable.CalendarView_calendar_month_extended, false)
            controlType = ta.getInteger(R.styleable.CalendarView_calendar_controls, ControlType.SELECT.ordinal)
        } finally {
            // The TypedArray is recycled even if reading an attribute throws.
            ta.recycle()
        }
    }

    var selectedDate: Calendar?
        get() {
            return dateRangeProvider.selectedDate
        }
        set(value) {
            dateRangeProvider.selectedDate = value
        }

    fun eventsUpdated() {
        calendarAdapter.eventsUpdated()
    }

    fun showToday() {
        dateRangeProvider.viewToday()
    }

    fun showSelected() {
        dateRangeProvider.viewSelected()
    }

    fun showDate(calendar: Calendar) {
        // The time is cleared on the value returned by copy(), not on the argument, before it
        // becomes the visible date.
        val date = calendar.copy()
        date.clearTime()
        dateRangeProvider.visibleDate = date
    }

    fun setDateRange(min: Calendar, max: Calendar) {
        dateRangeProvider.setDateRange(min, max)
    }

    private fun initControls() {
        // For TOGGLE the controls also get a ToggleListener that can switch viewMode.
        calendarControls = when (controlType) {
            ControlType.SELECT.ordinal -> CalendarSelectControls(context)
            ControlType.TOGGLE.ordinal -> CalendarToggleControls(context).apply {
                toggleListener = createToggleListener()
            }
            else -> CalendarSelectControls(context)
        }
        calendarControls.dateRangeProvider = dateRangeProvider

        findViewById<FrameLayout>(R.id.cv_controls).addView(calendarControls)
    }

    private fun initWeekdays() {
        val dayFormatter = DateFormatSymbols.getInstance(Locale.getDefault())
        // The weekdays array is indexed by the Calendar day constants, SUNDAY being 1 up to
        // SATURDAY being 7, so each lookup picks the localised name and keeps only its first
        // letter; the safe call skips a null entry.
        val weekdays = dayFormatter.weekdays
        val days = findViewById<ViewGroup>(R.id.cv_weekday_bar)
        days.findViewById<TextView>(R.id.cv_sunday).text = weekdays[Calendar.SUNDAY]?.substring(0, 1)
        days.findViewById<TextView>(R.id.cv_monday).text = weekdays[Calendar.MONDAY]?.substring(0, 1)
        days.findViewById<TextView>(R.id.cv_tuesday).text = weekdays[Calendar.TUESDAY]?.substring(0, 1)
        days.findViewById<TextView>(R.id.cv_wednesday).text = weekdays[Calendar.WEDNESDAY]?.substring(0, 1)
        days.findViewById<TextView>(R.id.cv_thursday).text = weekdays[Calendar.THURSDAY]?.substring(0, 1)
        days.findViewById<TextView>(R.id.cv_friday).text = weekdays[Calendar.FRIDAY]?.substring(0, 1)
        days.findViewById<TextView>(R.id.cv_saturday).text = weekdays[Calendar.SATURDAY]?.substring(0, 1)
    }

    private fun initCalendar() {
        recyclerView = findViewById(R.id.cv_calendar)

        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.layoutManager = CalendarLayoutManager(recyclerView.context)
        pagerSnapHelper.attachToRecyclerView(recyclerView)
    }

    private fun onViewModeChanged() {
        // Guards the call the viewMode setter makes during attribute parsing, before views and
        // controls exist.
        if (!::recyclerView.isInitialized) {
            return
        }
        calendarControls.updateState()

        if (::calendarAdapter.isInitialized) {
            // The old adapter is detached first so two adapters never drive the same RecyclerView.
            calendarAdapter.detachAdapter()
        }

        calendarAdapter = when (viewMode) {
            ViewMode.WEEK -> WeeklyCalendarAdapter(dateRangeProvider, recyclerView, pagerSnapHelper)
            ViewMode.MONTH -> {
                val selectedDate = dateRangeProvider.selectedDate
                if (selectedDate != null) {
                    // Example: visible month index 2 and selected month index 4 in the same year
                    // differ, so the visible date is moved onto the selected day; the year is
                    // compared too, so the same month in another year also triggers the move.
                    val monthFromVisibleDate = dateRangeProvider.visibleDate[Calendar.MONTH]
                    val monthFromSelectedDate = selectedDate[Calendar.MONTH]
                    if (monthFromVisibleDate != monthFromSelectedDate ||
                            dateRangeProvider.visibleDate[Calendar.YEAR] != selectedDate[Calendar.YEAR]) {
                        // The year, month and day are all taken from the selected date, so the
                        // month view opens on the selected month without rolling into another one.
                        dateRangeProvider.visibleDate.set(selectedDate[Calendar.YEAR],
                                selectedDate[Calendar.MONTH], selectedDate[Calendar.DAY_OF_MONTH])
                        // The visible Calendar was changed in place rather than reassigned, so the
                        // controls are refreshed here to show the new month.
                        calendarControls.updateState()
                    }
                }
                MonthlyCalendarAdapter(dateRangeProvider, recyclerView, pagerSnapHelper, extendedMonth)
            }
        }
        // The event provider is set before attachAdapter so the new adapter has it from its first
        // bind.
        calendarAdapter.also { adaptor ->
            adaptor.eventCountProvider = eventCountProvider
            adaptor.attachAdapter()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        calendarControls.isEnabled = enabled
        recyclerView.isEnabled = enabled
        // Enabled state is pushed to controls, list and adapter, so taps on day cells follow the
        // view's own state.
        calendarAdapter.setEnabled(enabled)
    }

    private fun fireVisibleDateChanged() {
        onDateSelectedListener?.apply {
            val newRange = calendarAdapter.getVisibleDateRange()
            dateViewChanged(newRange.first, newRange.second)
        }
    }

    fun getFullVisibleDateRange(): Pair<Calendar, Calendar> {
        return calendarAdapter.getFullVisibleDateRange()
    }

    private fun createDateRangeListener(): DateRangeProvider.DateRangeListener = object : DateRangeProvider.DateRangeListener {
        override fun onVisibleDateChanged(calendar: Calendar) {
            fireVisibleDateChanged()
        }

        override fun onSelectedDateChanged(date: Calendar?) {
            onDateSelectedListener?.apply {
                // A copy is passed, so the listener works on its own object rather than the one
                // the provider holds.
                dateSelected(if (date == null) null else date.copy())
            }
        }

        // Intentionally empty: range changes need no action here.
        override fun onDateRangeChanged() {}
    }

    private fun createToggleListener(): CalendarToggleControls.ToggleListener = object : CalendarToggleControls.ToggleListener {
        // Month mode counts as expanded and week mode as collapsed.
        override fun isExpanded(): Boolean = viewMode == ViewMode.MONTH

        override fun setExpanded(toggled: Boolean) {
            // This assignment rebuilds the adapter before either branch below runs.
            viewMode = if (toggled) ViewMode.MONTH else ViewMode.WEEK

            if (toggled) {
                // Expanding only reports the new, wider visible range from the monthly adapter to
                // the listener.
                fireVisibleDateChanged()
            } else {
                // Collapsing sets the visible date to the one the newly attached weekly adapter
                // reports, instead of reporting the range directly as the expand branch does.
                dateRangeProvider.visibleDate = calendarAdapter.getSelectedOrCurrentViewDate()
            }
        }
    }
}
