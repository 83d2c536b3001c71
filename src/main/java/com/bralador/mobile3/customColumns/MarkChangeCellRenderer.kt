/*
 * Shows a quoteable's mark change in a text appearance chosen by CellRenderer.getTextColor, and
 * returns that same change for comparison.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

class MarkChangeCellRenderer : CellRenderer<Quoteable>() {
    init {
        equityFields = arrayOf(Streamer.Level1Equity.MARK_CHANGE)
        optionFields = arrayOf(Streamer.Level1Option.MARK_CHANGE)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        // The guard in both methods keeps funds and items without a quote out: the view keeps its
        // earlier text and the comparison value is null.
        if (quoteable.hasQuote() && !quoteable.isFund) {
            val chg = quoteable.quote.markChange
            (view as TextView).text = Format.formatNumberSelf(chg)
            view.setTextAppearance(CellRenderer.getTextColor(chg))
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return if (quoteable.hasQuote() && !quoteable.isFund) quoteable.quote.markChange else null
    }
}
