/*
 * Shows a list of IposItem rows in a table, with each cell drawn by the renderer that the
 * IposColumnFactory returns for its column index. Data enters through setData and is emptied by
 * clearData or reordered by sort. Every one of these calls notifyDataSetChanged afterwards.
 */
package com.bralador.mobile3.adapters

import android.view.View
import android.view.ViewGroup
import com.bralador.mobile.tdacommon.table.AbstractTableAdapter
import com.bralador.mobile3.R
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.mobile3.customColumns.calendar.IposColumnFactory
import com.bralador.xplat.core.IposItem
import java.util.Collections

class CalendarIposAdapter(private val columnFactory: IposColumnFactory) : AbstractTableAdapter(){
    /**
     * Public, so code that assigns it directly must call notifyDataSetChanged itself.
     */
    var iposData = ArrayList<IposItem>()
    override fun getRowCount(): Int {
        return iposData.size
    }

    override fun getItem(rowIndex: Int): Any = iposData[rowIndex]


    /**
     * Casts the row to IposItem, so rows of any other type throw. The cell is null when the column
     * has no renderer and throws when the renderer returns null.
     */
    override fun getCellView(item: Any?, rowIndex: Int, columnIndex: Int, convertView: View?, parent: ViewGroup?): View? {
        val cellItem = item as IposItem
        val cellRenderer = columnFactory.getCellRenderer(columnIndex)
        var view: View? = null
        if (cellRenderer != null) {
            view = cellRenderer.getCellView(cellItem, convertView, parent)
            view!!.setTag(R.id.table_column_name, columnFactory.getCellName(columnIndex))
        }
        return view
    }

    /**
     * Holds the caller's list itself, not a copy.
     */
    fun setData(items: ArrayList<IposItem>) {
        iposData = items
        notifyDataSetChanged()
    }

    fun clearData() {
        iposData.clear()
        notifyDataSetChanged()
    }

    /**
     * Sets the direction on the renderer before it acts as the comparator. setData then passes
     * back the same sorted list only to trigger the redraw.
     */
    fun sort(comparator: CalendarCellRenderer?, isAscending: Boolean) {
        comparator?.setDirection(isAscending)
        Collections.sort(iposData, comparator)
        setData(iposData)
    }

}
