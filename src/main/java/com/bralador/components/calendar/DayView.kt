package com.bralador.components.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Checkable
import android.widget.TextView
import com.bralador.components.R
import com.bralador.components.clearTime
import com.bralador.components.isToday
import com.bralador.components.reconcileSize
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Widget for managing the visual representation of a single day, including state and day text.
 */
class DayView : TextView, Checkable {

    companion object {
        /**
         * Reference text for sizing: the preferred size is three times its measured width plus
         * horizontal padding. For example, 20px text with 8px padding on each side gives 76px.
         */
        private const val MAX_VALUE = "30"

        /**
         * Marks a blank cell; isNotBlank only checks day.
         */
        private const val DEFAULT_VALUE = -1

        private val STATE_CHECKED = android.R.attr.state_checked
        private val STATE_EXTENDED_DAY = R.attr.state_extended_day
        private val STATE_IS_TODAY = R.attr.state_is_today
        private val STATE_HAS_EVENT = R.attr.state_has_event
    }

    /**
     * @return True if the day is in extended state, i.e. valid in current visible month but out of month or true days
     * grid boundaries.
     */
    internal var extended = false
        set(value) {
            field = value
            // The drawable state is rebuilt so the background selector picks up the new flag.
            refreshDrawableState()
        }

    /**
     * @return True if the day is checked, i.e. view is currently selected.
     */
    private var checked = false

    /**
     * @return True if the day view is today.
     */
    private var today = false

    /**
     * @return The number of events on this day, if any.
     */
    var eventCount = 0
        set(value) {
            field = value
            refreshDrawableState()
        }

    private var month = -1
    private var day = -1
    private var year = -1

    constructor(context: Context) : super(context) {
        super.setTextAppearance(R.style.CalendarViewDay)
        background = context.getDrawable(R.drawable.selector_calendar_day_bg)
        gravity = Gravity.CENTER
        isClickable = true

        onDateChange()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        super.setTextAppearance(R.style.CalendarViewDay)
        background = context.getDrawable(R.drawable.selector_calendar_day_bg)
        gravity = Gravity.CENTER
        isClickable = true

        onDateChange()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        super.setTextAppearance(R.style.CalendarViewDay)
        background = context.getDrawable(R.drawable.selector_calendar_day_bg)
        gravity = Gravity.CENTER
        isClickable = true

        onDateChange()
    }

    /**
     * @return True if this day is not blank, i.e. holds a valid day-of-month.
     */
    private val isNotBlank: Boolean
        get() = day != DEFAULT_VALUE

    /**
     * Get the [Calendar] object describing the currently displayed day, month, and year.
     *
     * @return The [Calendar] reference populated with the currently set month, day, and year, or null if non are
     * populated.
     */
    fun getDate(): Calendar? = if (isNotBlank) Calendar.getInstance(Locale.US).apply {
        set(year, month, day)
        clearTime()
    } else null

    /**
     * Set the date fields for the current month and day.
     *
     * @param date The date [Calendar] object, or null to clear out the fields.
     */
    fun setDate(date: Calendar?) {
        this.month = date?.get(Calendar.MONTH) ?: DEFAULT_VALUE
        this.day = date?.get(Calendar.DAY_OF_MONTH) ?: DEFAULT_VALUE
        this.year = date?.get(Calendar.YEAR) ?: DEFAULT_VALUE
        // Whether the day is today is decided once, when the date is set.
        this.today = date?.isToday() ?: false
        onDateChange()
    }

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun toggle() {
        // Selection only moves to checked through performClick; unchecking must go through
        // setChecked(false).
        throw UnsupportedOperationException("Toggle not currently supported.")
    }

    override fun performClick(): Boolean {
        // Blank cells never become checked, but super still runs so click listeners fire for them.
        if (isNotBlank) {
            isChecked = true
        }
        return super.performClick()
    }

    /**
     * Updates state after setting [day], [month], or [year].
     */
    private fun onDateChange() {
        text = if (isNotBlank) day.toString() else ""
        refreshDrawableState()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val extras = collectDrawableStates()
        if (extras.isNotEmpty()) {
            // Extra slots are reserved for the custom states, since mergeDrawableStates writes
            // into the spare room of the array.
            val stateSet = super.onCreateDrawableState(extraSpace + extras.size)
            TextView.mergeDrawableStates(stateSet, extras)
            return stateSet
        } else {
            return super.onCreateDrawableState(extraSpace)
        }
    }

    private fun collectDrawableStates(): IntArray {
        var drawableStates = intArrayOf()
        // Blank cells report no custom states, so the extended, today, checked and event flags
        // have no visual effect on them.
        if (isNotBlank) {
            if (extended) drawableStates += STATE_EXTENDED_DAY
            if (today) drawableStates += STATE_IS_TODAY
            if (checked) drawableStates += STATE_CHECKED
            if (eventCount > 0) drawableStates += STATE_HAS_EVENT
        }
        return drawableStates
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val preferredSize = getPreferredSize()

        var measuredWidth = reconcileSize(widthMeasureSpec, preferredSize, minWidth)
        val measuredHeight = reconcileSize(heightMeasureSpec, preferredSize, minHeight)

        // The view is always square, with the larger of the reconciled width and height as its
        // side.
        if (measuredWidth <= measuredHeight) {
            measuredWidth = measuredHeight
        }

        setMeasuredDimension(measuredWidth, measuredWidth)
    }

    /**
     * Preferred size based on the measured width of [MAX_VALUE].
     *
     * @return The preferred view size in pixels.
     */
    private fun getPreferredSize() = (paint.measureText(MAX_VALUE) * 3.0 + paddingStart + paddingEnd).roundToInt()
}
