/*
 * Shows the days until an option expires as an integer and returns that count for comparison; only
 * an option field is listed.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

class OptionDaysToExpirationCellRenderer : CellRenderer<Quoteable>() {
    init {
        optionFields = arrayOf(Streamer.Level1Option.DAYS_TO_EXPIRATION)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        getValue(quoteable)?.let { daysToExp ->
            (view as TextView).text = Format.formatInt(daysToExp)
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return getValue(quoteable)
    }

    private fun getValue(quoteable: Quoteable): Int? {
        // A null optionQuote gives null, so the cell is left untouched and compares as null.
        return quoteable.optionQuote?.daysToExpiration
    }
}
