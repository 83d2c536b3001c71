/*
 * Shows an option quote's vega as a formatted price in a table cell and supplies the same value
 * for sorting.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

class OptionVegaCellRenderer : CellRenderer<Quoteable>() {
  init {
    // The vega field is the only streamed field this column lists; getValue is null without an
    // option quote, and then the cell text is not set.
    optionFields = arrayOf(Streamer.Level1Option.VEGA)
  }

  override fun updateCellView(quoteable: Quoteable, view: View) {
    getValue(quoteable)?.let {
      (view as TextView).text = Format.formatPrice(it)
    }
  }

  override fun getComparisonValue(quoteable: Quoteable): Any? = getValue(quoteable)

  private fun getValue(quoteable: Quoteable) = quoteable.optionQuote?.vega
}
