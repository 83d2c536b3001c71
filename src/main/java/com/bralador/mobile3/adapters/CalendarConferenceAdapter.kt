/*
 * Feeds conference items to a table whose columns come from ConferenceColumnFactory. Each cell is
 * drawn by its column's renderer and tagged with the column name. One mutable list holds the rows:
 * setData replaces it, clearData empties it and sort reorders it in place.
 */
package com.bralador.mobile3.adapters

import android.view.View
import android.view.ViewGroup

import com.bralador.mobile.tdacommon.table.AbstractTableAdapter
import com.bralador.mobile3.R
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.mobile3.customColumns.calendar.ConferenceColumnFactory
import com.bralador.xplat.core.ConferenceItem

import java.util.Collections

class CalendarConferenceAdapter(private val columnFactory: ConferenceColumnFactory) : AbstractTableAdapter() {

    /**
     * setData stores the caller's list itself, so clearData and sort also change the list the
     * caller passed in.
     */
    var conferenceData = ArrayList<ConferenceItem>()


    override fun getRowCount(): Int {
        return conferenceData.size
    }

    override fun getItem(rowIndex: Int): Any {
        return conferenceData[rowIndex]
    }

    override fun getCellView(item: Any?, rowIndex: Int, columnIndex: Int, convertView: View?, parent: ViewGroup): View? {
        // The item must be a ConferenceItem or this cast throws.
        val conferenceItem = item as ConferenceItem

        val cellRenderer = columnFactory.getCellRenderer(columnIndex)
        // A column with no renderer yields a null cell. A renderer that returns a null view makes
        // the `!!` throw.
        cellRenderer?.run {

            val view = getCellView(conferenceItem, convertView, parent)
            view!!.setTag(R.id.table_column_name, columnFactory.getCellName(columnIndex))
            view.requestLayout()
            return view
        }

        return null
    }

    fun setData(items: ArrayList<ConferenceItem>) {
        conferenceData = items
        notifyDataSetChanged()
    }

    fun clearData() {
        conferenceData.clear()
        notifyDataSetChanged()
    }


    /**
     * With a null comparator, no direction is set and Collections.sort falls back to the elements'
     * natural ordering. Otherwise the direction is set before sorting so that every comparison
     * uses it. setData then re-stores the same list and triggers a refresh.
     */
    fun sort(comparator: CalendarCellRenderer?, isAscending: Boolean) {
        if (comparator != null)
            comparator.setDirection(isAscending)
        Collections.sort(conferenceData, comparator)
        setData(conferenceData)
    }
}
