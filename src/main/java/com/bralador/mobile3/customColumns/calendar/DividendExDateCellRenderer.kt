/*
 * Shows a DividendItem's ex-dividend date through the shared formatter and returns the raw date
 * for comparison.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.calendar.CalendarEventDelegate
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.DividendItem

/**
 * Display the ex-dividend date
 */
class DividendExDateCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER) {
    /**
     * Casts the item to DividendItem and formats dateExDividend with CalendarEventDelegate.sdf for
     * display.
     */
    override fun updateCellView(item: Any, view: View?) {
        item as DividendItem
        val textView = view as TextView
        textView.text = CalendarEventDelegate.sdf.format(item.dateExDividend)
    }

    /**
     * Returns the unformatted dateExDividend, so comparison works on the date value rather than on
     * the string in the cell.
     */
    override fun getComparisonValue(item: Any) = (item as DividendItem).dateExDividend
}
