/*
 * Fills one fixed-section column with a SplitsItem's ticker symbol and company name, taken from
 * two text views in the calendar_symbol layout. getCellView reuses the supplied view or inflates
 * that layout, then always binds it through updateCellView, so both paths show data the same way.
 * Sorting looks only at the symbol.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.R
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.mobile3.widget.SizeableTextView
import com.bralador.xplat.core.SplitsItem

/**
 * Standard cell renderer that displays ticker symbol and company description in one column.
 */
open class SplitSymbolCellRenderer : CalendarCellRenderer(TableView.SECTION.FIXED, Gravity.START or Gravity.CENTER_VERTICAL) {
    init {
        column.apply {
            pctWidth = 0.25f
            itemType = 1
            leftPaddingDp = 12
        }
    }

    override fun getCellView(item: Any, convertView: View?, parent: ViewGroup?): View {
        val view = convertView
                ?: LayoutInflater.from(parent!!.context).inflate(R.layout.calendar_symbol, parent, false)
        updateCellView(item, view)
        return view
    }

    override fun updateCellView(item: Any, view: View?) {
        val calendarItem = item as SplitsItem
        // view!! throws if updateCellView is called with null, and both lookups expect the symbol
        // and company ids from calendar_symbol.
        val symbol: TextView = view!!.findViewById(R.id.symbol)
        val company: SizeableTextView = view.findViewById(R.id.company)
        symbol.text = calendarItem.symbol
        company.text = calendarItem.company
    }

    /**
     * The company name plays no part in row order; two rows with the same symbol compare equal.
     */
    override fun getComparisonValue(item: Any) = (item as SplitsItem).symbol
}
