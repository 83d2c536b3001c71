/*
 * Renders an IPO's expected price range as two currency-formatted values joined by " to ". The low
 * and high prices each go through Format.formatCurrency separately.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile.util.Format
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.IposItem

@Suppress("UNUSED")
class IposExpPriceRangeCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {
    init {
        column.leftPaddingDp = 12
    }

    override fun updateCellView(item: Any, view: View?) {
        val itemObj = item as IposItem
        val text = Format.formatCurrency(itemObj.expPriceLow) + " to " + Format.formatCurrency(itemObj.expPriceHigh)
        (view as TextView).text = text
    }

    override fun getComparisonValue(item: Any): Double {
        // Only the low end is returned, so two rows with the same low price compare equal whatever
        // their high ends are.
        return (item as IposItem).expPriceLow
    }
}
