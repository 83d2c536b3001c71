/*
 * Shows a list of SplitsItem rows in a table, rendering each cell through the renderer that the
 * SplitsColumnFactory picks for its column index. setData, clearData and sort are the three ways
 * to change the rows. Each one calls notifyDataSetChanged afterwards so the table draws the
 * current list.
 */
package com.bralador.mobile3.adapters

import android.view.View
import android.view.ViewGroup
import com.bralador.mobile.tdacommon.table.AbstractTableAdapter
import com.bralador.mobile3.R
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.mobile3.customColumns.calendar.SplitsColumnFactory
import com.bralador.xplat.core.SplitsItem
import java.util.Collections

class CalendarSplitsAdapter(private val columnFactory: SplitsColumnFactory): AbstractTableAdapter() {
    /**
     * Public and reassignable, so code that sets it directly bypasses the redraw in setData.
     */
    var splitsData = ArrayList<SplitsItem>()

    override fun getRowCount(): Int {
        return splitsData.size
    }

    override fun getItem(rowIndex: Int): Any {
        return splitsData[rowIndex]
    }

    /**
     * The row is cast to SplitsItem and throws if it is another type. Without a renderer for the
     * column the result is null, and a null view from the renderer throws at !!. Rendered views
     * are tagged with the column name.
     */
    override fun getCellView(item: Any?, rowIndex: Int, columnIndex: Int, convertView: View?, parent: ViewGroup?): View? {
        val cellItem = item as SplitsItem
        val cellRenderer = columnFactory.getCellRenderer(columnIndex)
        var view: View? = null
        if (cellRenderer != null) {
            view = cellRenderer.getCellView(cellItem, convertView, parent)
            view!!.setTag(R.id.table_column_name, columnFactory.getCellName(columnIndex))
        }
        return view
    }

    /**
     * Keeps the given list itself, so sort and clearData act on the caller's list too.
     */
    fun setData(items: ArrayList<SplitsItem>) {
        splitsData = items
        notifyDataSetChanged()
    }

    fun clearData(){
        splitsData.clear()
        notifyDataSetChanged()
    }

    /**
     * Direction is applied to the renderer first because Collections.sort then uses it as the
     * comparator. When the renderer is null, the items are sorted by natural ordering instead.
     */
    fun sort(comparator: CalendarCellRenderer?, isAscending: Boolean){
        comparator?.setDirection(isAscending)

        Collections.sort(splitsData, comparator)
        setData(splitsData)
    }
}
