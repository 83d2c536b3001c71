/*
 * Builds the conference table's columns by mapping string keys to renderers, with the conference
 * name held as the fixed column.
 */
package com.bralador.mobile3.customColumns.calendar

import android.content.Context

import com.bralador.mobile3.customColumns.GenericColumnFactory

/**
 * Column factory for the calendar's conference list
 */
open class ConferenceColumnFactory(context: Context) : GenericColumnFactory(context) {
    companion object {
        /**
         * Lists the three keys registered below, leaving out the fixed "conference" key.
         */
        const val DEFAULT_COLUMNS = "industry,conference_type,location"
    }

    init {
        // Names the key that the first renderer is registered under.
        setFixedColumns("conference")
        addCellRenderer("conference", ConferenceSymbolCellRenderer())
        addCellRenderer("industry", ConferenceIndustryCellRenderer())
        addCellRenderer("conference_type", ConferenceTypeCellRenderer())
        addCellRenderer("location", ConferenceLocationCellRenderer())
    }
}
