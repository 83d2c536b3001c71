/*
 * Renders a quote's trade timestamp as a time of day when it falls today and as a date otherwise;
 * the raw millisecond value is also the comparison value.
 */
package com.bralador.mobile3.customColumns

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format
import java.util.Date

open class LastTradeTimeCellRenderer : CellRenderer<Quoteable>() {
    init {
        equityFields = arrayOf(Streamer.Level1Equity.TRADE_TIMESTAMP)
        optionFields = arrayOf(Streamer.Level1Option.TRADE_DAY, Streamer.Level1Option.TRADE_TIME)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        getValue(quoteable)?.let { value ->
            (view as TextView).text = (if (isToday(value)) Format.DF_TIME_SEC_AMPM else Format.DF_DATE).format(Date(value))
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return getValue(quoteable)
    }

    private fun getValue(quoteable: Quoteable): Long? {
        // A timestamp of 0 is treated as absent and yields null.
        return if (quoteable.hasQuote() && quoteable.quote.tradeTimestamp != 0L) quoteable.quote.tradeTimestamp else null
    }

    /**
     * Open so a subclass can replace the today check; the default uses DateUtils.isToday, which
     * compares against the device's current day.
     */
    open fun isToday(timestamp: Long): Boolean {
        return DateUtils.isToday(timestamp)
    }
}
