/*
 * Shows a ConferenceItem's industry text in a right-section column and returns it for comparison.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.ConferenceItem

/**
 * Display the conference industry.
 */
class ConferenceIndustryCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER) {
    init {
        column.leftPaddingDp = 8
    }

    /**
     * The cast throws for any item that is not a ConferenceItem, and the view must be a TextView.
     */
    override fun updateCellView(item: Any, view: View?) {
        item as ConferenceItem
        val textView = view as TextView
        textView.text = item.industry
    }

    /**
     * The literal "--" is displayed as it is but turned into null here, so that text takes no part
     * in comparisons.
     */
    override fun getComparisonValue(item: Any): String? {
        item as ConferenceItem
        return if ("--" == item.industry) null else item.industry
    }

}
