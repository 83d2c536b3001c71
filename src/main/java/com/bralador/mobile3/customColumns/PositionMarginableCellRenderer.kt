/*
 * Shows "Yes" or "No" for whether a position's stock quote is marginable, and sorts on the same
 * Boolean.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable

class PositionMarginableCellRenderer : CellRenderer<Quoteable>() {
  init {
    equityFields = arrayOf(Streamer.Level1Equity.MARGINABLE)
  }

  override fun updateCellView(quoteable: Quoteable?, view: View) {
    val value = getValue(quoteable)
    (view as TextView).setText(if (value) YES else NO)
  }

  override fun getComparisonValue(quoteable: Quoteable?): Any? = getValue(quoteable)

  /**
   * A null item, a missing stock quote or a null flag all count as false, so the cell reads "No"
   * rather than staying blank.
   */
  private fun getValue(quoteable: Quoteable?) = quoteable?.stockQuote?.isMarginable == true
}
