/*
 * Displays the mark percent change through formatPercentageNaN in a matching text appearance;
 * getValue holds the one guard used by both display and comparison.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

/**
 * Mark change percent cell renderer.
 */
class MarkChangePctCellRenderer : CellRenderer<Quoteable>() {
    init {
        equityFields = arrayOf(Streamer.Level1Equity.MARK_PERCENT_CHANGE)
        optionFields = arrayOf(Streamer.Level1Option.MARK_PERCENT_CHANGE)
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

    private fun getValue(quoteable: Quoteable): Double? {
        // Null for funds or when hasQuote is false; a null skips the let block in updateCellView,
        // so nothing in the view changes.
        return if (quoteable.hasQuote() && !quoteable.isFund) quoteable.quote.markChangePct else null
    }
}
