/*
 * Shows a DividendItem's amount as currency text and returns the raw amount for comparison.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile.util.Format
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.DividendItem

/**
 * Display the dividend amount
 */
class DividendAmountCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER) {
    /**
     * Adds 12 dp of left padding, which is more than the other dividend columns set.
     */
    init {
        column.leftPaddingDp = 12
    }

    /**
     * Only the display goes through formatCurrency; the comparison below uses the unformatted
     * amount.
     */
    override fun updateCellView(item: Any, view: View?) {
        item as DividendItem
        val textView = view as TextView
        textView.text = Format.formatCurrency(item.amount)
    }

    /**
     * The return type is inferred from amount, and the cast throws for any item that is not a
     * DividendItem.
     */
    override fun getComparisonValue(item: Any) = (item as DividendItem).amount
}
