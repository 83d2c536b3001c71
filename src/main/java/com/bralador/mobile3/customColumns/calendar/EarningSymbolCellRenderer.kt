/*
 * Renders the fixed symbol column of the earnings table. The calendar_symbol layout shows the
 * ticker and company from an EarningItem, and rows sort by ticker.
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
import com.bralador.xplat.core.EarningItem

open class EarningSymbolCellRenderer : CalendarCellRenderer(TableView.SECTION.FIXED, Gravity.START or Gravity.CENTER_VERTICAL) {

    init {
        column.pctWidth = 0.25f
        column.itemType = 1
        column.leftPaddingDp = 12
    }

    override fun getCellView(item: Any, convertView: View?, parent: ViewGroup?): View {
        // A given convertView is refilled rather than replaced. parent is dereferenced only when
        // inflating, so the call throws if both are null.
        val view = convertView ?: LayoutInflater.from(parent!!.context).inflate(R.layout.calendar_symbol, parent, false)
        updateCellView(item, view)
        return view
    }

    override fun updateCellView(item: Any, view: View?) {
        // getCellView also calls this method. It needs an EarningItem and a view holding both ids
        // below, or the cast or !! throws.
        val data = (item as EarningItem)
        val symbol = view?.findViewById<TextView>(R.id.symbol)
        val company = view?.findViewById<SizeableTextView>(R.id.company)
        symbol!!.text = data.symbol
        company!!.text = data.company
    }

    override fun getComparisonValue(item: Any): String? {
        return (item as EarningItem).symbol
    }
}
