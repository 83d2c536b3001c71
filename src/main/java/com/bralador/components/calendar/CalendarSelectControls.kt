/*
 * Month and year spinners plus a today button that keep the provider's visible date and the
 * spinner selections in step. Provider changes arrive through updateDate() or
 * onVisibleDateChanged(), and both select the matching spinner positions. User selections go
 * through onItemSelected() to onSpinnerChange(), which writes a new visibleDate only when the
 * month or year differs. Because of that check, selections driven by the provider are not written
 * back to it. The today button asks the provider to view and select today.
 */
package com.bralador.components.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner

import com.bralador.components.R
import com.bralador.components.calendar.adapters.MonthSpinnerAdapter
import com.bralador.components.calendar.adapters.YearSpinnerAdapter
import com.bralador.components.clearTime
import com.bralador.components.day
import com.bralador.components.month
import com.bralador.components.year

import java.util.Calendar
import java.util.Locale

class CalendarSelectControls: AbsCalendarControls, AdapterView.OnItemSelectedListener, DateRangeProvider.DateRangeListener {
    /**
     * These are created in the initializer so that each constructor body can attach them to its
     * spinner.
     */
    private val monthsAdapter = MonthSpinnerAdapter()
    private val yearsAdapter = YearSpinnerAdapter()
    private val months: Spinner
    private val years: Spinner
    private val today: ImageView

    constructor(context: Context): super(context) {
        // All three constructors repeat the same setup, so a change to the layout wiring has to be
        // made in each of them.
        LayoutInflater.from(context)
                .inflate(R.layout.calendar_select_controls, this, true)

        months = findViewById(R.id.cv_month)
        months.adapter = monthsAdapter
        months.onItemSelectedListener = this

        years = findViewById(R.id.cv_year)
        years.adapter = yearsAdapter
        years.onItemSelectedListener = this

        today = findViewById(R.id.cv_today)
        today.setOnClickListener { dateRangeProvider?.viewAndSelectToday() }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context)
                .inflate(R.layout.calendar_select_controls, this, true)

        months = findViewById(R.id.cv_month)
        months.adapter = monthsAdapter
        months.onItemSelectedListener = this

        years = findViewById(R.id.cv_year)
        years.adapter = yearsAdapter
        years.onItemSelectedListener = this

        today = findViewById(R.id.cv_today)
            today.setOnClickListener { dateRangeProvider?.viewAndSelectToday() }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context)
                .inflate(R.layout.calendar_select_controls, this, true)

        months = findViewById(R.id.cv_month)
        months.adapter = monthsAdapter
        months.onItemSelectedListener = this

        years = findViewById(R.id.cv_year)
        years.adapter = yearsAdapter
        years.onItemSelectedListener = this

        today = findViewById(R.id.cv_today)
        today.setOnClickListener { dateRangeProvider?.viewAndSelectToday() }
    }

    override fun setEnabled(enabled: Boolean) {
        // Child views keep their own enabled state, so each control is set explicitly.
        super.setEnabled(enabled)
        months.isEnabled = enabled
        years.isEnabled = enabled
        today.isEnabled = enabled
    }

    override fun updateState() {
        updateDate()
    }

    override fun updateDate() {
        // The adapters receive the provider before updateVisibleDate() looks up positions in them.
        monthsAdapter.dateRangeProvider = dateRangeProvider
        yearsAdapter.dateRangeProvider = dateRangeProvider

        updateVisibleDate()
    }

    override fun onVisibleDateChanged(calendar: Calendar) {
        updateVisibleDate()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onSpinnerChange()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    private fun updateVisibleDate() {
        val dateRangeProvider = dateRangeProvider ?: return
        // getPosition maps the visible date's 0-based Calendar.MONTH and its year to spinner
        // indexes. Nothing happens when there is no provider.
        months.setSelection(monthsAdapter.getPosition(dateRangeProvider.visibleDate.month()))
        years.setSelection(yearsAdapter.getPosition(dateRangeProvider.visibleDate.year()))
    }

    private fun onSpinnerChange() {
        val dateRangeProvider = dateRangeProvider ?: return
        val month = months.selectedItem as Int
        // A year item that is not an Int ends the call without any change.
        val year = years.selectedItem as? Int ?: return

        if (dateRangeProvider.visibleDate.month() != month ||
                dateRangeProvider.visibleDate.year() != year) {
            val date = Calendar.getInstance(Locale.US)
            // Keep today's day, limited to the length of the chosen month
            val day = date.day()
            // The first of the chosen month is set before the day so that getActualMaximum
            // measures that month. On the 31st, choosing February 2023 gives the 28th at midnight.
            date.set(year, month, 1)
            date.set(Calendar.DAY_OF_MONTH, minOf(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)))
            date.clearTime()
            dateRangeProvider.visibleDate = date
        }
    }
}
