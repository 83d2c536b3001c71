/*
 * Supplies a spinner with the month indexes, 0 to 11, of the provider's visible year that fall
 * within the provider's date range. Assigning a provider moves the listener registration from the
 * old provider to the new one, and any range or visible-date change rebuilds the list. Each item
 * is a month index: it serves as the item id and as the index into the locale's month names.
 */
package com.bralador.components.calendar.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.bralador.components.R
import com.bralador.components.calendar.DateRangeProvider
import com.bralador.components.calendar.DateRangeProvider.DateRangeListener
import com.bralador.components.month
import com.bralador.components.year
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

internal class MonthSpinnerAdapter : BaseAdapter(), DateRangeListener {
    /**
     * Removing the listener from the old provider stops it from updating this adapter. Setting
     * null leaves an empty list.
     */
    var dateRangeProvider: DateRangeProvider? = null
        set(value) {
            field?.apply {
                removeDateRangeListener(this@MonthSpinnerAdapter)
            }
            field = value
            field?.apply {
                addDateRangeListener(this@MonthSpinnerAdapter)
            }
            updateData()
        }
    /**
     * Month names come from the device's default locale and are read by month index.
     */
    private val monthLabels: Array<String> = DateFormatSymbols.getInstance(
        Locale.getDefault()
    ).months
    private var months: List<Int> = emptyList()

    override fun getCount(): Int = months.size

    override fun getItem(position: Int): Int = months[position]

    override fun getItemId(position: Int): Long = getItem(position).toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater
            .from(parent.context)
            .inflate(R.layout.calendar_item_month, parent, false)
        val textView = view.findViewById<TextView>(R.id.text)
        textView.text = monthLabels[getItem(position)]
        return view
    }

    /**
     * Returns -1 when the month is not in the current list.
     */
    fun getPosition(item: Int): Int = months.indexOf(item)

    private fun updateData() {
        months = collectMonths()
        notifyDataSetChanged()
    }

    /**
     * Months are trimmed only in the years of the minimum and maximum dates. For example, if the
     * minimum date is in the visible year at month index 2 and the maximum is in a later year, the
     * list is 2 through 11.
     */
    private fun collectMonths(): List<Int> {
        val result = mutableListOf<Int>()
        dateRangeProvider?.apply {
            val year = visibleDate.year()
            val minYear = minimumDate.year()
            val maxYear = maximumDate.year()
            val minMonth = if (year == minYear) minimumDate.month() else 0
            val maxMonth = if (year == maxYear) maximumDate.month() else 11
            // When the minimum month is after the maximum month, the loop is skipped and the list
            // is empty.
            if (minMonth <= maxMonth) {
                for (month in minMonth..maxMonth) {
                    result.add(month)
                }
            }
        }
        return result
    }

    override fun onDateRangeChanged() {
        updateData()
    }

    override fun onVisibleDateChanged(calendar: Calendar) {
        updateData()
    }

    /**
     * The list does not depend on the selected date.
     */
    override fun onSelectedDateChanged(calendar: Calendar?) {}
}
