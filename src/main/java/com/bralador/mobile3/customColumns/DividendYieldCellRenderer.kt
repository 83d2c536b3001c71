/*
 * Shows an equity's dividend yield with the NaN-aware percentage formatter and sorts by it, tying
 * itself to the dividend yield streamer field.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

/**
 * Used for column "Dividend Yield". Nothing is shown unless the yield is positive.
 */
class DividendYieldCellRenderer : CellRenderer<Quoteable>() {
    init {
        equityFields = arrayOf(Streamer.Level1Equity.DIVIDEND_YIELD)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        getValue(quoteable)?.let {
            (view as TextView).text = Format.formatPercentageNaN(it)
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return getValue(quoteable)
    }

    private fun getValue(quoteable: Quoteable): Double? {
        // A missing quote, or a yield at or below zero, becomes null, so the cell stays untouched
        // and the row compares as null. NaN also fails the > 0 test and becomes null; e.g. 0.0
        // gives null while 2.5 stays 2.5.
        val yield = quoteable.stockQuote?.dividendYield
        return if (yield != null && yield > 0) {
            yield
        } else {
            null
        }
    }
}
