/*
 * Shows a list of EarningItem rows in a table, drawing each cell with the renderer that the
 * EarningColumnFactory returns for its column index. Callers replace the rows with setData, empty
 * them with clearData, or reorder them with sort. Each of these paths ends in notifyDataSetChanged
 * so the table redraws from the current list.
 */
package com.bralador.mobile3.adapters

import android.view.View
import android.view.ViewGroup
import com.bralador.mobile.tdacommon.table.AbstractTableAdapter
import com.bralador.mobile3.R
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.mobile3.customColumns.calendar.EarningColumnFactory
import com.bralador.xplat.core.EarningItem
import java.util.Collections

class CalendarEarningsAdapter(private val columnFactory: EarningColumnFactory) : AbstractTableAdapter() {
    /**
     * Public and mutable, so assigning it directly skips the redraw that setData triggers.
     */
    var earningsData = ArrayList<EarningItem>()
    override fun getRowCount() = earningsData.size
    override fun getItem(rowIndex: Int): Any = earningsData[rowIndex]

    /**
     * The item must be an EarningItem, or the cast throws. A column with no renderer yields a null
     * cell, and a renderer that returns null throws at the !! call. Each drawn cell is tagged with
     * its column's name.
     */
    override fun getCellView(item: Any?, rowIndex: Int, columnIndex: Int, convertView: View?, parent: ViewGroup?): View? {
        val cellItem = item as EarningItem
        val cellRenderer = columnFactory.getCellRenderer(columnIndex)
        var view: View? = null
        if (cellRenderer != null) {
            view = cellRenderer.getCellView(cellItem, convertView, parent)
            view!!.setTag(R.id.table_column_name, columnFactory.getCellName(columnIndex))
        }
        return view
    }

    /**
     * The adapter keeps the caller's list itself rather than a copy, so clearData and sort later
     * change that same list.
     */
    fun setData(items: ArrayList<EarningItem>) {
        earningsData = items
        notifyDataSetChanged()
    }

    fun clearData() {
        earningsData.clear()
        notifyDataSetChanged()
    }

    /**
     * The direction goes onto the renderer before sorting because the renderer itself is the
     * comparator. With a null comparator, Collections.sort falls back to the items' natural
     * ordering.
     */
    fun sort(comparator: CalendarCellRenderer?, isAscending: Boolean) {
        comparator?.setDirection(isAscending)
        Collections.sort(earningsData, comparator)
        setData(earningsData)
    }

}
