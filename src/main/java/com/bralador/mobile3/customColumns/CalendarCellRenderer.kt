/*
 * Serves as a base for table cell renderers that draw a value in a reusable text view and sort
 * rows by a per-item comparison value. The constructor builds one TableColumn from the given
 * section and gravity. getCellView gets a styled text view preset to NO_VALUE and passes it to the
 * subclass's updateCellView. compare reads both items' values through getComparisonValue and
 * orders them by type, and sortAscending, set through setDirection, decides the final sign.
 */
package com.bralador.mobile3.customColumns

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralador.mobile.tdacommon.table.TableColumn
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile.util.DirectionalComparator
import com.bralador.mobile3.R
import com.bralador.mobile3.widget.SizeableTextView
import java.util.Date

abstract class CalendarCellRenderer(section: TableView.SECTION = TableView.SECTION.RIGHT, gravity: Int = RIGHT) : DirectionalComparator<Any> {
    /**
     * Built once in init with zero percent width, sorting enabled and the text view item type;
     * getTextView reads its padding values.
     */
    var column: TableColumn
    var sortAscending: Boolean = false

    init {
        column = newColumn(section, gravity, 0f, true, TYPE_TEXT_VIEW)
    }

    private fun newColumn(section: TableView.SECTION, gravity: Int, pctWidth: Float, sortable: Boolean, itemType: Int): TableColumn {
        val column = TableColumn()
        column.section = section
        column.gravity = gravity
        column.pctWidth = pctWidth
        column.sortable = sortable
        column.itemType = itemType
        return column
    }

    abstract fun updateCellView(item: Any, view: View?)

    abstract fun getComparisonValue(item: Any): Any?

    open fun getCellView(item: Any, convertView: View?, parent: ViewGroup?): View {
        val textView = getTextView(convertView, parent, column.gravity)

        updateCellView(item, textView)
        return textView
    }

    /**
     * Reuses convertView when it is a TextView, casting it to SizeableTextView, and otherwise
     * creates a new one. parent must be non-null in both cases because its density is read.
     * Padding converts dp to pixels: 8 dp at density 2.0 gives 16 px. The text is reset to
     * NO_VALUE, so a subclass that writes nothing leaves the placeholder.
     */
    protected fun getTextView(convertView: View?, parent: ViewGroup?, gravity: Int): SizeableTextView {

        val tv: SizeableTextView
        if (convertView != null && convertView is TextView) {
            tv = convertView as SizeableTextView
        } else {
            tv = SizeableTextView(parent!!.context)
        }
        val density = parent!!.resources.displayMetrics.density
        val verticalPadding = (column.verticalPaddingDp * density).toInt()
        tv.setPadding((column.leftPaddingDp * density).toInt(), verticalPadding, (column.rightPaddingDp * density).toInt(), verticalPadding)
        tv.gravity = gravity
        tv.setLines(1)
        tv.setTextAppearance(R.style.Body2Text_Primary)
        tv.text = NO_VALUE
        tv.setMinSize(parent.context.resources.getDimensionPixelSize(R.dimen.text_size_caption))

        return tv
    }

    override fun compare(lhs: Any, rhs: Any): Int {
        val lhv = getComparisonValue(lhs)
        val rhv = getComparisonValue(rhs)
        var result = 0
        // When exactly one value is missing and it is the left one, ascending sets -1 and the
        // final step negates it to 1. Descending negates it to 1 here and returns it unchanged. So
        // in both directions the missing side sorts after the other.
        if (lhv == null || rhv == null) {
            // Missing values end up last in either sort direction
            if (lhv != null || rhv != null) {
                result = if (lhv == null) -1 else 1
                if (!sortAscending) {
                    result = -result
                }
            }
        } else if (lhv is Double) {
            // Each cast assumes both values have the left value's type, and a mismatch throws
            // ClassCastException. A type not listed below leaves the result at 0.
            result = lhv.compareTo(rhv as Double)
        } else if (lhv is Float) {
            result = lhv.compareTo(rhv as Float)
        } else if (lhv is Long) {
            result = if (lhv < rhv as Long) -1 else if (lhv == rhv) 0 else 1
        } else if (lhv is Int) {
            result = lhv.compareTo(rhv as Int)
        } else if (lhv is String) {
            // Strings are compared ignoring case.
            result = lhv.compareTo(rhv as String, true)
        } else if (lhv is Date) {
            result = lhv.compareTo(rhv as Date)
        }
        // Results are negated when sortAscending is true and returned as computed otherwise.
        return if (sortAscending) -result else result
    }

    override fun setDirection(ascending: Boolean) {
        sortAscending = ascending
    }

    companion object {

        const val TYPE_TEXT_VIEW = 0
        const val TYPE_SYMBOL = 1

        /**
         * Placeholder text that every cell starts with before updateCellView runs.
         */
        const val NO_VALUE = "--"
        const val CENTER = Gravity.CENTER
        const val RIGHT = Gravity.END or Gravity.CENTER_VERTICAL
        const val LEFT = Gravity.START or Gravity.CENTER_VERTICAL
    }
}
