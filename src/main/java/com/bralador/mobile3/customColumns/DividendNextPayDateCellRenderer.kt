/*
 * Shows a stock quote's next dividend pay date in the standard date format and sorts by the Date
 * itself; a missing quote or date leaves the cell untouched and sorts as null. hasStreaming
 * reports true.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format
import java.util.Date

class DividendNextPayDateCellRenderer : CellRenderer<Quoteable>() {
    override fun updateCellView(quoteable: Quoteable?, view: View) {
        getValue(quoteable)?.let {
            (view as TextView).text = Format.formatStandardDate(it)
        }
    }

    override fun getComparisonValue(quoteable: Quoteable?): Any? {
        return getValue(quoteable)
    }

    private fun getValue(quoteable: Quoteable?): Date? {
        return quoteable?.stockQuote?.dividendNextPayDate
    }

    override fun hasStreaming(): Boolean = true
}
