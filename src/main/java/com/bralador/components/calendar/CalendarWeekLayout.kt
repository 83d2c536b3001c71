/*
 * Lays out one row of seven square day cells. The row height is always cellHeight, and each cell's
 * side is min(width / 7, cellHeight). Cells are spaced evenly, with a half gap at each edge.
 * cellHeight is resolved from the theme attribute in init, before any measuring.
 */
package com.bralador.components.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.bralador.components.R
import kotlin.math.roundToInt

/**
 * Single week layout for grouping days.
 */
internal class CalendarWeekLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ViewGroup(context, attrs, defStyleAttr) {
    /**
     * Cell height to use. This is used as the max height when laying out child views.
     */
    private var cellHeight: Int = 0

    init {
        applyCustomAttributes(context, attrs)
    }

    private fun applyCustomAttributes(context: Context, attrs: AttributeSet?) {
        val r = context.resources

        // Default cell height of 44dp.
        cellHeight = (r.displayMetrics.density * 44f).toInt()

        // Override the default from the CalendarView attributes, if set.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.CalendarView, 0, 0)
        try {
            // This falls back to the 44dp default, for example 88px at a density of 2.
            cellHeight = a.getDimensionPixelSize(R.styleable.CalendarView_calendar_week_height, cellHeight)
        } finally {
            a.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height spec is ignored, so the row always reports cellHeight.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), cellHeight)

        // width here is the size from the previous layout pass (0 on the first pass), which is why
        // onLayout measures the children again.
        val cellSpec = MeasureSpec.makeMeasureSpec(getCellSize(), MeasureSpec.EXACTLY)
        children.forEach { it.measure(cellSpec, cellSpec) }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cellSize = getCellSize()

        // For example, with width 700 and cellHeight 88, cellSize is 88 and the spacing is (700 -
        // 616) / 7 = 12.0. Cells start at 6, 106, …, 606, and the last ends at 694.
        val evenSpacingSize = (width - cellSize * 7) / 7.0
        var offset = evenSpacingSize / 2.0

        val cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY)
        children.forEach { child ->
            child.measure(cellSpec, cellSpec)
            setChildBounds(child, offset.roundToInt(), 0, cellSize, cellSize)
            offset += evenSpacingSize + cellSize
        }
    }

    /**
     * Integer division keeps seven cells inside the width.
     */
    private fun getCellSize(): Int = (width / 7).coerceAtMost(cellHeight)

    private fun setChildBounds(child: View, x: Int, y: Int, width: Int, height: Int) {
        child.layout(x, y, width + x, height + y)
    }
}
