/*
 * Shows a quoteable's dollar change in the text appearance that CellRenderer.getTextColor picks
 * for that value, and returns the same change for comparison.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

class LastChangeDollarCellRenderer : CellRenderer<Quoteable>() {
    init {
        equityFields = arrayOf(Streamer.Level1Equity.CHANGE)
        optionFields = arrayOf(Streamer.Level1Option.CHANGE)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        // Funds and quoteables without a quote leave the view unchanged here and compare as null,
        // because both methods apply the same guard.
        if (quoteable.hasQuote() && !quoteable.isFund) {
            val chg = quoteable.quote.change
            (view as TextView).text = Format.formatNumberSelf(chg)
            view.setTextAppearance(CellRenderer.getTextColor(chg))
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return if (quoteable.hasQuote() && !quoteable.isFund) quoteable.quote.change else null
    }
}
