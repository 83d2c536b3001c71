/*
 * Supplies one spinner row per calendar year from the provider's minimum date to its maximum date,
 * inclusive. Assigning dateRangeProvider moves the range listener from the old provider to the new
 * one and rebuilds the list. Later range changes rebuild it again, while visible and selected date
 * changes are ignored.
 */
package com.bralador.components.calendar.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.bralador.components.R
import com.bralador.components.calendar.DateRangeProvider
import com.bralador.components.year
import java.util.Calendar

internal class YearSpinnerAdapter : BaseAdapter(), DateRangeProvider.DateRangeListener {
    /**
     * Assigning null stops all listening and leaves an empty year list.
     */
    var dateRangeProvider: DateRangeProvider? = null
        set(value) {
            field?.removeDateRangeListener(this)
            field = value
            field?.addDateRangeListener(this)
            updateData()
        }
    private var years: List<Int> = listOf()

    override fun getCount(): Int =
        years.size

    override fun getItem(position: Int): Int =
        years[position]

    /**
     * Each year doubles as its own row id.
     */
    override fun getItemId(position: Int): Long =
        years[position].toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(
            R.layout.calendar_item_year,
            parent,
            false
        )

        view.findViewById<TextView>(R.id.text).text = getItem(position).toString()

        return view
    }

    /**
     * Returns -1 for a year outside the list, including every year before a provider is set.
     */
    fun getPosition(year: Int) = years.indexOf(year)

    private fun updateData() {
        years = collectYears()
        notifyDataSetChanged()
    }

    private fun collectYears(): List<Int> {
        val years = mutableListOf<Int>()

        // Example: a minimum in 2020 and a maximum in 2022 give [2020, 2021, 2022]; a maximum year
        // earlier than the minimum gives an empty list.
        dateRangeProvider?.also {
            val endYears = it.maximumDate.year()
            var currentYear = it.minimumDate.year()

            while (currentYear <= endYears) {
                years.add(currentYear)
                currentYear++
            }
        }

        return years
    }

    override fun onDateRangeChanged() {
        updateData()
    }

    override fun onVisibleDateChanged(calendar: Calendar) {
        // Do nothing
    }

    override fun onSelectedDateChanged(calendar: Calendar?) {
        // Do nothing
    }
}
