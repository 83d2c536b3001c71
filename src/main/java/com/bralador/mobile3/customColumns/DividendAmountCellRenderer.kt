/*
 * Shows an equity's annual dividend as a formatted number and sorts by it, tying itself to the
 * dividend amount streamer field.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

/**
 * Used for column "Dividend Amount". Nothing is shown unless the annual dividend is positive.
 */
class DividendAmountCellRenderer : CellRenderer<Quoteable>() {
    init {
        equityFields = arrayOf(Streamer.Level1Equity.DIVIDEND_AMOUNT)
    }


    override fun updateCellView(quoteable: Quoteable, view: View) {
        getValue(quoteable)?.let {
            (view as TextView).text = Format.formatNumber(it)
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return getValue(quoteable)
    }

    /**
     * A missing stock quote, or a dividend that is missing, zero or negative, becomes null, so
     * such rows show nothing and compare as null; e.g. 0.0 gives null while 1.2 stays 1.2.
     */
    private fun getValue(quoteable: Quoteable): Double? {
        val annualDividend = quoteable.stockQuote?.annualDividend
        return if (annualDividend != null && annualDividend > 0) {
            annualDividend
        } else {
            null
        }
    }
}
