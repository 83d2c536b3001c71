/*
 * Shows the underlying price from a quote's option data using Format.formatNumberSelf, with 3 dp
 * of padding on both sides of the column and the raw Double as the sort value.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

class OptionUnderlyingPriceCellRenderer : CellRenderer<Quoteable>() {

    init {
        this.column.rightPaddingDp = 3
        this.column.leftPaddingDp = 3
    }

    init {
        optionFields = arrayOf(Streamer.Level1Option.UNDERLYING_PRICE)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        val value = getValue(quoteable)
        // With no option quote or no price, the view keeps its earlier text.
        if (value != null) {
            val textView = view as TextView
            textView.text = Format.formatNumberSelf(value)
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return getValue(quoteable)
    }

    private fun getValue(quoteable: Quoteable): Double? {
        return quoteable.optionQuote?.underlyingPrice
    }
}
