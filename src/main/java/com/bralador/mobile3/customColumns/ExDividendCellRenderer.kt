/*
 * Shows a stock quote's ex-dividend date in the standard date format and sorts by the Date, tying
 * itself to the dividend date streamer field; without a quote or a date the cell is left untouched
 * and compares as null.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format
import java.util.Date

class ExDividendCellRenderer : CellRenderer<Quoteable>() {
    init {
        equityFields = arrayOf(Streamer.Level1Equity.DIVIDEND_DATE)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        getValue(quoteable)?.let {
            (view as TextView).text = Format.formatStandardDate(it)
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return getValue(quoteable)
    }

    private fun getValue(quoteable: Quoteable): Date? {
        return quoteable.stockQuote?.exDividendDate
    }
}
