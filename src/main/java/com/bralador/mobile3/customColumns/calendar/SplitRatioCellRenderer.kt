/*
 * Shows a SplitsItem's split ratio text unchanged in the right-hand section, with 12 dp of left
 * padding, and sorts the column by that same value.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.SplitsItem

class SplitRatioCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {
    init {
        column.leftPaddingDp = 12
    }

    override fun updateCellView(item: Any, view: View?) {
        val splitsItem = item as SplitsItem
        (view as TextView).text = splitsItem.splitRatio
    }

    /**
     * Sorting uses the ratio as stored, not a numeric ratio parsed from it.
     */
    override fun getComparisonValue(item: Any) = (item as SplitsItem).splitRatio
}
