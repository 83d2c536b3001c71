/*
 * Renders the conference name in the fixed section from its own inflated layout, at a width
 * fraction given by one shared constant.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.R
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.ConferenceItem

/**
 * Display the conference on a row.
 */
open class ConferenceSymbolCellRenderer : CalendarCellRenderer(TableView.SECTION.FIXED, Gravity.START or Gravity.CENTER) {
    /**
     * Feeds both column.pctWidth and the view tag below, so changing it keeps the two widths in
     * step.
     */
    companion object {
        const val CONFERENCE_COLUMN_WIDTH = 0.4f
    }

    init {
        column.leftPaddingDp = 8
        column.pctWidth = CONFERENCE_COLUMN_WIDTH
        column.itemType = 1
    }

    /**
     * Inflation dereferences parent, so parent must be non-null whenever no view is given for
     * reuse.
     */
    override fun getCellView(item: Any, convertView: View?, parent: ViewGroup?): View {
        // keep reference of the row to update it, only construct new view if convertView is null
        val view = convertView ?: LayoutInflater.from(parent!!.context).inflate(R.layout.calendar_conference_symbol, parent, false)
        updateCellView(item, view)
        return view
    }

    /**
     * The inflated layout's root must be a TextView for the cast to succeed.
     */
    override fun updateCellView(item: Any, view: View?) {
        item as ConferenceItem
        val textView = view as TextView
        textView.text = item.eventName
        // Stores the width fraction on the view under table_column_width, so whatever reads the
        // view can find its width without the renderer.
        textView.setTag(R.id.table_column_width, CONFERENCE_COLUMN_WIDTH)
    }

    /**
     * Returns eventName with no "--" check, unlike the other conference columns.
     */
    override fun getComparisonValue(item: Any): String {
        item as ConferenceItem
        return item.eventName
    }
}
