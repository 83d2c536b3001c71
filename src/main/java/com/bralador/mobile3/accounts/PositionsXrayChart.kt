/*
 * A donut-style pie chart for x-ray display entries. Assigning entryData builds one slice per
 * entry, coloured from the entry's own colour string, and passes the data to setData, which
 * applies the fixed slice and hole styling and clears any highlight. highlightEntry then marks one
 * slice and writes that entry's percentage and name into the hole. It finds the slice by the
 * entry's position in entryData, so slices must stay in list order.
 */
package com.bralador.mobile3.accounts

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.bralador.mobile.api.model.xray.XrayDisplayEntry
import com.bralador.mobile3.R
import kotlin.math.max

class PositionsXrayChart : PieChart {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)


    /**
     * Negative percentages are clamped to zero so a slice never gets a negative size; for example
     * -2.5 becomes 0f. The label stays empty because names appear only in the centre text.
     */
    private fun buildFromXrayEntry(entry: XrayDisplayEntry): PieEntry {
        return PieEntry(max(entry.percentageValue, 0.0).toFloat(), "")
    }

    override fun init() {
        super.init()

        setCenterTextTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL))
        setCenterTextColor(resources.getColor(R.color.textPrimary, null))
        setCenterTextSizePixels(resources.getDimension(R.dimen.text_size_body2))
        legend.isEnabled = false
        description.isEnabled = false
    }

    override fun setData(data: PieData) {
        super.setData(data)


        val dataSet = data.dataSet as PieDataSet
        dataSet.sliceSpace = 1f
        dataSet.setDrawValues(false)
        data.setDrawValues(false)

        isRotationEnabled = false
        holeRadius = 65f
        setHoleColor(resources.getColor(R.color.transparent, null))
        transparentCircleRadius = 65f

        isSelected = false

        // Clearing highlights on every new data set keeps an old slice index from pointing into
        // different data.
        highlightValues(null)

        highlightEntry(null)
    }

    fun highlightEntry(entry: XrayDisplayEntry?) {
        if (entry == null) {
            setCenterText("")
            highlightValue(null)
            return
        }


        // The slice index is the entry's position in entryData. An entry not in the list gives
        // -1f, and a null list falls back to slice 0.
        val index = if (entryData != null) entryData!!.indexOf(entry).toFloat() else 0f
        highlightValue(index, 0, false)

        val percent = entry.percentageString
        val builder = SpannableStringBuilder()
        val percentSizeSpan = RelativeSizeSpan(1.5f)
        builder.append(percent)
        builder.append('\n')
        builder.append(entry.name)
        // Only the percentage characters before the newline are drawn 1.5 times larger. The name
        // keeps the base centre text size set in init.
        builder.setSpan(percentSizeSpan, 0, percent?.length ?: 0,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        setCenterText(builder)
    }

    var entryData: List<XrayDisplayEntry>? = null
        set(newEntryList) {
            field = newEntryList

            val entries = arrayListOf<PieEntry>()
            val colors = arrayListOf<Int>()
            // A null list yields an empty data set. Color.parseColor throws
            // IllegalArgumentException for a colour string it cannot parse, which aborts the whole
            // update.
            entryData?.let {
                it.forEach { entry ->
                    entries.add(buildFromXrayEntry(entry))
                    colors.add(Color.parseColor(entry.color))
                }
            }

            val dataSet = PieDataSet(entries, "")
            dataSet.colors = colors

            val data = PieData(dataSet)

            animateXY(500, 500)
            setTouchEnabled(true)
            setData(data)
            invalidate()
        }
}
