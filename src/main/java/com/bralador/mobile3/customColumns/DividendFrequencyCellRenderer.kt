/*
 * Turns a stock quote's numeric dividend frequency into text through QuoteDataUtil and shows it,
 * while sorting on the raw number. Frequencies with no translation, or whose translation is the
 * unknown-frequency string, all sort under the fixed value 99. translateFrequency and
 * unknownFrequencyText are open, so subclasses can change the wording.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.Base
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile3.R
import com.bralador.mobile3.security.quotedetails.QuoteDataUtil

open class DividendFrequencyCellRenderer : CellRenderer<Quoteable>() {

    override fun updateCellView(quoteable: Quoteable?, view: View) {
        getValue(quoteable).let {
            val frequencyText = translateFrequency(it)

            // A null or empty translation writes nothing, leaving the view as it was.
            if (!frequencyText.isNullOrEmpty()) {
                (view as TextView).text = frequencyText
            }
        }
    }

    override fun getComparisonValue(quoteable: Quoteable?): Any? {
        val frequency = getValue(quoteable)
        val translation = translateFrequency(frequency)
        // Example: a null frequency translates to null and sorts as 99, and a frequency that
        // translates to the unknown string also sorts as 99; any other frequency returns its raw
        // Int.
        return if (translation == null || translation == unknownFrequencyText()) UNKNOWN_FREQUENCY else frequency
    }

    private fun getValue(quoteable: Quoteable?): Int? {
        return quoteable?.stockQuote?.dividendFreq
    }

    open fun translateFrequency(freq: Int?): String? {
        freq?.let {
            return QuoteDataUtil.translateDividendFrequency(it)
        } ?: run {
            return null
        }
    }

    open fun unknownFrequencyText(): String {
        return Base.getContext().resources.getString(R.string.unknown_div_frq)
    }

    /**
     * Returns true for every instance of this renderer.
     */
    override fun hasStreaming(): Boolean {
        return true
    }

    companion object {
        // Sort value for frequencies that have no known translation
        private const val UNKNOWN_FREQUENCY = 99
    }
}
