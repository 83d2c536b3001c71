/*
 * Shows a position's day-gain percentage through the NaN-aware percentage formatter, styled by
 * getTextColor for that value, and sorts by the same number. It ties itself to both the change and
 * close fields, for equities and options alike.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.ApismPositions
import com.bralador.mobile.util.Format

class DayGainPercentageCellRenderer : CellRenderer<ApismPositions.ApismPosition>() {

    init {
        equityFields = arrayOf(Streamer.Level1Equity.CHANGE, Streamer.Level1Equity.CLOSE)
        optionFields = arrayOf(Streamer.Level1Option.CHANGE, Streamer.Level1Option.CLOSE)
    }

    override fun updateCellView(position: ApismPositions.ApismPosition, view: View) {
        getValue(position)?.let { dayGainPercentage ->
            (view as TextView).apply {
                text = Format.formatPercentageNaN(dayGainPercentage)
                setTextAppearance(getTextColor(dayGainPercentage))
            }
        }
    }

    override fun getComparisonValue(position: ApismPositions.ApismPosition): Any? {
        return getValue(position)
    }

    /**
     * The one source for both display and sorting, so the shown value and the sorted value always
     * match; null leaves the view untouched.
     */
    private fun getValue(position: ApismPositions.ApismPosition): Double? {
        return position.dayGainPct
    }
}
