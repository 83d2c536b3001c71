/*
 * Registers the earnings calendar's column renderers by key, with symbol as the fixed column.
 * DEFAULT_COLUMNS lists the other six keys in the same order they are registered.
 */
package com.bralador.mobile3.customColumns.calendar

import android.content.Context
import com.bralador.mobile3.customColumns.GenericColumnFactory

open class EarningColumnFactory(context: Context) : GenericColumnFactory(context) {

    companion object {
        /**
         * Each key here is the same string passed to addCellRenderer below, so renaming a key
         * means changing both places.
         */
        const val DEFAULT_COLUMNS = "confirmed,period,mkt_time,non_gaap_est,non_gaap_actual,gaap_actual"
    }

    init {
        setFixedColumns("symbol")
        addCellRenderer("symbol", EarningSymbolCellRenderer())
        addCellRenderer("confirmed", EarningConfirmedCellRenderer())
        addCellRenderer("period", EarningPeriodCellRenderer())
        addCellRenderer("mkt_time", EarningMktTimeCellRenderer())
        addCellRenderer("non_gaap_est", EarningNonGaapEstCellRenderer())
        addCellRenderer("non_gaap_actual", EarningNonGaapActualCellRenderer())
        addCellRenderer("gaap_actual", EarningGaapActualCellRenderer())
    }
}
