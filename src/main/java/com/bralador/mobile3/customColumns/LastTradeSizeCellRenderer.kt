/*
 * Shows the size of the last trade as an integer; the column is marked unsortable at construction,
 * yet getComparisonValue still returns the size.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

class LastTradeSizeCellRenderer : CellRenderer<Quoteable>() {
    init {
        equityFields = arrayOf(Streamer.Level1Equity.LAST_SIZE)
        optionFields = arrayOf(Streamer.Level1Option.LAST_SIZE)
        column.sortable = false
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        if (getValue(quoteable) != null) {
            (view as TextView).text = Format.formatInt(getValue(quoteable))
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return getValue(quoteable)
    }

    /**
     * A size of zero or below counts as missing: lastTradeSize 0 yields null and the cell keeps
     * its previous text, and funds and items without a quote also yield null.
     */
    private fun getValue(quoteable: Quoteable): Int? {
        return if (quoteable.hasQuote() && !quoteable.isFund && quoteable.quote.lastTradeSize > 0) quoteable.quote.lastTradeSize else null
    }
}
