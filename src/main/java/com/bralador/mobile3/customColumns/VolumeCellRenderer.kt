/*
 * Shows a quote's volume through Format.volumeFormat and sorts on it, with the volume field listed
 * for both equity and option quotes.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

class VolumeCellRenderer : CellRenderer<Quoteable>() {
  init {
    equityFields = arrayOf(Streamer.Level1Equity.VOLUME)
    optionFields = arrayOf(Streamer.Level1Option.VOLUME)
  }

  override fun updateCellView(quoteable: Quoteable, view: View) {
    if (quoteable.hasQuote()) {
      (view as TextView).text = Format.volumeFormat(quoteable.quote.volume)
    }
  }

  override fun getComparisonValue(quoteable: Quoteable): Any? {
    // Zero volume is still displayed but sorts as null, so a quote with volume 0 sorts like one
    // with no quote at all.
    return if (quoteable.hasQuote() && quoteable.quote.volume != 0L) {
      quoteable.quote.volume
    } else null
  }
}
