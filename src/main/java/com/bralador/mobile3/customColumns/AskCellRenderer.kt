/*
 * Fills a quote cell with the formatted ask price and sorts rows by the raw ask value.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

class AskCellRenderer : CellRenderer<Quoteable>() {

    /**
     * Stores the ask field for equities, options and futures in the field arrays inherited from
     * CellRenderer.
     */
    init {
        equityFields = arrayOf(Streamer.Level1Equity.ASK)
        optionFields = arrayOf(Streamer.Level1Option.ASK)
        futuresFields = arrayOf(Streamer.Level1Futures.ASK)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        // When there is no quote, or the instrument is a fund, the view's text is left unchanged.
        if (quoteable.hasQuote() && !quoteable.isFund) {
            (view as TextView).text = Format.formatNumberSelf(quoteable.quote.ask)
        }
    }

    /**
     * Returns a null sort key in the same cases in which the cell is left unchanged.
     */
    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return if (quoteable.hasQuote() && !quoteable.isFund) quoteable.quote.ask else null
    }
}
