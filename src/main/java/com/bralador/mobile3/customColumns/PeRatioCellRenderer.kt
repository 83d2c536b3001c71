/*
 * Shows a stock's price-to-earnings ratio with two decimals and an "x" suffix, and sorts on the
 * same value.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable

class PeRatioCellRenderer : CellRenderer<Quoteable>() {
  init {
    equityFields = arrayOf(Streamer.Level1Equity.PE_RATIO)
  }

  override fun updateCellView(quoteable: Quoteable, view: View) {
    getValue(quoteable)?.let {
      (view as TextView).text = String.format("%.2fx", it)
    }
  }

  override fun getComparisonValue(quoteable: Quoteable): Any? = getValue(quoteable)

  /**
   * A ratio of exactly 0.0 counts as missing, so 15.234 shows "15.23x" while 0.0 leaves the cell
   * text unchanged and sorts as null.
   */
  private fun getValue(quoteable: Quoteable) = quoteable.stockQuote?.takeIf { it.peRatio != 0.0 }?.peRatio
}
