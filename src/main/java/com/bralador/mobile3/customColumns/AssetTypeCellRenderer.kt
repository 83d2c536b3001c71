/*
 * Labels a quote with the name of its asset class and uses that label as the sort key.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable

class AssetTypeCellRenderer : CellRenderer<Quoteable>() {

    init {
        equityFields = arrayOf(Streamer.Level1Equity.SYMBOL)
    }

    private fun getType(quoteable: Quoteable): String? {
        // Checks run in order and the first true flag wins, so ETF is reported only when none of
        // the others hold and a quote exists. Null leaves the cell unchanged and gives no sort
        // key.
        return when {
            quoteable.isFuture -> "Futures"
            quoteable.isStock -> "Equity"
            quoteable.isOption -> "Option"
            quoteable.isFund -> "Fund"
            quoteable.isBond -> "Bond"
            quoteable.quote != null && quoteable.quote.isETF -> "ETF"
            else -> null
        }
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        val type = getType(quoteable)
        if (type != null) (view as TextView).text = type
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return getType(quoteable)
    }
}
