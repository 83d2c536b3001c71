/*
 * Shows a position's total gain as a formatted number, styled by getTextColor, or "--*" for
 * cost-basis positions, and sorts on the raw gain. The listed fields are the last price for
 * equities and the bid and ask for options.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.ApismPositions.ApismPosition
import com.bralador.mobile.util.Format

class TotalGainCellRenderer : CellRenderer<ApismPosition>() {
  init {
    equityFields = arrayOf(Streamer.Level1Equity.LAST)
    optionFields = arrayOf(Streamer.Level1Option.BID, Streamer.Level1Option.ASK)
  }

  override fun updateCellView(position: ApismPosition, view: View) {
    val gain = position.gain

    if (position.isCostBasisPosition) {
      (view as TextView).text = "--*"
    } else if (gain != null) {
      (view as TextView).apply {
        text = Format.formatNumberSelf(gain)
        // The text style is chosen from the gain value itself, so it is set again along with the
        // text on each update.
        setTextAppearance(getTextColor(gain))
      }
    }
  }

  override fun getComparisonValue(position: ApismPosition): Any? {
    return position.gain
  }
}
