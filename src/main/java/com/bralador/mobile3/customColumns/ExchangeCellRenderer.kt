/*
 * Shows the exchange name for a quote and sorts by that same string, tying itself to the exchange
 * name streamer field.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.Base
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile3.R

class ExchangeCellRenderer : CellRenderer<Quoteable>() {
    init {
        equityFields = arrayOf(Streamer.Level1Equity.EXCHANGE_NAME)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        getValue(quoteable)?.let {
            (view as TextView).text = it
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return getValue(quoteable)
    }

    private fun getValue(quoteable: Quoteable): String? {
        // A stock quote takes precedence: when one exists, its exchangeName is returned even if
        // that is null. Only items without a stock quote reach the option check, where an option
        // quote yields the OPRA string resource; an item with neither quote returns null.
        val stockQuote = quoteable.stockQuote
        return if (stockQuote != null) {
            stockQuote.exchangeName
        } else if (quoteable.optionQuote != null) {
            // Options are all quoted through OPRA
            Base.getContext().getString(R.string.quote_exchange_opra)
        } else null
    }
}
