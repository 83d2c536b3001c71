/*
 * Shows the research firm name of a CalendarRatingsItem in a right-section TextView with 12 dp
 * left padding, and returns that same name as the comparison value, so the column orders by
 * firm-name text.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.CalendarRatingsItem

@Suppress("UNUSED")
class RatingsFirmCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {
    init {
        column.leftPaddingDp = 12
    }

    override fun updateCellView(item: Any, view: View?) {
        val itemObj = item as CalendarRatingsItem
        val textView = view as TextView
        textView.text = itemObj.researchFirm
    }

    override fun getComparisonValue(item: Any): String? {
        return (item as CalendarRatingsItem).researchFirm
    }
}
