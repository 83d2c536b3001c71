/*
 * Shows a position's total gain percentage through Format.formatPercentageNaN, styled by
 * getTextColor, or "--*" for cost-basis positions, and sorts on the raw percentage. The same
 * fields as the total gain column are listed: the last price for equities and the bid and ask for
 * options.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.ApismPositions.ApismPosition
import com.bralador.mobile.util.Format

class TotalGainPctCellRenderer : CellRenderer<ApismPosition>() {
  init {
    equityFields = arrayOf(Streamer.Level1Equity.LAST)
    optionFields = arrayOf(Streamer.Level1Option.BID, Streamer.Level1Option.ASK)
  }

  override fun updateCellView(position: ApismPosition, view: View) {
    val gainPct = position.gainPct

    if (position.isCostBasisPosition) {
      (view as TextView).text = "--*"
    } else if (gainPct != null) {
      (view as TextView).apply {
        // A null gainPct skips this block, so both the text and the style stay as they were.
        text = Format.formatPercentageNaN(gainPct)
        setTextAppearance(getTextColor(gainPct))
      }
    }
  }

  override fun getComparisonValue(position: ApismPosition): Any? {
    return position.gainPct
  }
}
