/*
 * Feeds dividend items to a table whose columns come from DividendColumnFactory. Each cell view is
 * produced by its column's renderer and tagged with the column's name. One mutable list holds the
 * rows: setData swaps it, clearData empties it and sort reorders it in place before notifying.
 */
package com.bralador.mobile3.adapters

import android.view.View
import android.view.ViewGroup

import com.bralador.mobile.tdacommon.table.AbstractTableAdapter
import com.bralador.mobile3.R
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.mobile3.customColumns.calendar.DividendColumnFactory
import com.bralador.xplat.core.DividendItem

import java.util.Collections

class CalendarDividendAdapter(private val columnFactory: DividendColumnFactory) : AbstractTableAdapter() {

    /**
     * The list passed to setData is held by reference, so clearing or sorting here also alters the
     * caller's list.
     */
    var dividendsData = ArrayList<DividendItem>()

    override fun getRowCount(): Int {
        return dividendsData.size
    }

    override fun getItem(rowIndex: Int): Any {
        return dividendsData[rowIndex]
    }

    override fun getCellView(item: Any?, rowIndex: Int, columnIndex: Int, convertView: View?, parent: ViewGroup): View? {
        // The item must be a DividendItem or this cast throws.
        val dividendItem = item as DividendItem

        val cellRenderer = columnFactory.getCellRenderer(columnIndex)
        // No renderer for the column means a null cell. A null view from the renderer makes the
        // `!!` throw.
        cellRenderer?.run {

            val view = getCellView(dividendItem, convertView, parent)
            view!!.setTag(R.id.table_column_name, columnFactory.getCellName(columnIndex))
            return view
        }

        return null
    }

    fun setData(items: ArrayList<DividendItem>) {
        dividendsData = items
        notifyDataSetChanged()
    }

    fun clearData() {
        dividendsData.clear()
        notifyDataSetChanged()
    }


    /**
     * The direction is applied to the comparator before sorting. With null, Collections.sort uses
     * the elements' natural ordering. Re-setting the same list serves only to notify the table.
     */
    fun sort(comparator: CalendarCellRenderer?, isAscending: Boolean) {
        if (comparator != null)
            comparator.setDirection(isAscending)
        Collections.sort(dividendsData, comparator)
        setData(dividendsData)
    }
}
