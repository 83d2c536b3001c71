/*
 * Renders a position's day gain as formatted text, with a text appearance chosen by getTextColor
 * for that value, and uses the same value for sorting. When dayGain is null the view is left as it
 * was and the comparison value is null.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.ApismPositions
import com.bralador.mobile.util.Format

class DayGainCellRenderer : CellRenderer<ApismPositions.ApismPosition>() {

    init {
        // Ties this renderer to the change field for both equities and options.
        equityFields = arrayOf(Streamer.Level1Equity.CHANGE)
        optionFields = arrayOf(Streamer.Level1Option.CHANGE)
    }

    override fun updateCellView(position: ApismPositions.ApismPosition, view: View) {
        position.dayGain?.let { dayGain ->
            (view as TextView).apply {
                text = Format.formatNumberSelf(dayGain)
                setTextAppearance(getTextColor(dayGain))
            }
        }
    }

    override fun getComparisonValue(position: ApismPositions.ApismPosition): Any? {
        return position.dayGain
    }
}
