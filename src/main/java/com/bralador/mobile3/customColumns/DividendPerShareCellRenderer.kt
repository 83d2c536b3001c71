/*
 * Shows a stock quote's dividend per share and sorts by it, but only for positive values.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

class DividendPerShareCellRenderer : CellRenderer<Quoteable>() {

    override fun updateCellView(quoteable: Quoteable?, view: View) {
        val dividendPerShare = getValue(quoteable)
        // Zero, negative or null values are skipped, so nothing is written to the view.
        if (dividendPerShare != null && dividendPerShare > 0) {
            (view as TextView).text = Format.formatNumber(dividendPerShare)
        }
    }

    override fun getComparisonValue(quoteable: Quoteable?): Any? {
        return getValue(quoteable).let {
            // Mirrors the display filter, so non-positive amounts compare as null; e.g. 0.0
            // becomes null while 0.5 stays 0.5.
            if (it != null && it > 0) it else null
        }
    }

    private fun getValue(quoteable: Quoteable?): Double? {
        return quoteable?.stockQuote?.dividendPerShare
    }

    override fun hasStreaming(): Boolean = true
}
