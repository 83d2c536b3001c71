/*
 * Shows the quoteable's low value as formatted text and returns the same value for comparison,
 * skipping funds and items without a quote.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

/**
 * Quotable low cell renderers.
 */
class LowCellRenderer : CellRenderer<Quoteable>() {
    init {
        equityFields = arrayOf(Streamer.Level1Equity.LOW)
        optionFields = arrayOf(Streamer.Level1Option.LOW)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        // Funds and items without a quote leave the view as it was, matching the null comparison
        // value below.
        if (quoteable.hasQuote() && !quoteable.isFund) {
            (view as TextView).text = Format.formatNumberSelf(quoteable.quote.low)
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return if (quoteable.hasQuote() && !quoteable.isFund) quoteable.quote.low else null
    }
}
