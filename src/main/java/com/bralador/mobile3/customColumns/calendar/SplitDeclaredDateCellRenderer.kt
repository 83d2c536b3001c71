package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.calendar.CalendarEventDelegate
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.SplitsItem

import java.util.Date

/**
 * An implementation of a calendar cell renderer used to render the Declared Date of
 * splits event calendar items.
 */
class SplitDeclaredDateCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {

    override fun updateCellView(item: Any, view: View?) {
        val itemObj = item as SplitsItem
        val textView = view as TextView
        val date = itemObj.dateDeclared
        // Display uses the shared CalendarEventDelegate.sdf pattern, while the comparison below
        // uses the Date itself.
        textView.text = CalendarEventDelegate.sdf.format(date)
    }

    /**
     * Returning the Date keeps ordering chronological, independent of how the formatted text would
     * sort as a string.
     */
    override fun getComparisonValue(item: Any): Date? {
        return (item as SplitsItem).dateDeclared
    }
}
