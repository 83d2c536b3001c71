/*
 * Shows a list of CalendarRatingsItem rows in a table, drawing each cell via the renderer that the
 * RatingsColumnFactory gives for its column index. The rows sit in one list that setData replaces,
 * clearData empties and sort reorders. Each of these calls notifyDataSetChanged so the table
 * refreshes.
 */
package com.bralador.mobile3.adapters

import android.view.View
import android.view.ViewGroup
import com.bralador.mobile.tdacommon.table.AbstractTableAdapter
import com.bralador.mobile3.R
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.mobile3.customColumns.calendar.RatingsColumnFactory
import com.bralador.xplat.core.CalendarRatingsItem
import java.util.Collections

class CalendarRatingsAdapter(private val columnFactory: RatingsColumnFactory): AbstractTableAdapter() {
    /**
     * A public var, so replacing it without setData leaves the table showing stale rows.
     */
    var ratingsData = ArrayList<CalendarRatingsItem>()

    override fun getRowCount(): Int {
        return ratingsData.size
    }

    override fun getItem(rowIndex: Int): Any {
        return ratingsData[rowIndex]
    }

    /**
     * Any row type other than CalendarRatingsItem makes the cast throw. An unmapped column returns
     * null, and a renderer that returns null throws at !!. Rendered cells carry their column name
     * as a tag.
     */
    override fun getCellView(item: Any?, rowIndex: Int, columnIndex: Int, convertView: View?, parent: ViewGroup?): View? {
        val cellItem = item as CalendarRatingsItem
        val cellRenderer = columnFactory.getCellRenderer(columnIndex)
        var view: View? = null
        if (cellRenderer != null) {
            view = cellRenderer.getCellView(cellItem, convertView, parent)
            view!!.setTag(R.id.table_column_name, columnFactory.getCellName(columnIndex))
        }
        return view
    }

    /**
     * Keeps the given list by reference, so later changes to it by the caller also show up here.
     */
    fun setData(items: ArrayList<CalendarRatingsItem>) {
        ratingsData = items
        notifyDataSetChanged()
    }

    /**
     * Because the list is shared, this also empties whatever list the caller passed to setData.
     */
    fun clearData(){
        ratingsData.clear()
        notifyDataSetChanged()
    }

    /**
     * The direction must be set before sorting, since the renderer is the comparator. A null
     * comparator means natural ordering.
     */
    fun sort(comparator: CalendarCellRenderer?, isAscending: Boolean){
        comparator?.setDirection(isAscending)
        
        Collections.sort(ratingsData, comparator)
        setData(ratingsData)
    }
}
