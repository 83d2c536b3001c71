/*
 * Displays a quoteable's percentage change in a text appearance chosen by
 * CellRenderer.getTextColor; display and comparison both go through getValue, so they share one
 * guard.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

/**
 * Last change percent cell renderer.
 */
class LastChangePercentCellRenderer : CellRenderer<Quoteable>() {
    init {
        equityFields = arrayOf(Streamer.Level1Equity.CHANGE, Streamer.Level1Equity.CLOSE)
        optionFields = arrayOf(Streamer.Level1Option.CHANGE, Streamer.Level1Option.CLOSE)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        getValue(quoteable)?.let { value ->
            (view as TextView).apply {
                text = Format.formatPercentageNaN(value)
                setTextAppearance(CellRenderer.getTextColor(value))
            }
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return getValue(quoteable)
    }

    /**
     * Returns null for funds or for quoteables without a quote, in which case updateCellView skips
     * its let block, leaving the view unchanged, and the comparison value is null; otherwise it
     * returns the quote's changePercent.
     */
    private fun getValue(quoteable: Quoteable): Double? {
        return if (quoteable.hasQuote() && !quoteable.isFund) quoteable.quote.changePercent else null
    }
}
