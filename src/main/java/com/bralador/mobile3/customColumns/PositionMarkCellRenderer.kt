/*
 * Shows a position's price as a formatted number and sorts on that same price, with the mark field
 * listed for both equity and option quotes.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.ApismPositions.ApismPosition
import com.bralador.mobile.util.Format

class PositionMarkCellRenderer : CellRenderer<ApismPosition>() {
  init {
    // Both quote types list their mark field, so stock and option positions name the same kind of
    // field for this column.
    equityFields = arrayOf(Streamer.Level1Equity.MARK)
    optionFields = arrayOf(Streamer.Level1Option.MARK)
  }

  override fun updateCellView(position: ApismPosition, view: View) {
    (view as TextView).text = Format.formatNumberSelf(position.price)
  }

  override fun getComparisonValue(position: ApismPosition): Any? {
    return position.price
  }
}
