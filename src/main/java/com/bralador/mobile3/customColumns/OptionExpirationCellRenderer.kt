/*
 * Shows an option's expiration date in a cell and lists the month, day and year streamer fields it
 * depends on; one Date serves both display and sorting.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

import java.util.Date

class OptionExpirationCellRenderer : CellRenderer<Quoteable>() {

    init {
        optionFields = arrayOf(
                Streamer.Level1Option.EXPIRE_MONTH,
                Streamer.Level1Option.EXPIRE_DAY,
                Streamer.Level1Option.EXPIRE_YEAR
        )
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        val value = getValue(quoteable)
        if (value != null) {
            // The view must be a TextView, or this cast throws.
            val textView = view as TextView
            textView.text = Format.formatStandardDate(value)
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        // Returns the Date itself, so ordering is by date rather than by the formatted text.
        return getValue(quoteable)
    }

    private fun getValue(quoteable: Quoteable): Date? {
        return quoteable.optionQuote?.optionExpirationDate
    }
}
