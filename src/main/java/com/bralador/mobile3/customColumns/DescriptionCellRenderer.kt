/*
 * Base for columns that show a text description: subclasses supply getDescription, and that one
 * string drives both the cell text and the sort value.
 */
package com.bralador.mobile3.customColumns

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile3.R

abstract class DescriptionCellRenderer<T : Quoteable> : CellRenderer<T>() {

    override fun updateCellView(quoteable: T, view: View) {
        with(view as TextView) {
            text = getDescription(quoteable)
            setTextAppearance(R.style.CaptionText_Primary)
            // Caps long descriptions at two lines, cutting the rest off with a trailing ellipsis.
            setLines(2)
            ellipsize = TextUtils.TruncateAt.END
        }
    }

    override fun getComparisonValue(quoteable: T): Any? {
        return getDescription(quoteable)
    }

    abstract fun getDescription(quoteable: T): String?
}
