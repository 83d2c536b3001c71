/*
 * Registers the economics calendar's column renderers by key, with time pinned as the fixed
 * column. DEFAULT_COLUMNS holds the remaining seven keys in registration order.
 */
package com.bralador.mobile3.customColumns.calendar

import android.content.Context
import com.bralador.mobile3.customColumns.GenericColumnFactory

open class EconomicsColumnFactory(context: Context) : GenericColumnFactory(context) {

    companion object {
        /**
         * These keys are the exact strings passed to addCellRenderer. revised_form maps to
         * EconomicsRevisedFromCellRenderer, so change both places together.
         */
        const val DEFAULT_COLUMNS = "release,for,actual,revised_form,consensus,forecast,prior_actual"
    }

    init {
        setFixedColumns("time")

        addCellRenderer("time", EconomicsTimeCellRenderer())
        addCellRenderer("release", EconomicsReleaseCellRenderer())
        addCellRenderer("for", EconomicsForCellRenderer())
        addCellRenderer("actual", EconomicsActualCellRenderer())
        addCellRenderer("revised_form", EconomicsRevisedFromCellRenderer())
        addCellRenderer("consensus", EconomicsConsensusCellRenderer())
        addCellRenderer("forecast", EconomicsForecastCellRenderer())
        addCellRenderer("prior_actual", EconomicsPriorActualCellRenderer())
    }
}
