/*
 * Shows a list of EconomicsItem rows in a table, drawing each cell through the renderer that the
 * EconomicsColumnFactory maps to its column index. The rows live in one private list. setData
 * swaps in a new list, clearData empties it and sort reorders it in place, and all three notify
 * the table to redraw.
 */
package com.bralador.mobile3.adapters

import android.view.View
import android.view.ViewGroup
import com.bralador.mobile.tdacommon.table.AbstractTableAdapter
import com.bralador.mobile3.R
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.mobile3.customColumns.calendar.EconomicsColumnFactory
import com.bralador.xplat.core.EconomicsItem
import java.util.Collections

class CalendarEconomicsAdapter(private val columnFactory: EconomicsColumnFactory) : AbstractTableAdapter() {
    /**
     * Reached only through setData, clearData and sort, so each change is followed by a redraw.
     */
    private var economicsData = ArrayList<EconomicsItem>()
    override fun getRowCount() = economicsData.size
    override fun getItem(rowIndex: Int): Any = economicsData[rowIndex]

    /**
     * A missing renderer gives a null cell. Otherwise the renderer's view is tagged with the
     * column name, and the !! call throws if the renderer returned null.
     */
    override fun getCellView(item: Any?, rowIndex: Int, columnIndex: Int, convertView: View?, parent: ViewGroup?): View? {
        val cellItem = item as EconomicsItem
        val cellRenderer = columnFactory.getCellRenderer(columnIndex)
        var view: View? = null
        if (cellRenderer != null) {
            view = cellRenderer.getCellView(cellItem, convertView, parent)
            view!!.setTag(R.id.table_column_name, columnFactory.getCellName(columnIndex))
        }
        return view
    }

    /**
     * Stores the list reference rather than a copy, so a later clearData also empties the caller's
     * list.
     */
    fun setData(items: ArrayList<EconomicsItem>) {
        economicsData = items
        notifyDataSetChanged()
    }

    fun clearData() {
        economicsData.clear()
        notifyDataSetChanged()
    }

    /**
     * The renderer receives the sort direction before Collections.sort uses it as the comparator.
     * A null renderer leaves the sort to the items' natural ordering.
     */
    fun sort(comparator: CalendarCellRenderer?, isAscending: Boolean) {
        comparator?.setDirection(isAscending)
        Collections.sort(economicsData, comparator)
        setData(economicsData)
    }

}
