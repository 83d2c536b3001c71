/*
 * Shows YES or NO for whether a symbol's stock quote is marginable and compares by that Boolean;
 * only an equity field is listed.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Symbol

class MarginableCellRenderer : CellRenderer<Symbol>() {
    init {
        equityFields = arrayOf(Streamer.Level1Equity.MARGINABLE)
    }

    override fun updateCellView(symbol: Symbol, view: View) {
        getValue(symbol).let { value ->
            (view as TextView).text = if (value) YES else NO
        }
    }

    override fun getComparisonValue(symbol: Symbol): Any? {
        return getValue(symbol)
    }

    /**
     * A missing stockQuote counts as not marginable, so the result is never null and the cell
     * always gets text.
     */
    private fun getValue(symbol: Symbol): Boolean {
        return symbol.stockQuote?.isMarginable ?: false
    }
}
